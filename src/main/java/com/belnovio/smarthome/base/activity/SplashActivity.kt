/*
 * Shows a splash layout with a fading logo. On each resume it schedules a one-second timer that
 * starts MainActivity and finishes the splash screen. launchToken lets only the timer from the
 * latest resume act, and a pause makes any pending timer stale. When the activity is not the task
 * root, it finishes at once. scaleImage scales a drawable to screen width, then crops it
 * vertically to a view's measured height and sets the result as that view's background.
 */
package com.belnovio.smarthome.base.activity

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AnimationUtils
import android.widget.ImageView
import cn.talrarix.sourdough.rx.SimpleObserver
import com.belnovio.smarthome.MainActivity
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.start
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class SplashActivity : AnvilActivity() {

    /**
     * Volatile because the timer callback reads the token on an io thread while the UI thread
     * increments it. Resume sets 1 and pause sets 2, so that timer sees 1≠2 and does nothing.
     */
    @Volatile
    private var launchToken = 0

    companion object {

        fun start(context: Context) {

            SplashActivity::class.start(context)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When this activity is not the root of its task, it closes without showing the splash.
        if (!isTaskRoot) {
            finish()
            return
        }

        // Replaces the RenderableView that AnvilActivity.onCreate installed, which is why view()
        // is empty.
        setContentView(R.layout.activity_splash)

        findViewById<ImageView>(R.id.vLogo).startAnimation(AnimationUtils.loadAnimation(this,R.anim.fade_in))
    }

    override fun onResume() {
        super.onResume()
        // Every resume schedules navigation one second later; only the latest one still current proceeds.
        val token = ++launchToken
        Observable.timer(1000, TimeUnit.MILLISECONDS, Schedulers.io())
            .subscribe(SimpleObserver.with {

                // This runs on an io scheduler thread, and it launches only if no later resume or
                // pause has changed the token.
                if (token == launchToken) {
                    MainActivity::class.start(this)
                    finish()
                }
            })
    }

    override fun onPause() {
        // Incrementing here makes the token held by any pending timer stale, so backgrounding the
        // splash cancels navigation.
        launchToken++
        super.onPause()
    }

    override fun view() { }

    /**
     * Scale image.
     *
     * @param activity        the activity
     * @param view            the view
     * @param drawableResId   the drawable res id
     */
    fun scaleImage(activity: Activity, view: View, drawableResId: Int) {
        //按屏幕宽度对Bitmap进行等比缩放,再按View的高度居中截取
        val point = Point()
        val windowManager = activity.window.windowManager
        windowManager.defaultDisplay.getSize(point)

        // decodeResource returns null when the resource cannot be decoded, and then the view is
        // left unchanged.
        val srcBitmap = BitmapFactory.decodeResource(activity.resources, drawableResId)

        if (srcBitmap != null) {
            val w = point.x  //图片的宽取屏幕宽度
            // With a 1000×2000 bitmap on a 1080-wide screen, h = round(2000 × 1080 / 1000) = 2160.
            val h = Math.round(srcBitmap.height * point.x * 1.0f / srcBitmap.width)   //根据屏幕大小计算出图片的高度,保证能成比例的放大/缩小
            val scaledBitmap = Bitmap.createScaledBitmap(srcBitmap, w, h, false)

            view.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    // After the first pass recycles scaledBitmap, later pre-draw passes skip the
                    // work, because the listener is never removed.
                    if (scaledBitmap.isRecycled) {
                        return true
                    }
                    val viewHeight = view.measuredHeight  //获取View的高度
                    // With a scaled height of 2160 and a view height of 1920, marginTop = 120 and
                    // the crop keeps 1920 rows. If the view is taller, marginTop is 0 and the
                    // whole bitmap is kept.
                    val marginTop = Math.max(scaledBitmap.height - viewHeight, 0) / 2    //计算上下偏移,保证截取后的图片居中
                    val result = Bitmap.createBitmap(scaledBitmap, 0, marginTop, scaledBitmap.width, scaledBitmap.height - marginTop * 2)  //截取

                    // When the crop covers the whole bitmap, createBitmap can return the source
                    // itself, which must then not be recycled.
                    if (result != scaledBitmap) {
                        //如果没返回同一个对象,释放无用Bitmap的资源
                        scaledBitmap.recycle()
                        System.gc()
                    }

                    view.background = BitmapDrawable(resources, result)  //填充View的背景
                    return true
                }
            })
        }
    }
}
