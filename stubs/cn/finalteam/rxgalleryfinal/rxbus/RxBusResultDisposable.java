// Stand-in for the RxGalleryFinal library (cn.finalteam.rxgalleryfinal), which no registry serves: written from this app's callers.
package cn.finalteam.rxgalleryfinal.rxbus;

/** Receives the gallery result; subclasses implement onEvent. */
public abstract class RxBusResultDisposable<T> {
    protected abstract void onEvent(T t) throws Exception;

    /** Called by the stand-in's picker activity with the result. */
    public final void deliver(T t) {
        try {
            onEvent(t);
        } catch (Exception e) {
            android.util.Log.e("RxGalleryFinal", "onEvent failed", e);
        }
    }
}
