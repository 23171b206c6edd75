/*
 * Shows a modal dialog that first displays a waiting message with a progress bar, then swaps to a
 * pass/fail headline and up to four measurement rows for a device diagnosis. A caller normally
 * calls show(int) while the check runs, then one of the two showEnd overloads or showEndError when
 * it finishes. The showEnd overloads fill the rows through a private showResult overload, and each
 * row's icon comes from vState, which compares the reading against a range that depends on the row
 * name and the device id. All methods share the one Dialog built in the constructor, so repeated
 * calls update the same views instead of opening new windows.
 */
package com.belnovio.smarthome.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belnovio.smarthome.R;
import com.belnovio.smarthome.module.device.info.DeviceEnum;
import com.belnovio.smarthome.socketapi.cmd.mode.base.DiagnoseUp;
import com.belnovio.smarthome.wifisocket.bean.WifiDiagnosisResult;

public class DiagnoseDialog {
    Animation animation;
    private Dialog mDialog;
    private TextView mTextView;
    private Context context;
    private ImageView ivResult;
    private ProgressBar progressBar;
    private LinearLayout stateLayout;
    private LinearLayout resultLayout;
    private TextView deviceState;
    private TextView workV;
    private TextView replayV;
    private TextView transformerV;
    private TextView arrV;
    private ImageView workState;
    private ImageView replayState;
    private ImageView transformerState;
    private ImageView arrState;

    public DiagnoseDialog(Context context) {
        this.context = context;
        mDialog = new Dialog(context, R.style.dialog_diagnose);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_diagnose);
        mTextView = (TextView) mDialog.findViewById(R.id.waittingText);
        ivResult = (ImageView) mDialog.findViewById(R.id.diagnose_state_img);
        progressBar = (ProgressBar) mDialog.findViewById(R.id.progressBar2);
        stateLayout = (LinearLayout) mDialog.findViewById(R.id.device_state_layout);
        resultLayout = (LinearLayout) mDialog.findViewById(R.id.device_result_layout);
        deviceState = (TextView) mDialog.findViewById(R.id.device_state);
        // The four rows reuse the same inner ids, so each row container is found first and
        // result_v or result_state_img is looked up inside it; looking up result_v on the dialog
        // directly would reach only one of the rows.
        workV = (TextView) mDialog.findViewById(R.id.work_v).findViewById(R.id.result_v);
        replayV = (TextView) mDialog.findViewById(R.id.replay_v).findViewById(R.id.result_v);
        transformerV = (TextView) mDialog.findViewById(R.id.transformer_v).findViewById(R.id.result_v);
        arrV = (TextView) mDialog.findViewById(R.id.arr_v).findViewById(R.id.result_v);
        workState = (ImageView) mDialog.findViewById(R.id.work_v).findViewById(R.id.result_state_img);
        replayState = (ImageView) mDialog.findViewById(R.id.replay_v).findViewById(R.id.result_state_img);
        transformerState = (ImageView) mDialog.findViewById(R.id.transformer_v).findViewById(R.id.result_state_img);
        arrState = (ImageView) mDialog.findViewById(R.id.arr_v).findViewById(R.id.result_state_img);
        animation = AnimationUtils.loadAnimation(context, R.anim.dialog_wait_logo);
    }

    /**
     * Only clears the message; unlike show(int), it leaves the progress bar and result sections
     * visible or hidden as they were.
     */
    public void show() {
        mTextView.setText("");
        if (!isShowing()) {
            mDialog.show();
        }
    }

    public void show(String str) {
        mTextView.setText(str);
        if (!isShowing()) {
            mDialog.show();
        }
    }

    /**
     * Resets the dialog to its waiting state (spinner and text shown, both result sections gone),
     * so it can be reused after a previous showEnd.
     */
    public void show(int id) {
        mTextView.setText(id);
        progressBar.setVisibility(View.VISIBLE);
        mTextView.setVisibility(View.VISIBLE);
        stateLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.GONE);
        if (!isShowing()) {
            mDialog.show();
        }
    }

    /**
     * isOk drives only the headline icon and text; the per-row icons are judged separately by
     * vState, so a failed headline can sit beside green rows and the reverse.
     */
    public void showEnd(String devId, DiagnoseUp diagnoseUp, boolean isOk) {
        progressBar.setVisibility(View.GONE);
        mTextView.setVisibility(View.GONE);
        stateLayout.setVisibility(View.VISIBLE);
        resultLayout.setVisibility(View.VISIBLE);
        // Rows are filled before the dialog is shown, so it never appears with the previous run's
        // values.
        showResult(devId, diagnoseUp);
        if (isOk) {
            ivResult.setImageResource(R.drawable.diagnose_success);
            deviceState.setText(R.string.device_diagnose_success);
        } else {
            ivResult.setImageResource(R.drawable.diagnose_error);
            deviceState.setText(R.string.device_diagnose_error);
        }
        if (!isShowing()) {
            mDialog.show();
        }
    }

    public void showEnd(WifiDiagnosisResult wifiDiagnosisResult, boolean isOk) {
        progressBar.setVisibility(View.GONE);
        mTextView.setVisibility(View.GONE);
        stateLayout.setVisibility(View.VISIBLE);
        resultLayout.setVisibility(View.VISIBLE);
        showResult(wifiDiagnosisResult);
        if (isOk) {
            ivResult.setImageResource(R.drawable.diagnose_success);
            deviceState.setText(R.string.device_diagnose_success);
        } else {
            ivResult.setImageResource(R.drawable.diagnose_error);
            deviceState.setText(R.string.device_diagnose_error);
        }
        if (!isShowing()) {
            mDialog.show();
        }
    }


    /**
     * Repurposes the rows for a Wi-Fi socket: the second row shows signal strength and the third
     * shows the SSID. The first, third-state and fourth rows end up INVISIBLE, and nothing in this
     * class sets them back to VISIBLE.
     */
    private void showResult(WifiDiagnosisResult wifiDiagnosisResult) {
        // The raw working value is divided by 1000.0 before display and judging, e.g. 3000 becomes
        // 3.0, which vState accepts for a Wi-Fi socket (2.7 to 3.3).
        workV.setText(context.getString(R.string.work_v) + wifiDiagnosisResult.getWork_v() / 1000.0 + context.getString(R.string.V));
        workState.setImageResource(vState("WORK_V", wifiDiagnosisResult.getWork_v() / 1000.0, DeviceEnum.WIFI_SOCKET.getId()));
        replayV.setText(context.getString(R.string.wifi_singe) + wifiDiagnosisResult.getSignal() + "db");
        replayState.setImageResource(vState("WIFI_SIGNAL", wifiDiagnosisResult.getSignal(), DeviceEnum.WIFI_SOCKET.getId()));
        transformerV.setText(context.getString(R.string.wifi_ssid) + wifiDiagnosisResult.getSsid());

        // INVISIBLE rather than GONE keeps the rows' space, so the layout height stays the same as
        // in the device result view.
        transformerState.setVisibility(View.INVISIBLE);
        workV.setVisibility(View.INVISIBLE);
        workState.setVisibility(View.INVISIBLE);
        arrV.setVisibility(View.INVISIBLE);
        arrState.setVisibility(View.INVISIBLE);
    }


    /**
     * Shows the timeout headline with the result rows hidden (GONE), so values from an earlier run
     * are not shown alongside it.
     */
    public void showEndError() {
        progressBar.setVisibility(View.GONE);
        mTextView.setVisibility(View.GONE);
        stateLayout.setVisibility(View.VISIBLE);
        resultLayout.setVisibility(View.GONE);
        ivResult.setImageResource(R.drawable.diagnose_error);
        deviceState.setText(R.string.device_diagnose_time_out);
        if (!isShowing()) {
            mDialog.show();
        }
    }


    /**
     * Picks row labels by device type; a null or empty devId falls through to the default labels.
     * The working-voltage label is the same for every device.
     */
    private void showResult(String devId, DiagnoseUp diagnoseUp) {
        String replay_v = null;
        String transformer_v = null;
        String arr_v = null;
        if (!TextUtils.isEmpty(devId) && devId.equals(DeviceEnum.GAS_INSPECTION.getId())) {
            replay_v = context.getString(R.string.replay_v_gas);
            transformer_v = context.getString(R.string.transformer_v_gas);
            arr_v = context.getString(R.string.arr_v_gas);
        } else if (!TextUtils.isEmpty(devId) && devId.equals(DeviceEnum.SWITCH_CURTAINS.getId())) {
            replay_v = context.getString(R.string.replay_v_curtain);
            transformer_v = context.getString(R.string.transformer_v);
            arr_v = context.getString(R.string.arr_v_curtain);
        } else {
            replay_v = context.getString(R.string.replay_v);
            transformer_v = context.getString(R.string.transformer_v);
            arr_v = context.getString(R.string.arr_v);
        }
        // diagnoseUp must be non-null; every reading is appended to its label with the volt
        // suffix, and its icon is chosen by vState with the same devId.
        workV.setText(context.getString(R.string.work_v) + diagnoseUp.getWork_v() + context.getString(R.string.V));
        workState.setImageResource(vState("WORK_V", diagnoseUp.getWork_v(), devId));
        replayV.setText(replay_v + diagnoseUp.getReplay_v() + context.getString(R.string.V));
        replayState.setImageResource(vState("REPLAY_V", diagnoseUp.getReplay_v(), devId));
        transformerV.setText(transformer_v + diagnoseUp.getTransformer_v() + context.getString(R.string.V));
        transformerState.setImageResource(vState("TRANSFORMER_V", diagnoseUp.getTransformer_v(), devId));
        // Only the first element of the array is shown; when it is null or empty the fourth row
        // keeps whatever text and icon it had before.
        if (diagnoseUp.getArr_v() != null && diagnoseUp.getArr_v().length > 0) {
            arrV.setText(arr_v + diagnoseUp.getArr_v()[0] + context.getString(R.string.V));
            arrState.setImageResource(vState("ARR_V", diagnoseUp.getArr_v()[0], devId));
        }
    }

    /**
     * Maps a reading to an ok or error drawable; every range is inclusive at both ends. An
     * unmatched name returns 0, which callers pass straight to setImageResource.
     */
    private int vState(String name, double v, String devId) {
        int resId = 0;
        // Turns a null id into an empty string so the equals calls below can run; it then matches
        // no device and gets the default ranges.
        if (devId == null) devId = "";
        switch (name) {
            case "WORK_V":
                if (devId.equals(DeviceEnum.WIFI_SOCKET.getId())) {
                    // Wi-Fi socket working voltage must be 2.7 to 3.3, other devices 3 to 3.6;
                    // e.g. 3.5 is an error for a Wi-Fi socket but ok for any other device.
                    if (2.7 <= v && v <= 3.3) {
                        resId = R.drawable.diagnose_img_ok;
                    } else {
                        resId = R.drawable.diagnose_img_error;
                    }
                } else {
                    if (3 <= v && v <= 3.6) {
                        resId = R.drawable.diagnose_img_ok;
                    } else {
                        resId = R.drawable.diagnose_img_error;
                    }
                }
                break;
            case "REPLAY_V":
                if (devId.equals(DeviceEnum.GAS_INSPECTION.getId())) {
                    if (3.0 <= v && v <= 3.6) {
                        resId = R.drawable.diagnose_img_ok;
                    } else {
                        resId = R.drawable.diagnose_img_error;
                    }
                } else if (devId.equals(DeviceEnum.SWITCH_CURTAINS.getId())) {
                    if (6.0 <= v && v <= 10.0) {
                        resId = R.drawable.diagnose_img_ok;
                    } else {
                        resId = R.drawable.diagnose_img_error;
                    }
                } else {
                    if (9.0 <= v && v <= 13.0) {
                        resId = R.drawable.diagnose_img_ok;
                    } else {
                        resId = R.drawable.diagnose_img_error;
                    }
                }
                break;
            case "TRANSFORMER_V":
                if (devId.equals(DeviceEnum.WIFI_SOCKET.getId())) {
                    if (11 <= v && v <= 13) {
                        resId = R.drawable.diagnose_img_ok;
                    } else {
                        resId = R.drawable.diagnose_img_error;
                    }
                } else {
                    if (8 <= v && v <= 12) {
                        resId = R.drawable.diagnose_img_ok;
                    } else {
                        resId = R.drawable.diagnose_img_error;
                    }
                }
                break;
            case "ARR_V":
                // Only a wall switch has this reading range-checked (100 to 120, so 98 fails);
                // every other device is always marked ok.
                if (devId.equals(DeviceEnum.WALL_SWITCH.getId())) {
                    if (100 <= v && v <= 120) {
                        resId = R.drawable.diagnose_img_ok;
                    } else {
                        resId = R.drawable.diagnose_img_error;
                    }
                } else {
                    resId = R.drawable.diagnose_img_ok;
                }
                break;
            case "WIFI_SIGNAL":
                if (devId.equals(DeviceEnum.WIFI_SOCKET.getId())) {
                    // Only a lower bound: -80 and anything stronger is ok, -81 is an error.
                    // Devices other than the Wi-Fi socket are always ok.
                    if (-80 <= v) {
                        resId = R.drawable.diagnose_img_ok;
                    } else {
                        resId = R.drawable.diagnose_img_error;
                    }
                } else {
                    resId = R.drawable.diagnose_img_ok;
                }
                break;
        }
        return resId;
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    /**
     * Unlike dismiss, Dialog.cancel also fires any cancel listener set on the dialog before
     * closing it.
     */
    public void cancel() {
        mDialog.cancel();
    }


    public boolean isShowing() {
        return mDialog.isShowing();
    }
}
