/*
 * Lets the signed-in user change the avatar and display name, open the password screen, or log
 * out, keeping MyUser in step with the screen. Tapping the avatar asks for camera and storage
 * permissions, then adds, shows or hides the photo chooser fragment under vHeadMenu. The
 * fragment's two streams both feed the preview and uploadAvatar, which compresses the image on an
 * IO thread before uploading it and storing the returned picture address in MyUser.pic. Logout
 * clears MyUser, signals MainActivity, wipes all shared preferences and opens the login screen.
 * The return button, the back key and logout all leave through finish.
 */
package com.belnovio.smarthome.module.user.ui

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.widget.ImageView
import android.widget.Toast

import androidx.fragment.app.FragmentTransaction

import cn.talrarix.sourdough.etc.ALog
import cn.talrarix.sourdough.http.HttpObserver

import com.bumptech.glide.Glide
import com.blankj.utilcode.utils.ToastUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import com.belnovio.smarthome.MainActivity
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.base.dialog.openEditTextDialog
import com.belnovio.smarthome.base.view.TitleLayout
import com.belnovio.smarthome.module.login.LoginActivity
import com.belnovio.smarthome.module.login.UpdatePwdActivity
import com.belnovio.smarthome.module.user.MyUser
import com.belnovio.smarthome.module.user.UserService
import com.belnovio.smarthome.socketapi.user.UserApi
import com.belnovio.smarthome.utils.FileSizeUtil

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

import kotlinx.android.synthetic.main.activity_user_modify.*

import top.zibin.luban.Luban

class UserModifyActivity : BaseActivity() {

    /**
     * Created lazily once and reused, so the subscriptions made in onCreate and the add/show/hide
     * toggling all act on the same instance.
     */
    internal val photoChooseFragment: PhotoChooseFragment by lazy { PhotoChooseFragment() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_modify)
        Glide.with(this).load(MyUser.pic)
                .error(R.drawable.icon_default_avatar)
                .into(vHead)
        vName.text = MyUser.name
        vHead.setOnClickListener {
            RxPermissions(this).request(
                    Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE).subscribe { granted ->
                if (granted) {
                    // The first tap adds the chooser; later taps flip it between hidden and shown,
                    // each with the bottom-menu animations.
                    if(photoChooseFragment.isAdded){
                        if(photoChooseFragment.isHidden){
                            getAnimFragmentTransition().show(photoChooseFragment).commit()
                        }else{
                            getAnimFragmentTransition().hide(photoChooseFragment).commit()
                        }
                    }else{
                        getAnimFragmentTransition().add(R.id.vHeadMenu, photoChooseFragment).commit()
                    }

                } else {
                    // If any of the three permissions is refused, the request emits false and only
                    // a toast is shown.
                    ToastUtils.showLongToast(resources.getString(R.string.permission_user_avatar_modify_camera))
                }
            }
        }

        // Subscribed once in onCreate and observed on the main thread, because Glide's into and
        // the start of uploadAvatar touch views and the activity.
        photoChooseFragment.cemeraClickListener()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    Glide.with(this).load(it)
                            .error(R.drawable.icon_default_avatar)
                            .into(vHead)
                    uploadAvatar(it)
                }

        // Unlike the camera stream, no schedulers are set here, so the preview and upload start on
        // whatever thread the fragment emits on.
        photoChooseFragment.photoClickListener().subscribe {
            Glide.with(this).load(it)
                    .error(R.drawable.icon_default_avatar)
                    .into(vHead)
            uploadAvatar(it)
        }

        vModifyName.setOnClickListener {
            openEditTextDialog(this, MyUser.name, "修改名字") {
                // Blank or whitespace-only input gets a toast and sends no request; non-blank
                // input is sent untrimmed.
                if (TextUtils.isEmpty(it.trim())) {
                    Toast.makeText(this, R.string.user_name_null, Toast.LENGTH_SHORT).show()
                    return@openEditTextDialog
                }
                UserApi.modifyInfo(it)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            // The stored name and the label take the server's returned user_name,
                            // not the typed text.
                            MyUser.name = it.user_name
                            vName.text = it.user_name
                        }
            }
        }

        vModifyPwd.setOnClickListener {
            UpdatePwdActivity.start(this)
        }

        vLogout.setOnClickListener {
            MyUser.logout()
            // The emitter is nullable, so the refresh signal is sent only when MainActivity has
            // set it.
            MainActivity.logoutRefreshObservableEmitter?.onNext(true)
            cleanSharedPreference(this)
            LoginActivity.start(this)
            finish()
        }

        val titleLayout = findViewById<TitleLayout>(R.id.userModifyTitle)
        titleLayout.findViewById<ImageView>(R.id.vReturn).setOnClickListener { finish() }
    }

    /**
     * 清空SharedPreference
     */
    private fun cleanSharedPreference(context: Context) {
        // For each .xml file in shared_prefs, the preference name is the file name minus the
        // suffix, e.g. settings.xml gives settings. Its in-memory copy is cleared with a
        // synchronous commit before the files are deleted. If listFiles returns null, nothing is
        // cleared.
        val prefsDir = File(context.applicationInfo.dataDir, "shared_prefs")
        prefsDir.listFiles()?.forEach { file ->
            if (file.name.endsWith(".xml")) {
                context.getSharedPreferences(file.name.removeSuffix(".xml"), Context.MODE_PRIVATE)
                        .edit().clear().commit()
            }
        }
        deleteFilesByDirectory(prefsDir)
    }

    /**
     * Deletes only the direct children; a null, missing or non-directory path does nothing.
     */
    private fun deleteFilesByDirectory(directory: File?) {
        if (directory != null && directory.exists() && directory.isDirectory)
            for (item in directory.listFiles())
                item.delete()
    }


    /**
     * Returns an uncommitted transaction, so each caller must add its own operation and call
     * commit.
     */
    internal fun getAnimFragmentTransition(): FragmentTransaction {
        return supportFragmentManager
            .beginTransaction()
            .setCustomAnimations(R.anim.fragment_bottom_menu_enter, R.anim.fragment_bottom_menu_exit)

    }

    /**
     * 上传头像
     */
    private fun uploadAvatar(uri: String) {
        ALog.i("压缩前的文件大小 " + FileSizeUtil.getAutoFileOrFilesSize(File(uri).absolutePath))
        Flowable.just(uri)
                .observeOn(Schedulers.io())
                .map { Luban.with(this).load(it).ignoreBy(100).get() }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // An empty result list means nothing is uploaded; only the first file is sent.
                    if (it.size > 0) {
                        ALog.i("压缩后的文件大小 " + FileSizeUtil.getAutoFileOrFilesSize(it[0].absolutePath))
                        UserService.uploadFile(MyUser.getUid(), it[0].absolutePath)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(HttpObserver.with {
                                    // MyUser.pic changes only on upload success, although the
                                    // preview was already replaced before the upload started.
                                    MyUser.pic = it.pic
                                    ALog.i("uri===${it.pic}")
                                })
                    }
                }, { ALog.i("Avatar compression failed " + it) })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are forwarded by hand to the chooser fragment.
        photoChooseFragment.onActivityResult(requestCode,resultCode,data)
    }

    override fun finish() {
        // RESULT_OK is set on every finish, whether or not anything was changed.
        setResult(Activity.RESULT_OK)
        super.finish()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key goes through finish so that the result is set; other keys keep the default
        // handling.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
