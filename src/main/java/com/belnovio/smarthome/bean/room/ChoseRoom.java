/*
 * Pairs a selected flag with a position index; a new instance starts unselected at position 0, and
 * nothing bounds the index.
 */
package com.belnovio.smarthome.bean.room;

public class ChoseRoom {
    private boolean chose;
    private int position;

    public int getPosition() {
        return position;
    }

    public boolean isChose() {
        return chose;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setChose(boolean chose) {
        this.chose = chose;
    }
}
