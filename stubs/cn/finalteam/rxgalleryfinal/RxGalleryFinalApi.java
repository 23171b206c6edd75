// Stand-in for the RxGalleryFinal library (cn.finalteam.rxgalleryfinal), which no registry serves: written from this app's callers.
package cn.finalteam.rxgalleryfinal;

import android.app.Activity;

import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageRadioResultEvent;

public class RxGalleryFinalApi {
    private RxGalleryFinalApi() {
    }

    /**
     * Picks one image (no crop) and hands it to the subscriber.
     * The boolean the app passes is accepted but does not change anything here.
     */
    public static RxGalleryFinalApi openRadioSelectImage(Activity activity,
                                                         RxBusResultDisposable<ImageRadioResultEvent> disposable,
                                                         boolean flag) {
        RxGalleryFinal.with(activity).image().radio().subscribe(disposable).openGallery();
        return new RxGalleryFinalApi();
    }
}
