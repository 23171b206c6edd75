/*
 * Live-view screen for one camera found by the serial passed in the intent. Setup either logs the
 * device in or goes straight to a SystemInfo request; the SystemInfo reply is what finally starts
 * real-time playback in the FunVideoView. SDK results arrive through the OnFunDeviceOptListener
 * callbacks, which are registered in onCreate and removed in onDestroy. A main-thread Handler runs
 * delayed work: restarting play, auto-hiding the control bars, showing the screenshot preview, and
 * turning sound back on after intercom. Touch on the video toggles the control bars and turns
 * swipes into timed PTZ moves. A press-and-hold panel drives intercom through a TalkManager.
 * Playback state is shared by lifecycle methods, click handlers and SDK callbacks: mCanToPlay, the
 * device's CurrChannel and the view's stream type.
 */
package com.belnovio.smarthome.module.camera;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.bulong.rudeness.RudenessScreenHelper;
import com.lib.FunSDK;
import com.lib.funsdk.support.FunDevicePassword;
import com.lib.funsdk.support.FunError;
import com.lib.funsdk.support.FunLog;
import com.lib.funsdk.support.FunPath;
import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.OnFunDeviceOptListener;
import com.lib.funsdk.support.models.FunDevType;
import com.lib.funsdk.support.models.FunDevice;
import com.lib.funsdk.support.models.FunStreamType;
import com.lib.funsdk.support.utils.FileUtils;
import com.lib.funsdk.support.utils.TalkManager;
import com.lib.funsdk.support.widget.FunVideoView;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.belnovio.smarthome.R;
import com.belnovio.smarthome.base.activity.BaseActivity;
import com.belnovio.smarthome.module.device.DeviceFragment;
import com.belnovio.smarthome.utils.UIFactory;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * The activity is its own click handler, SDK device listener and MediaPlayer prepared/error/info
 * listener, so one instance receives all of these events and keeps their shared state in the
 * fields below.
 */
public class ActivityGuideDeviceCamera extends BaseActivity implements View.OnClickListener,
        OnFunDeviceOptListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {
    /**
     * Intent extra key under which the caller must put the device serial. Both onCreate and
     * requestDeviceStatus read it from the launching intent.
     */
    public static final String INTENT_DEV_SN = "intent_dev_sn";
    /**
     * Public so outside code can set it before onDeviceSaveNativePws runs. That method stores it
     * as the password for this device's serial.
     */
    public String NativeLoginPsw;
    FragmentManager fm;
    DeviceFragment fragment;
    /**
     * Set only when SystemInfo reports more than one channel, and stays 0 otherwise. onClick
     * accepts ids 1000 up to 1000 + mChannelCount - 1 as channel buttons, so with a count of 0 no
     * id can select a channel.
     */
    private int mChannelCount;
    RxPermissions rxPermissions;
    private RelativeLayout mLayoutTop = null;            // 顶部预览控制栏
    private ImageView mBtnSetup = null;                // 设置
    private FunDevice mFunDevice = null;                // 当前播放设备
    private RelativeLayout mLayoutVideoWnd = null;        // 视频窗口容器
    private FunVideoView mFunVideoView = null;            // 播放窗口
    private RelativeLayout mVideoControlLayout = null;    // 视频控制区
    private TextView mTextStreamType = null;            // 主辅码流状态
    private Button mBtnPlay = null;                        // 播放、停止
    private Button mBtnStop = null;                        // 停止
    private Button mBtnStream = null;                    // 码流选择
    private Button mBtnCapture = null;                    // 抓拍
    private ImageView mBtnRecord = null;                    // 录像按钮
    private ImageView mBtnScreenRatio = null;            // 全屏
    private Button mBtnFishEyeInfo = null;                // 鱼眼
    private RelativeLayout mLayoutRecording = null;        // 录像
    private LinearLayout mLayoutControls = null;        // 控制容器
    private LinearLayout mLayoutChannel = null;            // 通道按钮
    private RelativeLayout mBtnVoiceTalk = null;        // 对讲
    private ImageView mBtnVoice = null;                    // 语音功能
    private ImageButton mBtnQuitVoice = null;            // 关闭语音
    private LinearLayout mBtnDevCapture = null;            // 前端抓拍
    private LinearLayout mBtnDevRecord = null;            // 前端录像
    private ImageView vVoiceNum = null;                    // 声音开关
    private TextView mTextVideoStat = null;                // 播放状态
    private AlertDialog alert = null;
    private AlertDialog.Builder builder = null;
    private String preset = null;    //预设点
    /**
     * Lets the SystemInfo reply start playback only once. It is cleared after the first complete
     * reply, so later SystemInfo replies (including the re-request made while channel data is
     * missing) no longer rebuild buttons or restart play once it is false.
     */
    private boolean isGetSysFirst = true;
    /**
     * The message codes below are only consumed by mHandler's switch; any new code also needs a
     * case there or it is silently dropped.
     */
    private final int MESSAGE_PLAY_MEDIA = 0x0100;
    private final int MESSAGE_AUTO_HIDE_CONTROL_BAR = 0x0102;
    private final int MESSAGE_TOAST_SCREENSHOT_PREVIEW = 0x0103;
    private final int MESSAGE_OPEN_VOICE = 0x0104;
    /**
     * Control bars hide themselves 10 000 ms after the last time they were shown.
     */
    private final int AUTO_HIDE_CONTROL_BAR_DURATION = 10 * 1000;
    private TalkManager mTalkManager = null;
    /**
     * Becomes true only after the first full SystemInfo reply. onResume and onActivityResult check
     * it so they never start playback before the device is logged in and its channel data is
     * known.
     */
    private boolean mCanToPlay = false;
    /**
     * Device type passed with the serial when requesting device status.
     */
    private FunDevType mCurrDevType = FunDevType.EE_DEV_NORMAL_MONITOR;
    /**
     * Current sound state; starts true and is flipped by the vVoiceNum button before changeVoice
     * applies it.
     */
    private boolean isSound = true;
    /**
     * Finger-down position (mPosX, mPosY) and latest move position (mCurPosX, mCurPosY).
     * OnCameraViewTouchListener keeps them across its DOWN, MOVE and UP events to measure a swipe.
     */
    private float mPosX = 0;
    private float mPosY = 0;
    private float mCurPosX = 0;
    private float mCurPosY = 0;
    /**
     * Created without a Looper argument, so it is bound to the thread that builds the activity,
     * the main thread. Every case below therefore runs on the UI thread and may touch views
     * directly.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_PLAY_MEDIA:
                    playRealMedia();
                    break;
                case MESSAGE_AUTO_HIDE_CONTROL_BAR:
                    hideVideoControlBar();
                    break;
                case MESSAGE_TOAST_SCREENSHOT_PREVIEW:
                    String filePath = (String) msg.obj;
                    toastScreenShotPreview(filePath);
                    break;
                case MESSAGE_OPEN_VOICE:
                    // Sent by CloseVoiceChannel to give the live stream its sound back after
                    // OpenVoiceChannel muted it.
                    mFunVideoView.setMediaSound(true);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_camera);
        String devId = getIntent().getStringExtra(INTENT_DEV_SN);

        // The activity works only on a device already known to FunSupport. It finishes at once if
        // the serial matches none, and the return is needed because every later line dereferences
        // mFunDevice.
        mFunDevice = FunSupport.getInstance().findDeviceBySn(devId);
        if (mFunDevice == null) {
            finish();
            return;
        }
        rxPermissions = new RxPermissions(this);
        mLayoutTop = findViewById(R.id.layoutTop);
        mLayoutVideoWnd = findViewById(R.id.layoutPlayWnd);
        mBtnPlay = findViewById(R.id.btnPlay);
        mBtnStop = findViewById(R.id.btnStop);
        mBtnStream = findViewById(R.id.btnStream);
        mBtnCapture = findViewById(R.id.btnCapture);
        mBtnRecord = findViewById(R.id.btnRecord);
        mBtnScreenRatio = findViewById(R.id.btnScreenRatio);
        mBtnFishEyeInfo = findViewById(R.id.btnFishEyeInfo);
        mLayoutRecording = findViewById(R.id.layout_recording);
        mBtnPlay.setOnClickListener(this);
        mBtnStop.setOnClickListener(this);
        mBtnStream.setOnClickListener(this);
        mBtnCapture.setOnClickListener(this);
        mBtnRecord.setOnClickListener(this);
        mBtnScreenRatio.setOnClickListener(this);
        mBtnFishEyeInfo.setOnClickListener(this);
        mTextVideoStat = findViewById(R.id.textVideoStat);
        mBtnVoiceTalk = findViewById(R.id.btnVoiceTalk);
        mBtnVoice = findViewById(R.id.Btn_Talk_Switch);
        mBtnQuitVoice = findViewById(R.id.btn_quit_voice);
        mBtnDevCapture = findViewById(R.id.btnDevCapture);
        mBtnDevRecord = findViewById(R.id.btnDevRecord);
        vVoiceNum = findViewById(R.id.vVoiceNum);
        vVoiceNum.setOnClickListener(this);
        mBtnVoiceTalk.setOnClickListener(this);
        mBtnVoiceTalk.setOnTouchListener(mIntercomTouchLs);
        mBtnVoice.setOnClickListener(this);
        mBtnQuitVoice.setOnClickListener(this);
        mBtnDevCapture.setOnClickListener(this);
        mBtnDevRecord.setOnClickListener(this);
        mLayoutControls = findViewById(R.id.layoutFunctionControl);
        mLayoutChannel = findViewById(R.id.layoutChannelBtn);
        mFunVideoView = findViewById(R.id.funVideoView);
        // Fisheye lamp devices get fisheye rendering in the video view; all other types use the
        // default.
        if (mFunDevice.devType == FunDevType.EE_DEV_LAMP_FISHEYE) {
            mFunVideoView.setFishEye(true);
        }
        // A view keeps a single touch listener, so the second call replaces the first.
        // OnCameraViewTouchListener is the one in effect, and it handles both taps (bar toggle)
        // and swipes (PTZ).
        mFunVideoView.setOnTouchListener(new OnVideoViewTouchListener());
        mFunVideoView.setOnTouchListener(new OnCameraViewTouchListener());
        mFunVideoView.setOnPreparedListener(this);
        mFunVideoView.setOnErrorListener(this);
        mFunVideoView.setOnInfoListener(this);
        mVideoControlLayout = findViewById(R.id.layoutVideoControl);
        mTextStreamType = findViewById(R.id.textStreamStat);
        mBtnSetup = findViewById(R.id.btnSettings);
        mBtnSetup.setOnClickListener(this);
        // Registration comes before the login or config request below so that their result
        // callbacks reach this activity.
        FunSupport.getInstance().registerOnFunDeviceOptListener(this);
        // Shows both bars and starts the 10 s auto-hide timer.
        showVideoControlBar();
        mTalkManager = new TalkManager(mFunDevice);
        mCanToPlay = false;
        // 判断设备登录状态
        if (mFunDevice.hasLogin() && mFunDevice.hasConnected()) {
            requestSystemInfo();
        } else {
            loginDevice();
        }
        // Applies the initial sound state (true) to both the speaker icon and the video view.
        changeVoice(isSound);
        initDeviceFragment(savedInstanceState);
    }

    /**
     * Attaches the DeviceFragment under the tag "device" in R.id.fragmentDevice. A fresh start
     * creates and adds a new one; a restored activity reuses the instance the FragmentManager
     * kept.
     */
    private void initDeviceFragment(Bundle savedInstanceState) {
        if (fm == null) {
            fm = getSupportFragmentManager();
        }
        //如果Activity为初始化的状态，先创建Fragment,通过Fragment的TAG保存，当Activity被系统回收之后，不至于错误重叠
        if (savedInstanceState == null) {
            //创建Fragment
            fragment = new DeviceFragment();
            // The fragment's own top bar is hidden and refresh is turned on before it is shown.
            fragment.setLayoutTopVisible(false);
            fragment.setRefresh(true);
            fm.beginTransaction().add(R.id.fragmentDevice, fragment, "device").show(fragment).commit();
        } else {
            //如果非初始化的状态，则取出保存的Fragment,防止由于系统回收之后没有找到之前的TAG，而创建Fragment，造成Fragment首页页面的重叠
            fragment = (DeviceFragment) getSupportFragmentManager().findFragmentByTag("device");
            fragment.setLayoutTopVisible(false);
            fragment.setRefresh(true);
            fm.beginTransaction().show(fragment).commit();
        }
    }

    /*
     * 主动获取设备状态*/
    private void requestDeviceStatus() {
        String devsn = getIntent().getStringExtra(INTENT_DEV_SN);
        // An empty serial shows a toast and sends no request; otherwise a wait dialog is shown
        // until the status callback arrives.
        if (devsn.length() == 0) {
            showToast("设备序列号为空");
            return;
        }
        showWaitDialog(R.string.device_stauts_unknown);
        FunSupport.getInstance().requestDeviceStatus(mCurrDevType, devsn);
    }

    @Override
    protected void onDestroy() {
        // Playback and recording stop first, then the listener is removed so no SDK callback
        // reaches a destroyed activity. Pending play, hide and preview messages are then dropped.
        stopMedia();
        FunSupport.getInstance().removeOnFunDeviceOptListener(this);
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            // startTalk and stopTalk treat a null mHandler as a sign the activity is gone and do
            // nothing.
            mHandler = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // onPause stops the stream, so each resume restarts it, but only once the first SystemInfo
        // reply has made playback possible.
        if (mCanToPlay) {
            playRealMedia();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Ends any intercom, closes the voice panel and stops the stream. CloseVoiceChannel(0)
        // posts the sound-restore message with no delay if the panel was open.
        stopTalk(0);
        CloseVoiceChannel(0);
        stopMedia();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // In landscape, Back first returns to portrait; only a Back in portrait leaves the screen.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Density is reset on every configuration change before the layout for the new orientation
        // is applied. The window then goes fullscreen in landscape and back to the 240 dp video
        // height in portrait.
        RudenessScreenHelper.resetDensity(this, 750);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            showAsLandscape();
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            showAsPortrait();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onClick(View v) {
        // Besides the layout ids, this switch handles views made in addChannelBtn: id 1101 is the
        // multi-channel preview button, and ids 1000 + i are the channel buttons handled in
        // default.
        switch (v.getId()) {
            // 多通道预览
            case 1101:
                startDevicesPreview();
                break;
            case R.id.Btn_Talk_Switch:
                // RECORD_AUDIO is requested on every tap. The voice channel opens only if it is
                // granted; otherwise a toast asks the user to allow recording.
                rxPermissions.request(Manifest.permission.RECORD_AUDIO).subscribe(b -> {
                    if (b) {
                        OpenVoiceChannel();
                    } else {
                        showToast("请打开录音权限");
                    }
                });
                break;
            case R.id.btnCapture:
                tryToCapture();
                break;
            case R.id.btnDevCapture:    // 前端抓拍
                startPictureList();
                break;
            case R.id.btnDevRecord:        // 前端录像
                startRecordList();
                break;
            case R.id.btnFishEyeInfo:    //鱼眼配置
                showFishEyeInfo();
                break;
            case R.id.btnPlay:
                // Play stops whatever is running and restarts it through the handler 1000 ms
                // later, not immediately.
                mFunVideoView.stopPlayback();
                mHandler.sendEmptyMessageDelayed(MESSAGE_PLAY_MEDIA, 1000);
                break;
            case R.id.btnRecord:
                tryToRecord();
                break;
            case R.id.btnScreenRatio:
                switchOrientation();
                break;
            case R.id.btnSettings:
                startDeviceSetup();
                break;
            case R.id.btnStop:
                stopMedia();
                break;
            case R.id.btnStream:
                switchMediaStream();
                break;
            case R.id.btn_quit_voice:
                // The quit button restores the stream's sound 500 ms after the panel closes.
                CloseVoiceChannel(500);
                break;
            case R.id.vVoiceNum:
                isSound = !isSound;
                changeVoice(isSound);
                break;
            default:
                // 通道按钮：切换到该通道播放
                if (v.getId() >= 1000 && v.getId() < 1000 + mChannelCount) {
                    mFunDevice.CurrChannel = v.getId() - 1000;
                    mFunVideoView.stopPlayback();
                    playRealMedia();
                }
                break;
        }
    }

    // 录像功能
    private void tryToRecord() {
        // Recording needs a stream that is playing and not paused. A second call while bRecord is
        // true stops recording and offers to open the file.
        if (!mFunVideoView.isPlaying() || mFunVideoView.isPaused()) {
            showToast("视频在播放状态下，才能录像...");
            return;
        }
        if (mFunVideoView.bRecord) {
            mFunVideoView.stopRecordVideo();
            mLayoutRecording.setVisibility(View.INVISIBLE);
            toastRecordSucess(mFunVideoView.getFilePath());
        } else {
            mFunVideoView.startRecordVideo(null);
            mLayoutRecording.setVisibility(View.VISIBLE);
            showToast("开始" );
        }
    }

    // 抓拍功能
    private void tryToCapture() {
        if (!mFunVideoView.isPlaying()) {
            showToast("视频在播放状态下，才能截图...");
            return;
        }

        // captureImage returns the saved image path. An empty or null path means nothing was
        // captured and no preview is shown; otherwise the preview dialog opens 200 ms later
        // through the handler.
        String imagePath = mFunVideoView.captureImage(null);
        if (!TextUtils.isEmpty(imagePath)) {
            Message msg = new Message();
            msg.what = MESSAGE_TOAST_SCREENSHOT_PREVIEW;
            msg.obj = imagePath;
            mHandler.sendMessageDelayed(msg, 200);
        }

    }



    /**
     * 弹窗提示截屏是否保存
     */
    private void toastScreenShotPreview(final String path) {
        // Shows the captured frame in a dialog. Save copies the file into FunPath.PATH_PHOTO under
        // the same file name. Delete removes the captured file at its original path.
        View view = getLayoutInflater().inflate(R.layout.screenshot_preview, null, false);
        ImageView mImage = view.findViewById(R.id.iv_screenshot_preview);
        BitmapFactory.Options Option = new BitmapFactory.Options();
        Option.inJustDecodeBounds = false;
        Option.inPreferredConfig = Bitmap.Config.RGB_565;
        Option.inDither = true;
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        mImage.setImageBitmap(bitmap);
        new AlertDialog.Builder(this).setTitle("预览")
                .setView(view)
                .setPositiveButton("保存", (dialog, which) -> {
                    File file = new File(path);
                    File savedFile = new File(FunPath.PATH_PHOTO + File.separator + file.getName());
                    // The copy is skipped when a file with that name is already in the photo
                    // folder, so pressing Save twice keeps one copy.
                    if (savedFile.exists()) {
                        showToast("该图片已保存");
                    } else {
                        FileUtils.copyFile(path, FunPath.PATH_PHOTO + File.separator + file.getName());
                        showToast("保存在" + FunPath.PATH_PHOTO);
                    }
                }).setNegativeButton("删除", (dialog, which) -> {
            FunPath.deleteFile(path);
            showToast("删除成功");
        }).show();
    }

    /**
     * 弹窗显示提示录像文件保存位置，并询问是否播放
     */
    private void toastRecordSucess(final String path) {
        new AlertDialog.Builder(this).setTitle("录像成功,是否打开?")
                .setMessage("停止录像,文件保存在:" + path)
                .setPositiveButton("打开", (dialog, which) -> {

                    // 打开视频播放
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Uri uri = Uri.fromFile(new File(path));
                    intent.setDataAndType(uri, "video/*");
                    startActivity(intent);
                    FunLog.e("test", "------------startActivity------" + uri.toString());

                }).setNegativeButton("取消", (dialog, which) -> {
        }).show();
    }

    // 显示视频控制区
    private void showVideoControlBar() {
        // The bottom bar slides up 42 dp into place only when it was not already visible, so
        // calling this repeatedly does not replay the animation.
        if (mVideoControlLayout.getVisibility() != View.VISIBLE) {
            TranslateAnimation ani = new TranslateAnimation(0, 0,
                    UIFactory.dip2px(ActivityGuideDeviceCamera.this,
                            42), 0);
            ani.setDuration(200);
            mVideoControlLayout.startAnimation(ani);
            mVideoControlLayout.setVisibility(View.VISIBLE);
        }
        // The top bar is animated in from 48 dp above only in landscape; in portrait it is simply
        // made visible.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            TranslateAnimation ani = new TranslateAnimation(0, 0,
                    -UIFactory.dip2px(ActivityGuideDeviceCamera.this, 48), 0);
            ani.setDuration(200);
            mLayoutTop.startAnimation(ani);
            mLayoutTop.setVisibility(View.VISIBLE);
        } else {
            mLayoutTop.setVisibility(View.VISIBLE);
        }
        // Any pending hide is removed before a new one is queued. Exactly one timer is pending,
        // and each show restarts the full 10 s count.
        mHandler.removeMessages(MESSAGE_AUTO_HIDE_CONTROL_BAR);
        mHandler.sendEmptyMessageDelayed(MESSAGE_AUTO_HIDE_CONTROL_BAR,
                AUTO_HIDE_CONTROL_BAR_DURATION);
    }

    // 隐藏视频控制区
    private void hideVideoControlBar() {
        // Mirror of showVideoControlBar. The top bar is hidden only in landscape, so in portrait
        // it stays on screen while the bottom bar slides away.
        if (mVideoControlLayout.getVisibility() != View.GONE) {
            TranslateAnimation ani = new TranslateAnimation(0, 0, 0,
                    UIFactory.dip2px(ActivityGuideDeviceCamera.this,
                            42));
            ani.setDuration(200);
            mVideoControlLayout.startAnimation(ani);
            mVideoControlLayout.setVisibility(View.GONE);
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            TranslateAnimation ani = new TranslateAnimation(0, 0, 0,
                    -UIFactory.dip2px(ActivityGuideDeviceCamera.this, 48));
            ani.setDuration(200);
            mLayoutTop.startAnimation(ani);
            mLayoutTop.setVisibility(View.GONE);
        }
        // Hiding by hand also cancels the pending auto-hide, so a later timer cannot fire on bars
        // the user has brought back.
        mHandler.removeMessages(MESSAGE_AUTO_HIDE_CONTROL_BAR);
    }

    /**
     * 横屏展示
     */
    private void showAsLandscape() {
        // Landscape goes fullscreen, hides the function controls, and lets the video container
        // fill the parent height with no top margin.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mLayoutControls.setVisibility(View.GONE);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) (mLayoutVideoWnd.getLayoutParams());
        lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        lp.topMargin = 0;
        mLayoutVideoWnd.setLayoutParams(lp);
    }

    /**
     * 竖屏展示
     */
    private void showAsPortrait() {
        // Portrait leaves fullscreen and gives the video container a fixed 240 dp height before
        // showing the function controls again.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) (mLayoutVideoWnd.getLayoutParams());
        lp.height = UIFactory.dip2px(ActivityGuideDeviceCamera.this, 240);
        mLayoutVideoWnd.setLayoutParams(lp);
        mLayoutControls.setVisibility(View.VISIBLE);
    }

    // 切换播放视频窗口全屏/半屏
    private void switchOrientation() {
        // Works from the requested orientation, not the current one. When landscape or
        // sensor-landscape was requested it asks for portrait; otherwise it asks for sensor
        // landscape. The layout change itself happens in onConfigurationChanged.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    private void showFishEyeInfo() {
    }

    /**
     * 请求设备登录，获取设备sn
     */
    private void loginDevice() {
        // Wait dialog stays up until onDeviceLoginSuccess leads to SystemInfo, or
        // onDeviceLoginFailed hides it.
        showWaitDialog();
        FunSupport.getInstance().requestDeviceLogin(mFunDevice);
    }

    // 请求设备的系统信息
    private void requestSystemInfo() {
        showWaitDialog();
        // The reply arrives in onDeviceGetConfigSuccess under the name "SystemInfo", which decides
        // channels and starts playback.
        FunSupport.getInstance().requestDeviceConfig(mFunDevice, "SystemInfo");
    }

    // 请求预置点数据
    private void requestPTZPreset() {
        // Asked only for devices that support PTZ. A failure code of -11406 marks this config
        // invalid on the device in onDeviceGetConfigFailed.
        FunSupport.getInstance().requestDeviceConfig(mFunDevice, "Uart.PTZPreset", 0);
    }

    // 开始播放实时监视
    private void playRealMedia() {
        // Remote devices are opened by serial; local ones by the gateway IP of the current Wi-Fi
        // connection. Either way the device's CurrChannel is used. Sound is forced on and the
        // stream label follows the view's current stream type.
        mTextVideoStat.setText("打开中...");
        mTextVideoStat.setVisibility(View.VISIBLE);

        if (mFunDevice.isRemote) {
            mFunVideoView.setRealDevice(mFunDevice.getDevSn(),
                    mFunDevice.CurrChannel);
        } else {
            String ip = FunSupport.getInstance().getDeviceWifiManager()
                    .getGatewayIp();
            mFunVideoView.setRealDevice(ip, mFunDevice.CurrChannel);
        }
        mFunVideoView.setMediaSound(true);
        if (FunStreamType.STREAM_SECONDARY == mFunVideoView.getStreamType()) {
            mTextStreamType.setText("辅码流");
        } else {
            mTextStreamType.setText("主码流");
        }
    }

    // 添加通道按钮
    private void addChannelBtn(int chl_num) {
        // Builds the channel bar: a "通道:" label, the multi-channel preview button (id 1101), then
        // one 40 dp button per channel. Example: chl_num 3 gives ids 1000, 1001 and 1002, labelled
        // "0", "1" and "2".
        int margin = UIFactory.dip2px(ActivityGuideDeviceCamera.this,
                5);
        int btn_padding = UIFactory.dip2px(
                ActivityGuideDeviceCamera.this, 3);
        TextView text = new TextView(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(margin, margin, margin, margin);
        text.setLayoutParams(lp);
        text.setText("通道:");
        text.setTextSize(UIFactory.dip2px(ActivityGuideDeviceCamera.this,
                10));
        text.setTextColor(getResources().getColor(R.color.primary));
        mLayoutChannel.addView(text);
        //预览
        Button btnPreview = new Button(this);
        btnPreview.setId(1101);
        btnPreview.setTextColor(getResources().getColor(R.color.primary));
        btnPreview.setPadding(btn_padding, btn_padding, btn_padding,
                btn_padding);
        btnPreview.setLayoutParams(lp);
        btnPreview.setText("多通道预览");
        btnPreview.setOnClickListener(this);
        mLayoutChannel.addView(btnPreview);
        for (int i = 0; i < chl_num; i++) {
            Button btn = new Button(this);
            btn.setId(1000 + i);
            btn.setTextColor(getResources().getColor(R.color.primary));
            btn.setPadding(btn_padding, btn_padding, btn_padding,
                    btn_padding);
            // Each channel button gets its own 40 × 40 dp params; the label and preview button
            // share the earlier wrap-content params.
            lp = new LinearLayout.LayoutParams(
                    UIFactory.dip2px(ActivityGuideDeviceCamera.this, 40),
                    UIFactory.dip2px(ActivityGuideDeviceCamera.this, 40));
            lp.setMargins(margin, margin, margin, margin);
            btn.setLayoutParams(lp);
            btn.setText(String.valueOf(i));
            btn.setOnClickListener(this);
            mLayoutChannel.addView(btn);
        }
    }

    // 停止播放
    private void stopMedia() {
        // The null check matters when onCreate finished early for an unknown device: onPause and
        // onDestroy still run, but the video view was never looked up.
        if (mFunVideoView != null) {
            mFunVideoView.stopPlayback();
            mFunVideoView.stopRecordVideo();
        }
    }

    // 暂停播放
    private void pauseMedia() {
        if (mFunVideoView != null) {
            mFunVideoView.pause();
        }
    }

    // 恢复播放
    private void resumeMedia() {
        if (mFunVideoView != null) {
            mFunVideoView.resume();
        }
    }

    // 切换播放码流
    private void switchMediaStream() {
        // Toggles between main and secondary stream. Playback is restarted because the new stream
        // type takes effect only when the device is opened again.
        if (mFunVideoView != null) {
            if (FunStreamType.STREAM_MAIN == mFunVideoView.getStreamType()) {
                mFunVideoView.setStreamType(FunStreamType.STREAM_SECONDARY);
            } else {
                mFunVideoView.setStreamType(FunStreamType.STREAM_MAIN);
            }
            mFunVideoView.stopPlayback();
            playRealMedia();
        }
    }

    private void startPictureList() {
    }

    private void startRecordList() {
    }

    private void startDeviceSetup() {
    }

    /*
     * 设置声音开关图标*/
    private void changeVoice(boolean isMusic) {
        // Icon and stream sound are changed together, so the icon always shows the state last
        // applied to the video view.
        if (mFunVideoView != null) {
            if (isMusic) {
                vVoiceNum.setImageResource(R.drawable.monitor_volume_logo);
            } else {
                vVoiceNum.setImageResource(R.drawable.monitor_mute_logo);
            }
            mFunVideoView.setMediaSound(isMusic);
        }
    }

    // 开始语音对讲
    private void startTalk() {
        // Runs while the intercom panel is held down. It starts the talk thread and turns talk
        // sound off until stopTalk turns it back on when the finger lifts.
        if (mTalkManager == null || mHandler == null || mFunVideoView == null) {
            return;
        }
        mTalkManager.onStartThread();
        mTalkManager.setTalkSound(false);
    }

    // 停止语音对讲
    private void stopTalk(int delaytime) {
        if (mTalkManager == null || mHandler == null || mFunVideoView == null) {
            return;
        }
        mTalkManager.onStopThread();
        mTalkManager.setTalkSound(true);

    }

    // 开启语音通道
    private void OpenVoiceChannel() {
        // Acts only when the talk switch is visible. It slides the intercom panel up from 100 dp,
        // mutes the live stream and opens a talk session; CloseVoiceChannel later ends the session
        // and restores sound.
        if (mBtnVoice.getVisibility() == View.VISIBLE) {
            TranslateAnimation ani = new TranslateAnimation(0, 0,
                    UIFactory.dip2px(ActivityGuideDeviceCamera.this,
                            100), 0);
            ani.setDuration(200);
            mBtnVoiceTalk.setAnimation(ani);
            mBtnVoiceTalk.setVisibility(View.VISIBLE);
            mFunVideoView.setMediaSound(false);
            mTalkManager.onStartTalk();
            mTalkManager.setTalkSound(true);
        }
    }

    // 关闭语音通道
    private void CloseVoiceChannel(int delaytime) {
        // Acts only when the panel is visible, so calling it again (as onPause does) neither ends
        // the talk twice nor posts a second restore. The restore comes after delaytime ms: 500
        // from the quit button, 0 from onPause.
        if (mBtnVoiceTalk.getVisibility() == View.VISIBLE) {
            TranslateAnimation ani = new TranslateAnimation(0, 0, 0,
                    UIFactory.dip2px(ActivityGuideDeviceCamera.this,
                            100));
            ani.setDuration(200);
            mBtnVoiceTalk.setAnimation(ani);
            mBtnVoiceTalk.setVisibility(View.GONE);
            mTalkManager.onStopTalk();
            mHandler.sendEmptyMessageDelayed(MESSAGE_OPEN_VOICE, delaytime);
        }
    }

    /**
     * Toggles both control bars on each finger-up and returns false, leaving the event to the
     * view.
     */
    private class OnVideoViewTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            System.out.println("TTT-->>> event = " + event.getAction());
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    if (mVideoControlLayout.getVisibility() == View.VISIBLE) {
                        hideVideoControlBar();
                    } else {
                        showVideoControlBar();
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    }

    /**
     * 触摸屏幕监听
     */
    private class OnCameraViewTouchListener implements View.OnTouchListener {
        /**
         * Tracks one gesture from DOWN to UP. On UP a vertical move under 25 px counts as a tap
         * and toggles the bars; a move past 25 px on an axis becomes a PTZ command.
         */
        @Override
        public boolean onTouch(View view, MotionEvent event) {


            Log.i("coooool", "11111");
            int nPTZCommand = -1;
            boolean bStop = false;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    //记录按下的点的坐标
                    mPosX = event.getX();
                    mPosY = event.getY();
                    mCurPosX = mPosX;
                    mCurPosY = mPosY;
                    break;
                case MotionEvent.ACTION_MOVE:
                    //处理拖动事件
                    mCurPosX = event.getX();
                    mCurPosY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    //单击事件
                    if (Math.abs(mCurPosY - mPosY) < 25) {
                        if (mVideoControlLayout.getVisibility() == View.VISIBLE) {
                            hideVideoControlBar();
                        } else {
                            showVideoControlBar();
                        }
                    }
                    //处理上下拖动事件
                    if (mCurPosY - mPosY > 0
                            && (Math.abs(mCurPosY - mPosY) > 25)) {
                        nPTZCommand = 1;
                    } else if (mCurPosY - mPosY < 0
                            && (Math.abs(mCurPosY - mPosY) > 25)) {
                        nPTZCommand = 0;
                    }
                    //实现左右移动
                    if (mCurPosX - mPosX > 0
                            && (Math.abs(mCurPosX - mPosX) > 25)) {
                        nPTZCommand = 2;
                    } else if (mCurPosX - mPosX < 0
                            && (Math.abs(mCurPosX - mPosX) > 25)) {
                        nPTZCommand = 3;
                    }
                    // When neither axis passes 25, no PTZ command is sent.
                    if (nPTZCommand == -1) {
                        break;
                    }
                    // Copied into a final local because the anonymous Consumer below can only
                    // capture an effectively final variable.
                    final int finalNPTZCommand = nPTZCommand;
                    // Starts the move now (stop false). The RxJava timer then sends the same
                    // command with stop true after 1000 ms on the main thread, so every swipe
                    // moves the camera for about one second.
                    onContrlPTZ1(nPTZCommand, bStop);
                    //使用Rxjava,1秒后停止
                    Observable.timer(1000, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            onContrlPTZ1(finalNPTZCommand, true);
                        }
                    });

                    break;
                default:
                    break;
            }
            return false;
        }
    }


    /**
     * 语音对讲
     */
    private View.OnTouchListener mIntercomTouchLs = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            try {
                // KeyEvent.ACTION_DOWN and ACTION_UP have the same values (0 and 1) as
                // MotionEvent's, so these tests match finger down and up. Any exception is printed
                // and swallowed, and the touch is never consumed.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    startTalk();
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    stopTalk(500);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    };

    /**
     * 云台向上，手指移出按钮范围时停止
     */
    private View.OnTouchListener onPtz_up = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Command 0 scheme, shared by the down, left and right listeners with their own
            // numbers. DOWN sends start, UP sends stop, MOVE sends stop once |x| exceeds the view
            // width or |y| its height. Any other action, such as cancel, sends -1 with stop true.
            int nPTZCommand = 0;
            boolean bStop = true;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Log.i("test", "onPtz_up -- KeyEvent.ACTION_DOWN");
                    bStop = false;
                    break;
                case MotionEvent.ACTION_UP:
                    Log.i("test", "onPtz_up -- KeyEvent.ACTION_UP");
                    break;
                case MotionEvent.ACTION_MOVE:
                    bStop = Math.abs(event.getX()) > v.getWidth()
                            || Math.abs(event.getY()) > v.getHeight();
                    break;
                default:
                    nPTZCommand = -1;
                    break;
            }
            onContrlPTZ1(nPTZCommand, bStop);
            return false;
        }
    };

    /**
     * 云台向下，手指移出按钮范围时停止
     */
    private View.OnTouchListener onPtz_down = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Same scheme with command 1, except that finger-up also sends an explicit stop before
            // the shared call at the end.
            int nPTZCommand = 1;
            boolean bStop = true;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    bStop = false;
                    break;
                case MotionEvent.ACTION_UP:
                    onContrlPTZ1(1, true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    bStop = Math.abs(event.getX()) > v.getWidth()
                            || Math.abs(event.getY()) > v.getHeight();
                    break;
                default:
                    nPTZCommand = -1;
                    break;
            }
            onContrlPTZ1(nPTZCommand, bStop);
            return false;
        }
    };

    /**
     * 云台向左，手指移出按钮范围时停止
     */
    private View.OnTouchListener onPtz_left = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Same scheme with command 2.
            int nPTZCommand = 2;
            boolean bStop = true;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    bStop = false;
                    break;
                case MotionEvent.ACTION_UP:
                    break;
                case MotionEvent.ACTION_MOVE:
                    bStop = Math.abs(event.getX()) > v.getWidth()
                            || Math.abs(event.getY()) > v.getHeight();
                    break;
                default:
                    nPTZCommand = -1;
                    break;
            }
            onContrlPTZ1(nPTZCommand, bStop);
            return false;
        }
    };

    /**
     * 云台向右，手指移出按钮范围时停止
     */
    private View.OnTouchListener onPtz_right = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Same scheme with command 3.
            int nPTZCommand = 3;
            boolean bStop = true;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    bStop = false;
                    break;
                case MotionEvent.ACTION_UP:
                    break;
                case MotionEvent.ACTION_MOVE:
                    bStop = Math.abs(event.getX()) > v.getWidth()
                            || Math.abs(event.getY()) > v.getHeight();
                    break;
                default:
                    nPTZCommand = -1;
                    break;
            }
            onContrlPTZ1(nPTZCommand, bStop);
            return false;
        }
    };


    /*
     * 保存初始密码
     * */
    public void onDeviceSaveNativePws() {
        // The password is always stored for the device serial. It is also set as the SDK's local
        // password for user "admin", but only when FunSupport's save-native-password setting is
        // on.
        FunDevicePassword.getInstance().saveDevicePassword(mFunDevice.getDevSn(), NativeLoginPsw);
        if (FunSupport.getInstance().getSaveNativePassword()) {
            FunSDK.DevSetLocalPwd(mFunDevice.getDevSn(), "admin", NativeLoginPsw);
        }
    }

    @Override
    public void onDeviceLoginSuccess(FunDevice funDevice) {
        System.out.println("TTT---->>>> loginsuccess");
        // The listener is registered globally, so results for other devices are filtered out by
        // comparing ids.
        if (mFunDevice != null && funDevice != null
                && mFunDevice.getId() == funDevice.getId()) {
            requestSystemInfo();
        }
    }

    @Override
    public void onDeviceLoginFailed(FunDevice funDevice, Integer errCode) {
        // The wait dialog is closed and the SDK error text shown for every failure; only code
        // -11301 also opens the password dialog.
        hideWaitDialog();
        showToast(FunError.getErrorStr(errCode));
        // 密码错误弹出修改密码对话框
        if (errCode == -11301) { // 密码错误
            showInputPasswordDialog();
        }
    }

    @Override
    public void onDeviceGetConfigSuccess(FunDevice funDevice, String configName, int nSeq) {
        // 系统信息
        if ("SystemInfo".equals(configName)) {
            // Ignores SystemInfo for any other device, and any reply after the first full one.
            if (mFunDevice == null || funDevice == null
                    || mFunDevice.getId() != funDevice.getId()) {
                return;
            }
            if (!isGetSysFirst) {
                return;
            }
            // 通道名称为空，代表还未请求
            if (funDevice.channel == null) {
                FunSupport.getInstance().requestGetDevChnName(funDevice);
                requestSystemInfo();
                return;
            }
            // 开始播放
            int channel_num = funDevice.channel.nChnCount;
            // Only multi-channel devices get channel buttons; a single-channel device keeps
            // mChannelCount at 0 and plays CurrChannel.
            if (channel_num > 1) {
                mChannelCount = channel_num;
                addChannelBtn(channel_num);
            }
            hideWaitDialog();
            // From here on, onResume and onActivityResult may restart playback, and further
            // SystemInfo replies are ignored.
            mCanToPlay = true;
            isGetSysFirst = false;
            // Toasts the connection type label from getType, which is empty for unlisted codes.
            showToast(getType(funDevice.getNetConnectType()));
            playRealMedia();
            // 是否支持云台
            if (mFunDevice.isSupportPTZ()) {
                requestPTZPreset();
            }

        } else if ("OPPTZControl".equals(configName)) {
            Toast.makeText(getApplicationContext(), "预设点操作成功", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDeviceGetConfigFailed(FunDevice funDevice, Integer errCode) {
        // Handles failures from any device and any config. Code -11406 marks the preset config
        // invalid on the device that failed.
        showToast(FunError.getErrorStr(errCode));
        // 不支持预置点配置项
        if (errCode == -11406) {
            funDevice.invalidConfig("Uart.PTZPreset");
        }
    }

    @Override
    public void onDeviceSetConfigFailed(FunDevice funDevice, String configName,
                                        Integer errCode) {
        if ("OPPTZControl".equals(configName)) {
            Toast.makeText(getApplicationContext(), "预设点操作失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDeviceChangeInfoFailed(FunDevice funDevice, Integer errCode) {

    }

    @Override
    public void onDeviceChangeInfoSuccess(FunDevice funDevice) {

    }

    @Override
    public void onDeviceFileListChanged(FunDevice funDevice) {

    }

    @Override
    public void onDeviceFileListChanged(FunDevice funDevice, H264_DVR_FILE_DATA[] datas) {

    }

    @Override
    public void onDeviceFileListGetFailed(FunDevice funDevice) {

    }

    @Override
    public void onDeviceOptionSuccess(FunDevice funDevice, String option) {

    }

    @Override
    public void onDeviceOptionFailed(FunDevice funDevice, String option, Integer errCode) {

    }

    @Override
    public void onDeviceSetConfigSuccess(FunDevice funDevice, String configName) {

    }

    @Override
    public void onPrepared(MediaPlayer mp) {

    }

    /**
     * 控制云台
     *
     * @param nPTZCommand 转动方向索引
     * @param stop        移动开始为 false，移动结束为 true
     */
    private void onContrlPTZ1(int nPTZCommand, boolean stop) {
        // Every PTZ command goes to mFunDevice on its current channel, whichever listener sent it.
        // stop false starts the motion and true ends it.
        FunSupport.getInstance().requestDevicePTZControl(mFunDevice, nPTZCommand, stop, mFunDevice.CurrChannel);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Every playback error is toasted. Only the two codes below switch to the secondary stream
        // and replay; a replay that fails again comes back through here.
        showToast("视频播放失败 : "
                + FunError.getErrorStr(extra));
        // 出错时改用辅码流重新播放
        if (-210009 == extra || -210008 == extra) {

            if (mFunVideoView != null) {
                mFunVideoView.setStreamType(FunStreamType.STREAM_SECONDARY);
                playRealMedia();
            }
        }
        // Returning true tells the player the error was handled, so no completion callback
        // follows.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // The status text is shown while the stream buffers and hidden when buffering ends; other
        // info codes are ignored.
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) { // 处理缓冲事件
            mTextVideoStat.setText("正在缓冲...");
            mTextVideoStat.setVisibility(View.VISIBLE);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            mTextVideoStat.setVisibility(View.GONE);
        }
        return true;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is taken as the channel index for every request code. Example: a result of 2
        // selects channel 2, which then plays if setup has finished.
        mFunDevice.CurrChannel = resultCode;
        System.out.println("TTTT----" + mFunDevice.CurrChannel);
        if (mCanToPlay) {
            playRealMedia();
        }

    }

    private void startDevicesPreview() {
    }

    /**
     * 获取网络类型和连接方式
     */
    private String getType(int dType) {
        // Maps the device's network connect type to a label for the toast: 0 P2P, 1 Forward, 2 IP,
        // 5 RPS. Any other value gives an empty string.
        switch (dType) {
            case 0:
                return "P2P";        // P2P连接
            case 1:
                return "Forward";    // 转发连接
            case 5:
                return "RPS";        // RPS转发连接
            case 2:
                return "IP";        // IP连接
            default:
                return "";
        }
    }

    private void showInputPasswordDialog() {
    }
}
