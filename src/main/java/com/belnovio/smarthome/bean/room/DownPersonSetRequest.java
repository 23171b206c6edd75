/*
 * Carries only a set_type string, the one key in the sample; null until set.
 */
package com.belnovio.smarthome.bean.room;

public class DownPersonSetRequest {

    /**
     * set_type : xxx
     */

    private String set_type;

    public String getSet_type() {
        return set_type;
    }

    public void setSet_type(String set_type) {
        this.set_type = set_type;
    }
}
