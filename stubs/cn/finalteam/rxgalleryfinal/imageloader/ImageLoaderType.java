// Stand-in for the RxGalleryFinal library (cn.finalteam.rxgalleryfinal), which no registry serves: written from this app's callers.
package cn.finalteam.rxgalleryfinal.imageloader;

/** Image loader choice; the stand-in uses the system picker, so it is only recorded. */
public enum ImageLoaderType {
    GLIDE
}
