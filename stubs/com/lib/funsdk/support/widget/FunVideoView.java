/*
 * Plain stand-in for the XiongMai FunSDK camera SDK, which can't be had: written from this app's
 * callers. A plain View with no video: setRealDevice receives no stream, so it never plays, and
 * capture and recording have nothing to save. bRecord is a public field, as the callers read it.
 */
package com.lib.funsdk.support.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;

import com.lib.funsdk.support.models.FunStreamType;

public class FunVideoView extends View {

    public boolean bRecord;

    private FunStreamType streamType = FunStreamType.STREAM_MAIN;
    private boolean fishEye;
    private boolean mediaSound;
    private boolean paused;
    private String device;
    private int channel;
    private String filePath;
    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnErrorListener onErrorListener;
    private MediaPlayer.OnInfoListener onInfoListener;

    public FunVideoView(Context context) {
        super(context);
    }

    public FunVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFishEye(boolean fishEye) {
        this.fishEye = fishEye;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        onPreparedListener = l;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        onErrorListener = l;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
        onInfoListener = l;
    }

    /** Remembers the device; no stream arrives. */
    public void setRealDevice(String snOrIp, int channel) {
        this.device = snOrIp;
        this.channel = channel;
        paused = false;
    }

    public void setMediaSound(boolean on) {
        mediaSound = on;
    }

    public FunStreamType getStreamType() {
        return streamType;
    }

    public void setStreamType(FunStreamType type) {
        streamType = type;
    }

    public void stopPlayback() {
        device = null;
        paused = false;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public boolean isPlaying() {
        return false;
    }

    public boolean isPaused() {
        return paused;
    }

    public void startRecordVideo(String path) {
        bRecord = true;
        filePath = path;
    }

    public void stopRecordVideo() {
        bRecord = false;
    }

    public String getFilePath() {
        return filePath;
    }

    /** Nothing to capture: returns null. */
    public String captureImage(String path) {
        return null;
    }
}
