// Stand-in for the RxGalleryFinal library (cn.finalteam.rxgalleryfinal), which no registry serves: written from this app's callers.
package cn.finalteam.rxgalleryfinal.ui;

import cn.finalteam.rxgalleryfinal.ui.base.IRadioImageCheckedListener;

/** Shared holder of the crop listener. */
public class RxGalleryListener {
    private static final RxGalleryListener INSTANCE = new RxGalleryListener();

    private volatile IRadioImageCheckedListener radioImageCheckedListener;

    private RxGalleryListener() {
    }

    public static RxGalleryListener getInstance() {
        return INSTANCE;
    }

    public RxGalleryListener setRadioImageCheckedListener(IRadioImageCheckedListener listener) {
        this.radioImageCheckedListener = listener;
        return this;
    }

    public IRadioImageCheckedListener getRadioImageCheckedListener() {
        return radioImageCheckedListener;
    }
}
