/*
 * Has the same outer shape as SceneListResult, a version string plus a list, but each entry
 * describes one step rather than one scene. A step has its own id, a scene id, delay, order, type,
 * a command map, allowed time strings and device conditions. Everything stays as strings or open
 * maps, so callers do any parsing and checking. All three levels are Serializable.
 */
package com.belnovio.smarthome.bean.scene;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class StepResult implements Serializable {

   private String scene_ver;
   private ArrayList<ScenListBean> scen_list;

   public String getScene_ver() {
      return scene_ver;
   }

   public void setScene_ver(String scene_ver) {
      this.scene_ver = scene_ver;
   }

   public ArrayList<ScenListBean> getScen_list() {
      return scen_list;
   }

   public void setScen_list(ArrayList<ScenListBean> scen_list) {
      this.scen_list = scen_list;
   }

   /**
    * Shares its simple name with the nested class in SceneListResult but is a different type, so
    * code that uses both must qualify one of them.
    */
   public static class ScenListBean implements Serializable {

      private String scen_mx_id;
      private String scen_id;
      /**
       * Delay and order are kept as strings; a caller that sorts or waits on them must parse them
       * and handle null or non-numeric values itself.
       */
      private String time_delay;
      private String scen_order;
      private String mx_type;
      /**
       * The command is an open map, so its keys and value types are decided wherever it is built
       * or read.
       */
      private HashMap<String, Object> cmd;
      private ArrayList<String> allowed_time;
      private ArrayList<DevConditionListBean> dev_condition_list;

      public String getScen_mx_id() {
         return scen_mx_id;
      }

      public void setScen_mx_id(String scen_mx_id) {
         this.scen_mx_id = scen_mx_id;
      }

      public String getScen_id() {
         return scen_id;
      }

      public void setScen_id(String scen_id) {
         this.scen_id = scen_id;
      }

      public String getTime_delay() {
         return time_delay;
      }

      public void setTime_delay(String time_delay) {
         this.time_delay = time_delay;
      }

      public String getScen_order() {
         return scen_order;
      }

      public void setScen_order(String scen_order) {
         this.scen_order = scen_order;
      }

      public String getMx_type() {
         return mx_type;
      }

      public void setMx_type(String mx_type) {
         this.mx_type = mx_type;
      }

      public HashMap<String, Object> getCmd() {
         return cmd;
      }

      public void setCmd(HashMap<String, Object> cmd) {
         this.cmd = cmd;
      }

      public ArrayList<String> getAllowed_time() {
         return allowed_time;
      }

      public void setAllowed_time(ArrayList<String> allowed_time) {
         this.allowed_time = allowed_time;
      }

      public ArrayList<DevConditionListBean> getDev_condition_list() {
         return dev_condition_list;
      }

      public void setDev_condition_list(ArrayList<DevConditionListBean> dev_condition_list) {
         this.dev_condition_list = dev_condition_list;
      }

      /**
       * Unlike TriggerDevListBean this class does not override equals or hashCode, so contains or
       * remove on a list of conditions matches only the same instance.
       */
      public static class DevConditionListBean implements Serializable {

         private String dev_id;
         private String dev_type;
         private HashMap<String, Object> dev_state;

         public String getDev_type() {
            return dev_type;
         }

         public void setDev_type(String dev_type) {
            this.dev_type = dev_type;
         }

         public String getDev_id() {
            return dev_id;
         }

         public void setDev_id(String dev_id) {
            this.dev_id = dev_id;
         }

         public HashMap<String, Object> getDev_state() {
            return dev_state;
         }

         public void setDev_state(HashMap<String, Object> dev_state) {
            this.dev_state = dev_state;
         }
      }
   }
}
