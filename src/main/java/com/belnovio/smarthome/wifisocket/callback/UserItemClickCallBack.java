/*
 * Callback that receives the position of a clicked item as an int.
 */
package com.belnovio.smarthome.wifisocket.callback;

public interface UserItemClickCallBack {
    void ItemClickCallBack(int position);
}
