/*
 * Lets the user get a profile photo from either the camera or the image gallery, and passes the
 * resulting file path to whoever subscribes. The camera button goes through simple, whose crop
 * listener pushes the cropped path into cameraObservableEmitter. The gallery button opens a
 * single-choice, cropping gallery, and a global checked listener pushes the crop result into
 * photoObservableEmitter. Activity results must be forwarded to simple, and the global listener is
 * cleared again in onDestroy.
 */
package com.belnovio.smarthome.module.user.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View

import cn.finalteam.rxgalleryfinal.RxGalleryFinal
import cn.finalteam.rxgalleryfinal.imageloader.ImageLoaderType
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageRadioResultEvent
import cn.finalteam.rxgalleryfinal.ui.RxGalleryListener
import cn.finalteam.rxgalleryfinal.ui.base.IRadioImageCheckedListener
import cn.finalteam.rxgalleryfinal.utils.Logger
import cn.talrarix.sourdough.etc.ALog

import com.yalantis.ucrop.model.AspectRatio
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.context.BaseFragment
import com.belnovio.smarthome.base.rxgallery.SimpleRxGalleryFinal
import com.belnovio.smarthome.base.view.VerticalImgTextView

import io.reactivex.Observable
import io.reactivex.ObservableEmitter

/**
 * <p>
 * Description: 头像选择
 * </p>
 */
class PhotoChooseFragment: BaseFragment(){

    private val simple = SimpleRxGalleryFinal.get().init(object :
        SimpleRxGalleryFinal.RxGalleryFinalCropListener {

        override fun getSimpleActivity(): Activity {
            // Throws if the fragment is not attached to an activity when simple asks for it.
            return activity!!
        }

        override fun onCropSuccess(uri: Uri?) {
            // A null uri or a null path is only logged, and nothing is emitted.
            if (uri == null || uri.path == null) {
                ALog.e("RxGalleryFinal ====> uri为null")
            } else {
                // Emits only if something has subscribed to cemeraClickListener; otherwise the
                // path is dropped.
                cameraObservableEmitter?.onNext(uri.path!!)
            }
        }

        override fun onCropCancel() {

        }

        override fun onCropError(errorMessage: String) {
            ALog.e("RxGalleryFinal ====> $errorMessage")
        }
    })

    override fun getLayoutResource(): Int = R.layout.fragment_user_photo_choose

    var cameraObservableEmitter: ObservableEmitter<String>? = null
    /**
     * The create block runs on each subscription and keeps only the latest emitter, so a newer
     * subscriber replaces an older one, and values flow only after subscribing.
     */
    fun cemeraClickListener(): Observable<String> {
        return Observable.create {
            cameraObservableEmitter = it
        }
    }

    var photoObservableEmitter: ObservableEmitter<String>? = null
    fun photoClickListener(): Observable<String>{
        return Observable.create {
            photoObservableEmitter = it
        }
    }

    override fun onCreateView(v: View) {
        super.onCreateView(v)
        v.apply {
            findViewById<VerticalImgTextView>(R.id.vCamera).setOnClickListener { //相机
                simple.openCamera()
            }
            findViewById<VerticalImgTextView>(R.id.vPhoto).setOnClickListener { //图库
                selectDrawable()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards every result to simple so that the camera and crop steps it started can finish.
        simple.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        // Drops the global listener set in selectDrawable so the singleton no longer holds this
        // fragment.
        RxGalleryListener.getInstance().setRadioImageCheckedListener(null)
        super.onDestroy()
    }


    /**
     * 从图库选取照片
     */
    private fun selectDrawable(){
        RxGalleryFinal
            .with(activity!!)
            .imageLoader(ImageLoaderType.GLIDE)
            .image()
            .radio()
            .cropAspectRatioOptions(0, AspectRatio("3:3", 3f, 3f))
            .crop()
            .subscribe(object : RxBusResultDisposable<ImageRadioResultEvent>() {
                override fun onEvent(imageRadioResultEvent: ImageRadioResultEvent){
                }
            })
            .openGallery()

        // Registered on a singleton after the gallery opens; the path reaching subscribers of
        // photoClickListener comes from this callback as t.toString(), not from onEvent above.
        RxGalleryListener.getInstance().setRadioImageCheckedListener(object : IRadioImageCheckedListener {
            override fun cropAfter(t: Any) {
                Logger.i("裁剪完成")
                photoObservableEmitter?.onNext(t.toString())
            }

            override fun isActivityFinish(): Boolean {
                Logger.i("返回false不关闭，返回true则为关闭")
                return true
            }
        })
    }

}
