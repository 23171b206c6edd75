// Stand-in for the AndroidUtilCode 1.x library (com.blankj.utilcode.utils), which no registry serves: written from this app's callers.
package com.blankj.utilcode.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

/** Shows toasts with the context given to {@link Utils#init(Context)}; without it the text is only logged. */
public final class ToastUtils {
    private static final String TAG = "ToastUtils";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ToastUtils() {
    }

    public static void showShortToast(CharSequence text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showShortToast(int resId) {
        show(text(resId), Toast.LENGTH_SHORT);
    }

    public static void showLongToast(CharSequence text) {
        show(text, Toast.LENGTH_LONG);
    }

    public static void showLongToast(int resId) {
        show(text(resId), Toast.LENGTH_LONG);
    }

    public static void showLongToast(int resId, Object... args) {
        Context context = Utils.getContext();
        show(context == null ? null : context.getResources().getString(resId, args), Toast.LENGTH_LONG);
    }

    private static CharSequence text(int resId) {
        Context context = Utils.getContext();
        return context == null ? null : context.getResources().getText(resId);
    }

    private static void show(final CharSequence text, final int duration) {
        final Context context = Utils.getContext();
        if (context == null) {
            // Without init this stub only logs the text and shows nothing, whereas the library's
            // Utils.getContext throws a NullPointerException asking for init first.
            Log.w(TAG, "Utils.init(Context) was not called; toast not shown: " + text);
            return;
        }
        final CharSequence shown = text == null ? "null" : text;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, shown, duration).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            MAIN.post(r);
        }
    }
}
