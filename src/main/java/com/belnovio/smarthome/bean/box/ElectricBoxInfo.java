/*
 * Plain data holder for one electric box record. It carries readings, flags and text fields with
 * one getter and setter per field and no logic, so values are only what a caller or a mapper put
 * there. It implements Serializable without declaring serialVersionUID, so the JVM computes one
 * from the class shape. Adding, removing or retyping a field therefore changes that value, and
 * earlier serialized copies then fail to load. Fields start at Java defaults: 0, 0.0, false or
 * null.
 */
package com.belnovio.smarthome.bean.box;

import java.io.Serializable;

/**
 * 路智能电箱信息
 */

public class ElectricBoxInfo implements Serializable {

    /**
     * Field names are used exactly as declared, so any mapper that binds by field name sees these
     * exact spellings, including mixed-case ones like aA and gLd.
     */
    private int aA;
    private boolean online;
    private int gatherAddr;
    private String title;
    /**
     * gT and aT are the only double fields and the other numeric fields are int, so a fractional
     * value bound for one of those must be truncated or rounded by whoever sets it.
     */
    private double gT;
    private String mac;
    private int gV;
    private int gW;
    private double aT;
    private boolean oc;
    private int aV;
    private int aW;
    private int aPF;
    private String lineType;
    private int alarm;
    private int power;
    private int addr;
    private int gPF;
    private String mxgl;
    private boolean visibility;
    private boolean enableNetCtrl;
    private String specification;
    /**
     * updateTime is kept as plain text, and nothing here parses or checks its format, so callers
     * that need a time must convert it themselves.
     */
    private String updateTime;
    private boolean control;
    private String mainLine;
    private int aLd;
    private String mxgg;
    private int gA;
    private boolean validity;
    private int gLd;

    /**
     * Under the JavaBeans naming rule, an accessor name whose first two letters after get are
     * capitals keeps them. So getAA and setAA expose a property named AA, not aA, and
     * accessor-based tools and field-based tools see different names for the same value.
     */
    public int getAA() {
        return aA;
    }

    public void setAA(int aA) {
        this.aA = aA;
    }

    public int getGatherAddr() {
        return gatherAddr;
    }

    public void setGatherAddr(int gatherAddr) {
        this.gatherAddr = gatherAddr;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public double getGT() {
        return gT;
    }

    public void setGT(double gT) {
        this.gT = gT;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getGV() {
        return gV;
    }

    public void setGV(int gV) {
        this.gV = gV;
    }

    public int getGW() {
        return gW;
    }

    public void setGW(int gW) {
        this.gW = gW;
    }

    public double getAT() {
        return aT;
    }

    public void setAT(double aT) {
        this.aT = aT;
    }

    /**
     * Boolean fields use is-prefixed getters, so the bean property here is oc, matching the field
     * name.
     */
    public boolean isOc() {
        return oc;
    }

    public void setOc(boolean oc) {
        this.oc = oc;
    }

    public int getAV() {
        return aV;
    }

    public void setAV(int aV) {
        this.aV = aV;
    }

    public int getAW() {
        return aW;
    }

    public void setAW(int aW) {
        this.aW = aW;
    }

    public int getAPF() {
        return aPF;
    }

    public void setAPF(int aPF) {
        this.aPF = aPF;
    }

    public String getLineType() {
        return lineType;
    }

    public void setLineType(String lineType) {
        this.lineType = lineType;
    }

    public int getAlarm() {
        return alarm;
    }

    public void setAlarm(int alarm) {
        this.alarm = alarm;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public int getAddr() {
        return addr;
    }

    public void setAddr(int addr) {
        this.addr = addr;
    }

    public int getGPF() {
        return gPF;
    }

    public void setGPF(int gPF) {
        this.gPF = gPF;
    }

    public String getMxgl() {
        return mxgl;
    }

    public void setMxgl(String mxgl) {
        this.mxgl = mxgl;
    }

    public boolean isVisibility() {
        return visibility;
    }

    public void setVisibility(boolean visibility) {
        this.visibility = visibility;
    }

    public boolean isEnableNetCtrl() {
        return enableNetCtrl;
    }

    public void setEnableNetCtrl(boolean enableNetCtrl) {
        this.enableNetCtrl = enableNetCtrl;
    }

    public String getSpecification() {
        return specification;
    }

    public void setSpecification(String specification) {
        this.specification = specification;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public boolean isControl() {
        return control;
    }

    public void setControl(boolean control) {
        this.control = control;
    }

    public String getMainLine() {
        return mainLine;
    }

    public void setMainLine(String mainLine) {
        this.mainLine = mainLine;
    }

    public int getALd() {
        return aLd;
    }

    public void setALd(int aLd) {
        this.aLd = aLd;
    }

    public String getMxgg() {
        return mxgg;
    }

    public void setMxgg(String mxgg) {
        this.mxgg = mxgg;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public int getGA() {
        return gA;
    }

    public void setGA(int gA) {
        this.gA = gA;
    }

    public boolean isValidity() {
        return validity;
    }

    public void setValidity(boolean validity) {
        this.validity = validity;
    }

    public int getGLd() {
        return gLd;
    }

    public void setGLd(int gLd) {
        this.gLd = gLd;
    }
}
