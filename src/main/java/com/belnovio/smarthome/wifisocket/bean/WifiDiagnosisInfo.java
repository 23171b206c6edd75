/*
 * Holds one WifiDiagnosisResult in its info field, read and set without checks.
 */
package com.belnovio.smarthome.wifisocket.bean;

/**
 * 诊断结果
 */
public class WifiDiagnosisInfo {
    private WifiDiagnosisResult info;



    public WifiDiagnosisResult getInfo() {
        return info;
    }

    public void setInfo(WifiDiagnosisResult info) {
        this.info = info;
    }
}
