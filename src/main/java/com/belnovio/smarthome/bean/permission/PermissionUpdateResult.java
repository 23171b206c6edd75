/*
 * Holds a level, a union_id and an auth_time, all as strings; an auth_time such as "1000024" must
 * be parsed before it can be compared as a number.
 */
package com.belnovio.smarthome.bean.permission;

public class PermissionUpdateResult {

    /**
     * level : 0
     * union_id : xxx
     * auth_time : 1000024
     */

    private String level;
    private String union_id;
    private String auth_time;

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getUnion_id() {
        return union_id;
    }

    public void setUnion_id(String union_id) {
        this.union_id = union_id;
    }

    public String getAuth_time() {
        return auth_time;
    }

    public void setAuth_time(String auth_time) {
        this.auth_time = auth_time;
    }
}
