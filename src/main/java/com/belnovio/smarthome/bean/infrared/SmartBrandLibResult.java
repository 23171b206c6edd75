/*
 * Holds a model name with a count and a list of ids; Gson maps lid_num and lid_list onto
 * camel-case fields, and nothing keeps lidNum equal to the list's size.
 */
package com.belnovio.smarthome.bean.infrared;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SmartBrandLibResult {


    /**
     * model : 红外架构1
     * lid_num : 6
     * lid_list : ["1","2","3","4","5","6"]
     */

    private String model;
    /**
     * The field can be renamed only while this annotation keeps the key lid_num.
     */
    @SerializedName("lid_num")
    private String lidNum;
    @SerializedName("lid_list")
    private List<String> lidList;

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getLidNum() {
        return lidNum;
    }

    public void setLidNum(String lidNum) {
        this.lidNum = lidNum;
    }

    public List<String> getLidList() {
        return lidList;
    }

    public void setLidList(List<String> lidList) {
        this.lidList = lidList;
    }
}
