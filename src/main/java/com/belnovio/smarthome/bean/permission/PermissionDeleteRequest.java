/*
 * Carries one union_id string, the single key the sample shows; it stays null until set.
 */
package com.belnovio.smarthome.bean.permission;

public class PermissionDeleteRequest {

    /**
     * union_id : xxx
     */

    private String union_id;

    public String getUnion_id() {
        return union_id;
    }

    public void setUnion_id(String union_id) {
        this.union_id = union_id;
    }
}
