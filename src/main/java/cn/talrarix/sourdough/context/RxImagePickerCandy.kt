/*
 * Opens the image selector for a result, with Glide loading its images, and turns the returned
 * Intent into a list of picked paths.
 */
package cn.talrarix.sourdough.context

import android.app.Activity
import com.yuyh.library.imgsel.ImageLoader
import com.yuyh.library.imgsel.ImgSelActivity
import com.yuyh.library.imgsel.ImgSelConfig
import com.yuyh.library.imgsel.common.Constant
import io.reactivex.Observable
import io.reactivex.Observer
import java.util.ArrayList
import rx_activity_result2.Result

fun <A : Activity> A.startImagePickerActivity(
    builder: ImgSelConfig.Builder.() -> Unit = {}
): Observable<Result<A>> {
    // The defaults set single selection and a crop size; the caller's builder is applied last, so
    // it can override them.
    val configBuilder = ImgSelConfig.Builder(this, ImageLoader { context, path, imageView ->
        context.glide.load(path).into(imageView)
    }).title("请选择图片")
        .cropSize(0, 0, 128, 128)
        .multiSelect(false)
        .apply(builder)
    // The config is stored in the static Constant.config, which all callers share, before the
    // launch.
    Constant.config = configBuilder.build()
    return ImgSelActivity::class.startForResult(this)
}

fun <A : Activity> ActivityResultObserver.withImagePathList(func: (A, ArrayList<String>) -> Unit): Observer<Result<A>> {
    return ActivityResultObserver.with { activity: A, intent ->
        val pathList: ArrayList<String>? = intent.getStringArrayListExtra("result")
        // If there is no "result" list, func is skipped silently.
        if (pathList != null) {
            func(activity, pathList)
        }
    }
}
