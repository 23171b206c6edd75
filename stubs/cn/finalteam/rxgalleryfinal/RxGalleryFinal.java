// Stand-in for the RxGalleryFinal library (cn.finalteam.rxgalleryfinal), which no registry serves: written from this app's callers.
package cn.finalteam.rxgalleryfinal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.yalantis.ucrop.model.AspectRatio;

import cn.finalteam.rxgalleryfinal.imageloader.ImageLoaderType;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageRadioResultEvent;
import cn.finalteam.rxgalleryfinal.ui.activity.MediaActivity;

/**
 * Builder for one single-image pick. openGallery() starts {@link MediaActivity}, which lets the user
 * choose a picture with the system picker, copies it to the cache dir and, when crop() was asked,
 * centre-crops it to the chosen aspect ratio and passes the cropped file to
 * RxGalleryListener's cropAfter; the subscriber gets an ImageRadioResultEvent with the original path.
 */
public class RxGalleryFinal {
    private static volatile RxGalleryFinal pending;

    private final Context context;
    private ImageLoaderType imageLoaderType;
    private boolean image;
    private boolean radio;
    private boolean crop;
    private AspectRatio aspectRatio;
    private RxBusResultDisposable<ImageRadioResultEvent> disposable;

    private RxGalleryFinal(Context context) {
        this.context = context;
    }

    public static RxGalleryFinal with(Context context) {
        return new RxGalleryFinal(context);
    }

    public RxGalleryFinal imageLoader(ImageLoaderType type) {
        this.imageLoaderType = type;
        return this;
    }

    public RxGalleryFinal image() {
        this.image = true;
        return this;
    }

    public RxGalleryFinal radio() {
        this.radio = true;
        return this;
    }

    public RxGalleryFinal cropAspectRatioOptions(int defaultIndex, AspectRatio... ratios) {
        if (ratios != null && ratios.length > 0) {
            this.aspectRatio = ratios[Math.max(0, Math.min(defaultIndex, ratios.length - 1))];
        }
        return this;
    }

    public RxGalleryFinal crop() {
        this.crop = true;
        return this;
    }

    public RxGalleryFinal subscribe(RxBusResultDisposable<ImageRadioResultEvent> disposable) {
        this.disposable = disposable;
        return this;
    }

    public void openGallery() {
        pending = this;
        Intent intent = new Intent(context, MediaActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The request the picker activity serves (the last one opened), or null. */
    public static RxGalleryFinal pending() {
        return pending;
    }

    /** Called by the picker activity once the request is answered or cancelled. */
    public static void clearPending(RxGalleryFinal request) {
        if (pending == request) {
            pending = null;
        }
    }

    public boolean isCrop() {
        return crop;
    }

    public AspectRatio getAspectRatio() {
        return aspectRatio;
    }

    public RxBusResultDisposable<ImageRadioResultEvent> getDisposable() {
        return disposable;
    }
}
