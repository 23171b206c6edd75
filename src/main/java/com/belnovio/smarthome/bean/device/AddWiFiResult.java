/*
 * Wraps one list of DevListBean entries in the dev_arr field, the same element type DevListResult
 * carries; the list is null until set.
 */
package com.belnovio.smarthome.bean.device;

import java.util.List;

/**
 * AddWiFiResult 添加wifi设备
 */
public class AddWiFiResult {
    private List<DevListResult.DevListBean> dev_arr;

    public List<DevListResult.DevListBean> getDev_arr() {
        return dev_arr;
    }

    public void setDev_arr(List<DevListResult.DevListBean> dev_arr) {
        this.dev_arr = dev_arr;
    }

}
