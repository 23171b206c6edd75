/*
 * Plain stand-in for the XiongMai FunSDK camera SDK, which can't be had: written from this app's
 * callers. Two-way talk with no audio: it only keeps its state.
 */
package com.lib.funsdk.support.utils;

import com.lib.funsdk.support.models.FunDevice;

public class TalkManager {

    private final FunDevice device;
    private boolean threadRunning;
    private boolean talking;
    private boolean talkSound = true;

    public TalkManager(FunDevice device) {
        this.device = device;
    }

    public void onStartThread() {
        threadRunning = true;
    }

    public void onStopThread() {
        threadRunning = false;
        talking = false;
    }

    public void onStartTalk() {
        talking = true;
    }

    public void onStopTalk() {
        talking = false;
    }

    public void setTalkSound(boolean on) {
        talkSound = on;
    }
}
