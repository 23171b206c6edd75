/*
 * Plain stand-in for the iFlytek MSC speech SDK, which can't be had: written from this app's
 * callers; input comes from the system property iflytek.standin.text (see StandInSettings).
 * startListening delivers, on the main looper: onBeginOfSpeech, then either
 * onResult(text, isLast=true) and onEndOfSpeech, or (nothing set: a silent microphone)
 * onError with a "no speech" error. No audio is recorded and no cloud is contacted.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {

    private final Map<String, String> parameters = new HashMap<>();
    private final Handler handler = StandInSettings.mainHandler();
    private Session session;
    private boolean listening;

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        StandInSettings.reportInit(listener);
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        if (value == null) {
            parameters.remove(key);
        } else {
            parameters.put(key, value);
        }
        return true;
    }

    /** Starts a session; a session still pending is cancelled first. */
    public int startListening(final RecognizerListener listener) {
        cancelSession();
        final Session s = new Session();
        session = s;
        listening = true;
        final String text = StandInSettings.recognisedText();
        post(s, new Runnable() {
            @Override
            public void run() {
                listener.onBeginOfSpeech();
            }
        });
        if (text != null) {
            post(s, new Runnable() {
                @Override
                public void run() {
                    listening = false;
                    listener.onResult(new RecognizerResult(StandInSettings.resultJson(text, 1, true)), true);
                }
            });
            post(s, new Runnable() {
                @Override
                public void run() {
                    listening = false;
                    listener.onEndOfSpeech();
                }
            });
        } else {
            post(s, new Runnable() {
                @Override
                public void run() {
                    listening = false;
                    listener.onError(StandInSettings.noSpeechError());
                }
            });
        }
        return ErrorCode.SUCCESS;
    }

    /** Ends audio input; what was already said is still delivered. */
    public void stopListening() {
        listening = false;
    }

    public boolean isListening() {
        return listening;
    }

    /** Drops any pending callbacks. */
    public boolean destroy() {
        cancelSession();
        listening = false;
        return true;
    }

    private void cancelSession() {
        if (session != null) {
            session.cancelled = true;
            session = null;
        }
    }

    private void post(final Session s, final Runnable r) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!s.cancelled) {
                    r.run();
                }
            }
        });
    }

    private static final class Session {
        boolean cancelled;
    }
}
