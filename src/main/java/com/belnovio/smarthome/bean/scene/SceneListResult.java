/*
 * Holds a list of scenes together with a version string, each scene carrying its id, name, enable
 * and push flags, picture, keywords and the devices that trigger it. Every level implements
 * Serializable, so a whole result can be passed between components in one piece. Gson fills the
 * step field from the JSON key "mx_count" rather than from its own name. Trigger devices compare
 * equal by id, type and state, which lets lists and sets of them find or drop duplicates.
 */
package com.belnovio.smarthome.bean.scene;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class SceneListResult implements Serializable {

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

   public static class ScenListBean implements Serializable {

      private String scen_id;
      private String scen_name;
      private String is_enable;
      private String is_push;
      /**
       * Gson reads this field from the JSON key "mx_count", so renaming the field is harmless, but
       * changing the annotation changes which key fills it.
       */
      @SerializedName("mx_count")
      private String step;
      private String pic;
      private ArrayList<String> keyword;
      private ArrayList<TriggerDevListBean> trigger_dev_list;

      /**
       * Every scene starts at 0 and only changes through setSortIndex.
       */
      private int sortIndex = 0;

      public int getSortIndex() {
         return sortIndex;
      }

      public void setSortIndex(int sortIndex) {
         this.sortIndex = sortIndex;
      }

      public String getPic() {
         return pic;
      }

      public void setPic(String pic) {
         this.pic = pic;
      }

      public String getStep() {
         return step;
      }

      public void setStep(String step) {
         this.step = step;
      }

      public String getScen_id() {
         return scen_id;
      }

      public void setScen_id(String scen_id) {
         this.scen_id = scen_id;
      }

      public String getScen_name() {
         return scen_name;
      }

      public void setScen_name(String scen_name) {
         this.scen_name = scen_name;
      }

      public String getIs_enable() {
         return is_enable;
      }

      public void setIs_enable(String is_enable) {
         this.is_enable = is_enable;
      }

      public String getIs_push() {
         return is_push;
      }

      public void setIs_push(String is_push) {
         this.is_push = is_push;
      }

      public ArrayList<String> getKeyword() {
         return keyword;
      }

      public void setKeyword(ArrayList<String> keyword) {
         this.keyword = keyword;
      }

      public ArrayList<TriggerDevListBean> getTrigger_dev_list() {
         return trigger_dev_list;
      }

      public void setTrigger_dev_list(ArrayList<TriggerDevListBean> trigger_dev_list) {
         this.trigger_dev_list = trigger_dev_list;
      }

      public static class TriggerDevListBean implements Serializable {

         private String dev_id;
         private String dev_type;
         /**
          * Values are typed Object; when Gson fills such a map, JSON numbers arrive as Double, so
          * a state sent as 1 reads back as 1.0.
          */
         private HashMap<String, Object> dev_state;
         private ArrayList<String> dev_time;

         public ArrayList<String> getDev_time() {
            return dev_time;
         }

         public void setDev_time(ArrayList<String> dev_time) {
            this.dev_time = dev_time;
         }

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

         /**
          * Objects.equals treats two nulls as equal, and dev_time is not compared, so two triggers
          * that differ only in their time list count as the same trigger.
          */
         @Override
         public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            TriggerDevListBean that = (TriggerDevListBean) o;
            return Objects.equals(dev_id, that.dev_id) && Objects.equals(dev_type, that.dev_type) && Objects.equals(dev_state, that.dev_state);
         }

         /**
          * Uses exactly the fields equals uses, so equal triggers hash alike; changing dev_state
          * after a trigger is put in a hash-based set or map changes its hash and it can no longer
          * be found there.
          */
         @Override
         public int hashCode() {
            return Objects.hash(dev_id, dev_type, dev_state);
         }
      }
   }
}
