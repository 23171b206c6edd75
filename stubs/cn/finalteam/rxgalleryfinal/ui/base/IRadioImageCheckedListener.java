// Stand-in for the RxGalleryFinal library (cn.finalteam.rxgalleryfinal), which no registry serves: written from this app's callers.
package cn.finalteam.rxgalleryfinal.ui.base;

/** Told about the cropped image (a java.io.File; toString() is its path). */
public interface IRadioImageCheckedListener {
    void cropAfter(Object t);

    boolean isActivityFinish();
}
