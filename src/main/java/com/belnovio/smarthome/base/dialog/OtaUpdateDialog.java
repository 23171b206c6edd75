/*
 * Lists pending firmware updates in a dialog and sends an update command for the group the user
 * picks. show builds a fresh adapter over a map from group key to device beans, and the button
 * reads the adapter's selected key, collects that group's MAC addresses and posts them through
 * DevListApi. The request runs on the io scheduler and reports back on the main thread, where
 * success closes the dialog; failure is only logged, so the dialog stays open.
 */
package com.belnovio.smarthome.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.belnovio.smarthome.R;
import com.belnovio.smarthome.base.adapter.UpdateOtaAdapter;
import com.belnovio.smarthome.bean.device.DeviceOtaBean;
import com.belnovio.smarthome.socketapi.devlist.DevListApi;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OtaUpdateDialog {
    Animation animation;
    private Dialog mDialog;
    private Context context;
    private RecyclerView recyclerView;
    private Button btClick;
    private UpdateOtaAdapter adapter;

    public OtaUpdateDialog(Context context) {
        this.context = context;
        mDialog = new Dialog(context, R.style.dialog_diagnose);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_otaupdate);
        recyclerView = (RecyclerView) mDialog.findViewById(R.id.update_rcy);
        btClick = (Button) mDialog.findViewById(R.id.update_click);
        animation = AnimationUtils.loadAnimation(context, R.anim.dialog_wait_logo);
    }

    /**
     * Each call replaces the adapter and the click listener, so the button always acts on the
     * latest map passed in.
     */
    public void show(HashMap<String, ArrayList<DeviceOtaBean>> map) {
        adapter = new UpdateOtaAdapter(context, map);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        btClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String key = adapter.getKey();
                // No selection yet: prompt the user and keep the dialog open without sending
                // anything.
                if (TextUtils.isEmpty(key)) {
                    Toast.makeText(context.getApplicationContext(), context.getApplicationContext().getString(R.string.select_update_ota), Toast.LENGTH_SHORT).show();
                    return;
                }
                ArrayList<DeviceOtaBean> beans = map.get(key);
                List<String> macs = new ArrayList<>();
                // The group must hold at least one bean; the first bean's wl_type is sent as the
                // type for every MAC in the group.
                String wl_type = beans.get(0).getWl_type();
                for (DeviceOtaBean bean : beans) {
                    macs.add(bean.getMac());
                }

                // The MAC list is sent as a JSON array string built by Gson.
                DevListApi.updateOtaCmd(wl_type, new Gson().toJson(macs)).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((result) -> {
                            Toast.makeText(context.getApplicationContext(), context.getApplicationContext().getString(R.string.ota_ver_update_end), Toast.LENGTH_SHORT).show();
                            // The dialog closes only after the command succeeds.
                            dismiss();
                        }, (throwable) -> Log.e("OtaUpdateDialog", "updateOtaCmd failed", throwable));
            }
        });
        if (!isShowing()) {
            mDialog.show();
        }
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    public void cancel() {
        mDialog.cancel();
    }


    public boolean isShowing() {
        return mDialog.isShowing();
    }

}
