package com.belnovio.smarthome.base.rxgallery

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.provider.MediaStore
import androidx.core.content.FileProvider
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import rx_activity_result2.RxActivityResult
import java.io.File
import java.io.FileOutputStream

/**
 * 拍照并裁剪：系统相机拍照，照片按 1:1 居中裁剪，结果交给 RxGalleryFinalCropListener。
 * The camera's answer comes back through RxActivityResult, so the screen need not pass its
 * onActivityResult on; onActivityResult here takes it either way.
 */
class SimpleRxGalleryFinal private constructor() {

    interface RxGalleryFinalCropListener {
        fun getSimpleActivity(): Activity

        /**
         * 裁剪成功，uri 为裁剪后图片文件
         */
        fun onCropSuccess(uri: Uri?)

        fun onCropCancel()

        fun onCropError(errorMessage: String)
    }

    private var listener: RxGalleryFinalCropListener? = null

    /**
     * The file the camera writes the photo being taken to.
     */
    private var photoFile: File? = null

    fun init(listener: RxGalleryFinalCropListener): SimpleRxGalleryFinal {
        this.listener = listener
        return this
    }

    fun openCamera() {
        val activity = listener?.getSimpleActivity() ?: return
        val file = File(dir(activity), "camera_${System.currentTimeMillis()}.jpg")
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, "${activity.packageName}.fileprovider", file))
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        if (intent.resolveActivity(activity.packageManager) == null) {
            listener?.onCropError("没有可用的相机")
            return
        }
        photoFile = file
        RxActivityResult.on(activity).startIntent(intent).subscribe {
            onActivityResult(TAKE_PHOTO_REQUEST_CODE, it.resultCode(), it.data())
        }
    }

    /**
     * Crops the photo just taken off the main thread; other request codes are not this helper's.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != TAKE_PHOTO_REQUEST_CODE) return
        val file = photoFile ?: return
        photoFile = null
        if (resultCode != Activity.RESULT_OK || file.length() == 0L) {
            listener?.onCropCancel()
            return
        }
        Observable.fromCallable { cropSquare(file) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ listener?.onCropSuccess(Uri.fromFile(it)) },
                { listener?.onCropError(it.message ?: "裁剪失败") })
    }

    companion object {
        const val TAKE_PHOTO_REQUEST_CODE = 1001

        /**
         * A new helper each time: it keeps the listener, and with it the screen.
         */
        @JvmStatic
        fun get() = SimpleRxGalleryFinal()

        private fun dir(context: Context) = File(context.cacheDir, "rxgallery").apply { mkdirs() }

        /**
         * The largest centred square of the photo, turned upright and at most about 1024 px a side,
         * saved as a JPEG beside it.
         */
        private fun cropSquare(source: File): File {
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(source.absolutePath, bounds)
            var sample = 1
            while (minOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= 1024) sample *= 2
            val bitmap = BitmapFactory.decodeFile(source.absolutePath, BitmapFactory.Options().apply { inSampleSize = sample })
                ?: throw IllegalArgumentException("照片无法读取")
            val side = minOf(bitmap.width, bitmap.height)
            val matrix = Matrix().apply { postRotate(rotationOf(source)) }
            val cropped = Bitmap.createBitmap(bitmap, (bitmap.width - side) / 2, (bitmap.height - side) / 2, side, side, matrix, true)
            val out = File(source.parentFile, "crop_${source.name}")
            FileOutputStream(out).use { cropped.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            return out
        }

        private fun rotationOf(photo: File): Float =
            when (ExifInterface(photo.absolutePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90f
                ExifInterface.ORIENTATION_ROTATE_180 -> 180f
                ExifInterface.ORIENTATION_ROTATE_270 -> 270f
                else -> 0f
            }
    }
}
