/*
 * Holds one timer as plain strings: its id, name, type, date, a scene id, and enable and push
 * flags, with no parsing or checks. It is Serializable, so it can travel whole in an Intent or
 * Bundle.
 */
package com.belnovio.smarthome.bean.timing;

import java.io.Serializable;

public class TimingResult implements Serializable {

   private String timer_id;
   private String timer_name;
   private String timer_type;
   private String timer_date;
   /**
    * Same name and string type as the scene id in the scene beans, which is how a timer can be
    * matched against a scene entry.
    */
   private String scen_id;
   /**
    * The flags are strings, not booleans, so callers compare the text values themselves.
    */
   private String is_enable;
   private String is_push;

   public String getTimer_id() {
      return timer_id;
   }

   public void setTimer_id(String timer_id) {
      this.timer_id = timer_id;
   }

   public String getTimer_name() {
      return timer_name;
   }

   public void setTimer_name(String timer_name) {
      this.timer_name = timer_name;
   }

   public String getTimer_type() {
      return timer_type;
   }

   public void setTimer_type(String timer_type) {
      this.timer_type = timer_type;
   }

   public String getTimer_date() {
      return timer_date;
   }

   public void setTimer_date(String timer_date) {
      this.timer_date = timer_date;
   }

   public String getScen_id() {
      return scen_id;
   }

   public void setScen_id(String scen_id) {
      this.scen_id = scen_id;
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
}
