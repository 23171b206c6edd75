// Stand-in for the ImageSelector library (com.yuyh.library.imgsel), which no registry serves: written from this app's callers.
package com.yuyh.library.imgsel.common;

import com.yuyh.library.imgsel.ImgSelConfig;

public class Constant {
    /** The config {@link com.yuyh.library.imgsel.ImgSelActivity} uses; set before starting it. */
    public static ImgSelConfig config;
}
