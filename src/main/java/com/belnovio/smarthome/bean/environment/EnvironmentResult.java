/*
 * Holds an environment reading as two strings, state_data and state_level; both stay null until
 * set, and nothing here parses or checks them.
 */
package com.belnovio.smarthome.bean.environment;

public class EnvironmentResult {
    private String state_data;
    private String state_level;

    public String getState_data() {
        return state_data;
    }

    public void setState_data(String state_data) {
        this.state_data = state_data;
    }

    public String getState_level() {
        return state_level;
    }

    public void setState_level(String state_level) {
        this.state_level = state_level;
    }
}
