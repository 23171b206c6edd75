/*
 * Carries two float energy values and an int addr with plain accessors; nothing checks the values,
 * and unset fields read as 0.
 */
package com.belnovio.smarthome.bean.box;

/**
 * 智能电箱电能
 */

public class PowerElectricBox {

    /**
     * electricity : 25
     * totalElectricity : 311
     * addr : 1234
     */

    private float electricity;
    /**
     * Being float, large totals lose low digits; for example, 16777217 is stored as 16777216.
     */
    private float totalElectricity;
    private int addr;

    public float getElectricity() {
        return electricity;
    }

    public void setElectricity(float electricity) {
        this.electricity = electricity;
    }

    public float getTotalElectricity() {
        return totalElectricity;
    }

    public void setTotalElectricity(float totalElectricity) {
        this.totalElectricity = totalElectricity;
    }

    public int getAddr() {
        return addr;
    }

    public void setAddr(int addr) {
        this.addr = addr;
    }
}
