// Stand-in for the RxGalleryFinal library (cn.finalteam.rxgalleryfinal), which no registry serves: written from this app's callers.
package cn.finalteam.rxgalleryfinal.rxbus.event;

import cn.finalteam.rxgalleryfinal.bean.ImageCropBean;

/** Result of a single-image pick. */
public class ImageRadioResultEvent {
    private final ImageCropBean result;

    public ImageRadioResultEvent(ImageCropBean result) {
        this.result = result;
    }

    public ImageCropBean getResult() {
        return result;
    }
}
