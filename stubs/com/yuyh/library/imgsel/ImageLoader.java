// Stand-in for the ImageSelector library (com.yuyh.library.imgsel), which no registry serves: written from this app's callers.
package com.yuyh.library.imgsel;

import android.content.Context;
import android.widget.ImageView;

import java.io.Serializable;

/** Loads a picture into an ImageView (kept in the config; the stand-in's picker is the system one). */
public interface ImageLoader extends Serializable {
    void displayImage(Context context, String path, ImageView imageView);
}
