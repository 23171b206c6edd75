/*
 * Plain stand-in for the MacroVideo V380 camera SDK, which can't be had: written from this app's
 * callers. A plain View that shows nothing: no stream is received and nothing is rendered.
 */
package com.macrovideo.sdk.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class NVMediaPlayer extends View {

    public NVMediaPlayer(Context context) {
        super(context);
    }

    public NVMediaPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
