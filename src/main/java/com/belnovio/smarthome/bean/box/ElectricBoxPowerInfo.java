/*
 * Data holder for energy figures tied to an int addr and its display name, with plain accessors
 * and no logic; unlike ElectricBoxInfo it does not implement Serializable.
 */
package com.belnovio.smarthome.bean.box;

public class ElectricBoxPowerInfo {

    private int addr;

    private String addrName;

    /**
     * The three energy fields are float, which keeps about seven significant digits: 123456.78 is
     * stored as 123456.78125.
     */
    private float currentMonth;

    private float lastMonth;

    private float yearPower;

    public int getAddr() {
        return addr;
    }

    public void setAddr(int addr) {
        this.addr = addr;
    }

    public String getAddrName() {
        return addrName;
    }

    public void setAddrName(String addrName) {
        this.addrName = addrName;
    }

    public float getLastMonth() {
        return lastMonth;
    }

    public void setLastMonth(float lastMonth) {
        this.lastMonth = lastMonth;
    }

    public float getCurrentMonth() {
        return currentMonth;
    }

    public void setCurrentMonth(float currentMonth) {
        this.currentMonth = currentMonth;
    }

    public float getYearPower() {
        return yearPower;
    }

    public void setYearPower(float yearPower) {
        this.yearPower = yearPower;
    }
}
