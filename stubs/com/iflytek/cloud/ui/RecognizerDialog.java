/*
 * Plain stand-in for the iFlytek MSC speech SDK, which can't be had: written from this app's
 * callers; input comes from the system property iflytek.standin.text (see
 * com.iflytek.cloud.StandInSettings). A plain Dialog with no content: show() delivers, on the main
 * looper, onResult(text, isLast=true) or, with nothing set (a silent microphone), onError with a
 * "no speech" error, and then dismisses itself.
 */
package com.iflytek.cloud.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.StandInSettings;

import java.util.HashMap;
import java.util.Map;

public class RecognizerDialog extends Dialog {

    private final Map<String, String> parameters = new HashMap<>();
    private RecognizerDialogListener listener;

    public RecognizerDialog(Context context, InitListener initListener) {
        super(context);
        StandInSettings.reportInit(initListener);
    }

    public void setParameter(String key, String value) {
        if (value == null) {
            parameters.remove(key);
        } else {
            parameters.put(key, value);
        }
    }

    public void setListener(RecognizerDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        super.show();
        final RecognizerDialogListener l = listener;
        final String text = StandInSettings.recognisedText();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!isShowing()) {
                    return;
                }
                if (l != null) {
                    if (text != null) {
                        l.onResult(new RecognizerResult(StandInSettings.resultJson(text, 1, true)), true);
                    } else {
                        l.onError(StandInSettings.noSpeechError());
                    }
                }
                dismiss();
            }
        });
    }
}
