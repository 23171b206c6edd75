package com.belnovio.smarthome.module.camerav380.v380;

import com.macrovideo.sdk.media.LoginHandle;
import com.macrovideo.sdk.objects.RecordVideoInfo;

import java.util.ArrayList;

/**
 * 录像回放共用的数据：VideoTimeActivity 登录后存下句柄，VideoListActivity 存下搜到的录像文件，
 * NVPlayerPlaybackActivity 按下标取出要播放的文件。
 */
public class LocalDefines {

    // 当前登录设备的句柄
    public static LoginHandle Device_LoginHandle = null;

    // 搜索到的录像文件
    public static ArrayList<RecordVideoInfo> listMapPlayerBackFile = new ArrayList<>();
}
