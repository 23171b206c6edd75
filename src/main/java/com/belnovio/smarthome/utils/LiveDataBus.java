/*
 * Holds three app-wide MutableLiveData channels that one screen posts to and others observe; each
 * can be reached both as a static field and through a static getter.
 */
package com.belnovio.smarthome.utils;

import androidx.lifecycle.MutableLiveData;

import com.belnovio.smarthome.bean.identify.IdentifyResult;
import com.belnovio.smarthome.bean.message.MsgResult;

import java.util.ArrayList;

/**
 * 页面间传递数据的 LiveData。Java，使两种调用形式都可用。
 */
public class LiveDataBus {
    /** identify 的结果：会员信息 */
    public static final MutableLiveData<IdentifyResult> memberInfoMutableLiveData = new MutableLiveData<>();
    /** 新增或修改的 WiFi 插座定时 */
    public static final MutableLiveData<String> wiFiSocketTimingMutableLiveData = new MutableLiveData<>();
    /** 选中日期的消息 */
    public static final MutableLiveData<ArrayList<MsgResult.MsgListBean>> msgLiveData = new MutableLiveData<>();

    /**
     * Returns the same instance as the field, so writers and observers share one LiveData
     * whichever form they use.
     */
    public static MutableLiveData<IdentifyResult> getMemberInfoMutableLiveData() {
        return memberInfoMutableLiveData;
    }

    public static MutableLiveData<String> getWiFiSocketTimingMutableLiveData() {
        return wiFiSocketTimingMutableLiveData;
    }

    public static MutableLiveData<ArrayList<MsgResult.MsgListBean>> getMsgLiveData() {
        return msgLiveData;
    }
}
