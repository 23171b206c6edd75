/*
 * Builds a list dialog of Wi-Fi scan results by SSID once, in the constructor; show() only
 * displays it. Tapping a row passes the matching ScanResult to the listener, because the SSID
 * array and the list share indices.
 */
package com.belnovio.smarthome.module.camera.add;

import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.ScanResult;

import com.belnovio.smarthome.R;

import java.util.ArrayList;
import java.util.List;

/**
 * function:WiFi扫描结果列表，点选一个返回给调用者
 */
public class DialogWifiScanResult {

    private AlertDialog dialog;

    public DialogWifiScanResult(Context context, List<ScanResult> wifiList, OnWifiSelectListener listener) {
        // A null list shows an empty dialog.
        final List<ScanResult> list = wifiList == null ? new ArrayList<>() : wifiList;
        // One title per result in list order, so the tapped index maps straight back to list.
        String[] ssids = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            ssids[i] = list.get(i).SSID;
        }
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.wifi_scan_result_title)
                .setItems(ssids, (d, which) -> {
                    // With a null listener a tap just closes the dialog, as setItems dialogs close
                    // on any item click.
                    if (listener != null) {
                        listener.onWifiSelected(list.get(which));
                    }
                })
                .setNegativeButton(R.string.common_cancel, null)
                .create();
    }

    public void show() {
        dialog.show();
    }

    public interface OnWifiSelectListener {
        void onWifiSelected(ScanResult wifi);
    }
}
