/*
 * Plain stand-in for the iFlytek MSC speech SDK, which can't be had: written from this app's
 * callers. This is the one place that reads the stand-in's input: the system property
 * iflytek.standin.text is the text "recognised" from the microphone. Unset or empty means a
 * silent microphone, so recognition ends with a "no speech" error.
 */
package com.iflytek.cloud;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StandInSettings {

    /** System property holding the recognised text. */
    public static final String PROP_TEXT = "iflytek.standin.text";

    /** Error code the stand-in reports when nothing was said. */
    public static final int ERROR_NO_SPEECH = 10118;

    private StandInSettings() {
    }

    /** The recognised text, or null when nothing is set (silent microphone). */
    public static String recognisedText() {
        String text = System.getProperty(PROP_TEXT);
        return (text == null || text.isEmpty()) ? null : text;
    }

    /**
     * The result JSON for one piece of dictation, in the shape the app's parser reads:
     * {"sn":1,"ls":true,"bg":0,"ed":0,"ws":[{"bg":0,"cw":[{"sc":0,"w":"..."}]}]}.
     */
    public static String resultJson(String text, int sn, boolean last) {
        try {
            JSONObject word = new JSONObject();
            word.put("sc", 0);
            word.put("w", text);
            JSONObject ws = new JSONObject();
            ws.put("bg", 0);
            ws.put("cw", new JSONArray().put(word));
            JSONObject result = new JSONObject();
            result.put("sn", sn);
            result.put("ls", last);
            result.put("bg", 0);
            result.put("ed", 0);
            result.put("ws", new JSONArray().put(ws));
            return result.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The error a silent microphone gives. */
    public static SpeechError noSpeechError() {
        return new SpeechError(ERROR_NO_SPEECH, "没有检测到说话 (no speech)");
    }

    /** Callbacks are delivered on the main looper, as the SDK does. */
    static Handler mainHandler() {
        return new Handler(Looper.getMainLooper());
    }

    /** Posts onInit(SUCCESS) when a listener is given. */
    public static void reportInit(final InitListener listener) {
        if (listener == null) {
            return;
        }
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                listener.onInit(ErrorCode.SUCCESS);
            }
        });
    }
}
