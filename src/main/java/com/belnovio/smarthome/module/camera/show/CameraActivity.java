/*
 * Hosts the camera screen: it binds the control bar views, then gives FragmentSwitchManager two
 * pages and shows the first. Index 0 is the time-axis fragment and index 1 the aim list, and
 * onClick relies on that order when it switches tabs and sets the matching title in tvName. The
 * playback button and the back text both return to the time axis, while the aim button opens the
 * position list.
 */
package com.belnovio.smarthome.module.camera.show;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.belnovio.smarthome.R;

import java.util.ArrayList;
import java.util.List;

public class CameraActivity extends FragmentActivity implements View.OnClickListener {
    private TextView tvQuality;
    private ImageView ivRecord;
    private ImageView ivMute;
    private ImageView ivOpen;
    private LinearLayout llPlayBack;
    private LinearLayout llVoice;
    private LinearLayout llAim;
    private LinearLayout llScreenshot;
    private TextView tvBack;
    private TextView tvName;
    private FragmentSwitchManager fragmentSwitchManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        // initView only registers click handlers, so it can run before fragmentSwitchManager
        // exists; clicks are handled only after onCreate has returned.
        initView();
        initFragment();
    }


    private void initView() {
        tvQuality = findViewById(R.id.tv_quality);
        ivRecord = findViewById(R.id.iv_record);
        ivMute = findViewById(R.id.iv_mute);
        ivOpen = findViewById(R.id.iv_open);
        llPlayBack = findViewById(R.id.ll_play_back);
        llVoice = findViewById(R.id.ll_voice);
        llAim = findViewById(R.id.ll_aim);
        llScreenshot = findViewById(R.id.ll_screenshot);
        tvBack = findViewById(R.id.tv_back);
        tvName = findViewById(R.id.tv_name);


        tvQuality.setOnClickListener(this);
        ivRecord.setOnClickListener(this);
        ivMute.setOnClickListener(this);
        ivOpen.setOnClickListener(this);
        llPlayBack.setOnClickListener(this);
        llVoice.setOnClickListener(this);
        llAim.setOnClickListener(this);
        llScreenshot.setOnClickListener(this);
        tvBack.setOnClickListener(this);
    }

    /**
     * The order of this list fixes the tab indices passed to switchTab below and in onClick.
     */
    private void initFragment() {
        List<Fragment> fragments = new ArrayList<>();

        fragments.add(TimeAxisFragment.newInstance());
        fragments.add(AimListFragment.newInstance());

        fragmentSwitchManager = new FragmentSwitchManager(this, fragments);
        // Starts on the time-axis page; tvName is not set here, only when a switching click is
        // handled.
        fragmentSwitchManager.switchTab(0);

    }

    @Override
    public void onClick(View v) {
        if (v == tvQuality) {

        } else if (v == ivRecord) {

        } else if (v == ivMute) {

        } else if (v == ivOpen) {

        } else if (v == llPlayBack) {
            fragmentSwitchManager.switchTab(0);
            tvName.setText(getString(R.string.camera_time_axis_title));
        } else if (v == llVoice) {

        } else if (v == llAim) {
            fragmentSwitchManager.switchTab(1);
            tvName.setText(getString(R.string.camera_all_position_title));
        } else if (v == llScreenshot) {

        } else if (v == tvBack) {
            // Back does not leave the activity; it only returns to the time-axis page.
            fragmentSwitchManager.switchTab(0);
            tvName.setText(getString(R.string.camera_time_axis_title));
        }
    }
}
