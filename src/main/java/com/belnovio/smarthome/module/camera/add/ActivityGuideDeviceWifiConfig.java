/*
 * Screen where the user enters the Wi-Fi name and password for a camera and then hands them to the
 * V380 connection progress screen. The SSID field is filled from the phone's current connection on
 * create and on every resume, while the stored password for that SSID is filled only once, on
 * create. Other controls open a scan list to pick a different network, the list of cameras already
 * set up, or the add-camera screen. At start location permissions are requested, and if a relevant
 * one is granted while GPS is off, a confirm dialog offers to open location settings.
 */
package com.belnovio.smarthome.module.camera.add;

import android.Manifest;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lib.funsdk.support.FunWifiPassword;
import com.lib.funsdk.support.utils.DeviceWifiManager;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.belnovio.smarthome.R;
import com.belnovio.smarthome.base.activity.BaseActivity;
import com.belnovio.smarthome.base.dialog.ConfirmDialog;
import com.belnovio.smarthome.module.camerav380.add.V380WifiConnectProgressActivity;
import com.belnovio.smarthome.module.camerav380.add.V380WifiOkCameraListActivity;
import com.belnovio.smarthome.utils.netstate.NetUtils;

/**
 * function:设备连接wifi页面
 */
public class ActivityGuideDeviceWifiConfig extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private WifiManager wifiManager;
    private ImageView vWifiConfigList;

    private EditText mEditWifiSSID;
    private EditText mEditWifiPasswd;
    private Button mBtnSetting;
    private TextView mTextSetted;
    private String mSettedWifiDevSN = "";
    private TextView mBtnWifiList;
    private ToggleButton mBtnShowPasswd;

    private ConfirmDialog confirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_set_wifi);

        wifiManager = (WifiManager) this.getSystemService(WIFI_SERVICE);

        vWifiConfigList = findViewById(R.id.vWifiConfigList);
        vWifiConfigList.setOnClickListener(this);

        mEditWifiSSID = findViewById(R.id.edittext_set_wifi_ssid);
        mEditWifiPasswd = findViewById(R.id.edittext_set_wifi_pwd);

        mBtnWifiList = findViewById(R.id.btnWifiList);
        mBtnWifiList.setOnClickListener(this);
        mBtnSetting = findViewById(R.id.btn_setting);
        mBtnSetting.setOnClickListener(this);

        // get current connect SSID
        getCurrSSID();

        // auto show last input password
        String currSSID = getConnectWifiSSID();
        // Looks up the password the library has stored for the current SSID; on resume only the
        // SSID is refreshed, not this password.
        String storedPasswd = FunWifiPassword.getInstance().getPassword(currSSID);
        mEditWifiPasswd.setText(storedPasswd);
        if (!TextUtils.isEmpty(storedPasswd)) {
            mEditWifiPasswd.setSelection(storedPasswd.length());
        }

        mTextSetted = findViewById(R.id.textWifiSettedDevices);
        mTextSetted.setOnClickListener(this);
        mBtnShowPasswd = findViewById(R.id.toggleButton1);
        // The method reference points back to this class's own onCheckedChanged, so it behaves
        // like passing this.
        mBtnShowPasswd.setOnCheckedChangeListener(this::onCheckedChanged);


        // Built before needPermissions because the permission results show this dialog; the
        // callback returns null since the lambda must return a value.
        confirmDialog = new ConfirmDialog(ActivityGuideDeviceWifiConfig.this, getString(R.string.gps_open_configuration), (it)->{
            openGpsSettings();
            return null;
        });
        //弹出是否允许精准定位请求。适配定位的权限。
        needPermissions();


    }


    @Override
    protected void onResume() {
        super.onResume();
        // Refills the SSID after returning from settings or another screen, which also replaces a
        // network chosen earlier from the scan list.
        getCurrSSID();
    }

    private void getCurrSSID() {
        String currSSID = getConnectWifiSSID();
        mEditWifiSSID.setText(currSSID);

        if (!TextUtils.isEmpty(currSSID)) {
            mEditWifiSSID.setSelection(currSSID.length());
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_setting) {
            String ssid = mEditWifiSSID.getText().toString();
            String pwd = mEditWifiPasswd.getText().toString();

            startQuickSetting(ssid, pwd);
        } else if (viewId == R.id.btnWifiList) {
            showWifiScanResult();
        } else if (viewId == R.id.vWifiConfigList) {
            V380WifiOkCameraListActivity.Companion.start(this);
        } else if (viewId == R.id.textWifiSettedDevices) {
            startActivity(new Intent(this, AddCameraActivity.class));
        }

    }

    /**
     * Both fields must be non-empty, so a network without a password cannot proceed from here;
     * this screen finishes so Back does not return to it.
     */
    private void startQuickSetting(String ssid, String pwd) {
        if (TextUtils.isEmpty(ssid)) {
            showToast(R.string.wifi_input_name);
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            showToast(R.string.wifi_input_pwd);
            return;
        }
        V380WifiConnectProgressActivity.Companion.start(this, ssid, pwd);

        this.finish();
    }

    private String getConnectWifiSSID() {
        // getSSID returns the name wrapped in double quotes, e.g. "Home" with quotes becomes Home;
        // without location access Android reports "<unknown ssid>", which passes through unchanged
        // and is not empty.
        return wifiManager.getConnectionInfo().getSSID().replace("\"", "");
    }


    private void showWifiScanResult() {
        // Refreshes the library's network list before reading it, so the dialog gets that
        // refreshed list.
        DeviceWifiManager.getInstance(this).updateWifiList(2);
        DialogWifiScanResult dialog = new DialogWifiScanResult(this, DeviceWifiManager.getInstance(this).getWifiList(),
                (ScanResult w) -> {
                    if (mEditWifiSSID != null) {
                        mEditWifiSSID.setText(w.SSID);
                        // Clears the password because the one already in the field belongs to the
                        // previously shown network.
                        mEditWifiPasswd.setText("");
                    }
                });
        dialog.show();
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView,
                                 boolean isChecked) {

        // Checked shows the password as plain text, unchecked masks it.
        if (isChecked) {
            mEditWifiPasswd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            mEditWifiPasswd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Moves the cursor back to the end after the display mode changes.
        String passwd = mEditWifiPasswd.getText().toString();
        if (!TextUtils.isEmpty(passwd))
            mEditWifiPasswd.setSelection(passwd.length());

    }

    /**
     * 申请定位权限，Android 10 同时申请后台定位权限；
     * 已授权但未开启GPS时弹出打开GPS的对话框
     */
    private void needPermissions() {
        // Android 10 and above use the branch that can include background location; older versions
        // ask only for fine and coarse.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            final RxPermissions rxPermission = new RxPermissions(ActivityGuideDeviceWifiConfig.this);
            // On Android 10, background location is requested as well; from Android 11 it cannot
            // be requested together with foreground location, so only the latter is asked for.
            // requestEach emits one result per permission, so the GPS dialog can be shown once
            // for each granted permission that passes the check.
            rxPermission.requestEach(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                    ? new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}
                    : new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
                    .subscribe(permission -> {
                        if (permission.granted) {// 用户已经同意该权限
                            // Coarse location never opens the dialog here, so on Android 11 and up
                            // show is called at most once, and on Android 10 up to twice on the
                            // same dialog.
                            if ((Manifest.permission.ACCESS_BACKGROUND_LOCATION.equals(permission.name)
                                    || Manifest.permission.ACCESS_FINE_LOCATION.equals(permission.name))
                                    && !NetUtils.isOpenGps(getApplicationContext())) {

                                confirmDialog.getDialog().show();

                            }
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            // 用户拒绝了该权限，没有选中『不再询问』
                            if (permission.name != Manifest.permission.ACCESS_COARSE_LOCATION) {

                            }
                        } else {// 用户拒绝了该权限，并且选中『不再询问』
                            if (permission.name != Manifest.permission.ACCESS_COARSE_LOCATION) {

                            }
                        }
                    });
        } else {
            final RxPermissions rxPermission = new RxPermissions(ActivityGuideDeviceWifiConfig.this);
            rxPermission.requestEach(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                    .subscribe(permission -> {
                        if (permission.granted) {// 用户已经同意该权限
                            // Unlike the Android 10+ branch, either fine or coarse location can
                            // open the GPS dialog here, so show may be called twice.
                            if ((Manifest.permission.ACCESS_FINE_LOCATION.equals(permission.name)
                                    || Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission.name))
                                    && !NetUtils.isOpenGps(getApplicationContext())) {

                                confirmDialog.getDialog().show();

                            }
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            // 用户拒绝了该权限，没有选中『不再询问』
                            if (permission.name != Manifest.permission.ACCESS_FINE_LOCATION) {

                            }
                        } else {// 用户拒绝了该权限，并且选中『不再询问』
                            if (permission.name != Manifest.permission.ACCESS_FINE_LOCATION) {

                            }
                        }
                    });

        }
    }

    /**
     * 打开GPS定位设置界面
     */
    private void openGpsSettings() {
        // The settings screen is opened in a new task.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
