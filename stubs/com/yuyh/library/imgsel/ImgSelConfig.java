// Stand-in for the ImageSelector library (com.yuyh.library.imgsel), which no registry serves: written from this app's callers.
package com.yuyh.library.imgsel;

import android.content.Context;

/** Picker settings read by {@link ImgSelActivity} from {@link com.yuyh.library.imgsel.common.Constant#config}. */
public class ImgSelConfig {
    public final ImageLoader loader;
    public final String title;
    public final boolean multiSelect;

    private ImgSelConfig(Builder b) {
        this.loader = b.loader;
        this.title = b.title;
        this.multiSelect = b.multiSelect;
    }

    public static class Builder {
        private final ImageLoader loader;
        private String title;
        private boolean multiSelect = true;

        public Builder(Context context, ImageLoader loader) {
            this.loader = loader;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        /** Accepted for the app's call; the stand-in does not crop (the app never turns cropping on). */
        public Builder cropSize(int aspectX, int aspectY, int outputX, int outputY) {
            return this;
        }

        public Builder multiSelect(boolean multiSelect) {
            this.multiSelect = multiSelect;
            return this;
        }

        public ImgSelConfig build() {
            return new ImgSelConfig(this);
        }
    }
}
