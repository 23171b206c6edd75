/*
 * Gives screens shared UI helpers: lazily built waiting, diagnose and OTA update dialogs, and a
 * single reusable toast. It also implements RxLifecycle's LifecycleProvider by pushing each
 * activity callback into a BehaviorSubject. Streams composed with bindUntilEvent or
 * bindToLifecycle complete when the matching event arrives, and the wait dialog's auto-hide timer
 * relies on this to stop at DESTROY. CREATE, START and RESUME are emitted after super. PAUSE, STOP
 * and DESTROY are emitted before super, so bound streams end while the activity is still intact.
 */
package com.belnovio.smarthome.base.activity

import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import com.trello.rxlifecycle3.LifecycleProvider
import com.trello.rxlifecycle3.LifecycleTransformer
import com.trello.rxlifecycle3.RxLifecycle
import com.trello.rxlifecycle3.android.ActivityEvent
import com.trello.rxlifecycle3.android.RxLifecycleAndroid
import com.belnovio.smarthome.base.dialog.DiagnoseDialog
import com.belnovio.smarthome.base.dialog.DialogWaitting
import com.belnovio.smarthome.base.dialog.OtaUpdateDialog
import com.belnovio.smarthome.bean.device.DeviceOtaBean
import com.belnovio.smarthome.socketapi.cmd.mode.base.DiagnoseUp
import com.belnovio.smarthome.wifisocket.bean.WifiDiagnosisResult
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit

abstract class NotLoginBaseActivity : AppCompatActivity(), LifecycleProvider<ActivityEvent> {
    /**
     * BehaviorSubject replays the latest event to new subscribers, so a stream bound late still
     * learns the current lifecycle state.
     */
    private val lifecycleSubject = BehaviorSubject.create<ActivityEvent>()
    private val mWaitDialog: DialogWaitting by lazy {
        DialogWaitting(this)
    }

    private val mDiagnoseDialog: DiagnoseDialog by lazy {
        DiagnoseDialog(this)
    }

    private val updateDialog: OtaUpdateDialog by lazy {
        OtaUpdateDialog(this)
    }


    /**
     * Keeps the last toast so a new one replaces it instead of queuing behind it.
     */
    private var mToast: Toast? = null


    fun isShowWaitDialog() = mWaitDialog.isShowing


    /**
     * Each call starts its own five-second timer. If it is called at 0 s and again at 3 s, the
     * first timer hides the dialog at 5 s.
     */
    fun showWaitDialog() {
        if (!isFinishing) {
            mWaitDialog.show()

            dismissDialog()
        }
    }

    /**
     * Unlike the no-argument overload, this one neither checks isFinishing nor starts the
     * auto-hide timer; the String overload behaves the same way.
     */
    fun showWaitDialog(@StringRes resid: Int) {

        mWaitDialog.show(resid)
    }

    fun showDiagnoseDialog(resid: Int) {
        mDiagnoseDialog.show(resid)
    }

    fun showEndDiagnoseDialog(type: String, resut: DiagnoseUp, state: Boolean) {
        mDiagnoseDialog.showEnd(type, resut, state)
    }

    fun showEndDiagnoseDialog(resut: WifiDiagnosisResult, state: Boolean) {
        mDiagnoseDialog.showEnd(resut, state)
    }

    fun showEndDiagnoseDialogError() {
        mDiagnoseDialog.showEndError()
    }

    /**
     * Dismisses only when showing, so repeated calls do nothing.
     */
    fun hideDiagnoseDialog() {
        if (mDiagnoseDialog.isShowing) {
            mDiagnoseDialog.dismiss()
        }
    }

    fun showUpdateDialog(map: java.util.HashMap<String, ArrayList<DeviceOtaBean>>) {
        updateDialog.show(map)
    }

    fun hideUpdateDialog() {
        if (updateDialog.isShowing) {
            updateDialog.dismiss()
        }
    }

    fun showWaitDialog(text: String) {
        mWaitDialog.show(text)
    }

    fun hideWaitDialog() {
        if (mWaitDialog.isShowing) {
            mWaitDialog.dismiss()
        }
    }

    fun showToast(text: String) {
        mToast?.cancel()

        mToast = Toast.makeText(this, text, Toast.LENGTH_SHORT)
        mToast!!.show()
    }


    /**
     * Zero or negative ids are ignored, and any toast already shown stays visible.
     */
    fun showToast(@StringRes resid: Int) {
        if (resid > 0) {
            mToast?.cancel()

            mToast = Toast.makeText(this, resid, Toast.LENGTH_SHORT)
            mToast!!.show()
        }

    }


    override fun lifecycle(): Observable<ActivityEvent> {
        // hide() exposes only the Observable side, so callers cannot push their own events.
        return lifecycleSubject.hide()
    }

    override fun <T : Any?> bindUntilEvent(event: ActivityEvent): LifecycleTransformer<T> {
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event)
    }

    override fun <T : Any?> bindToLifecycle(): LifecycleTransformer<T> {
        // bindActivity ends the stream at the counterpart of the latest event, for example CREATE
        // to DESTROY and RESUME to PAUSE.
        return RxLifecycleAndroid.bindActivity(lifecycleSubject)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleSubject.onNext(ActivityEvent.CREATE)

    }


    override fun onStart() {
        super.onStart()
        lifecycleSubject.onNext(ActivityEvent.START)
    }

    override fun onResume() {
        super.onResume()
        lifecycleSubject.onNext(ActivityEvent.RESUME)
    }

    override fun onPause() {
        lifecycleSubject.onNext(ActivityEvent.PAUSE)
        super.onPause()
    }

    override fun onStop() {
        lifecycleSubject.onNext(ActivityEvent.STOP)
        super.onStop()
    }

    override fun onDestroy() {
        // Emitting DESTROY first ends the auto-hide timer before the dialogs below are torn down.
        lifecycleSubject.onNext(ActivityEvent.DESTROY)

        // Touching the lazy dialogs here creates them even if they were never shown.
        mWaitDialog.cancel()
        hideDiagnoseDialog()
        hideUpdateDialog()

        super.onDestroy()

    }

    // Hides the wait dialog automatically after 5 seconds
    private fun dismissDialog() {

        // The timer ticks on the io scheduler, and observeOn moves the callback to the main
        // thread, where the dialog may be touched.
        Observable.timer(5, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe {

                if (!isFinishing && isShowWaitDialog()) {
                    hideWaitDialog()
                }

            }
    }


    /**
     * Recursively clears the background of every descendant and the drawable of every ImageView,
     * but leaves the root's own background untouched.
     */
    protected fun traverse(root: ViewGroup) {

        for (index in 0 until root.childCount) {
            val view = root.getChildAt(index)
            if (view is ViewGroup) {
                view.background = null
                traverse(view)
            } else {
                view?.background = null
                if (view is ImageView) {
                    view.setImageDrawable(null)
                }

            }

        }
    }
}
