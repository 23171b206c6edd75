// Stand-in for the RxActivityResult library (rx_activity_result2), which no registry serves: written from this app's callers.
package rx_activity_result2;

import android.app.Fragment;
import android.content.Intent;
import android.util.SparseArray;

/**
 * Headless fragment that starts activities for result and receives onActivityResult.
 * Added to the calling activity by {@link RxActivityResult}; it needs no manifest entry.
 */
public class ResultFragment extends Fragment {
    interface Callback {
        void onResult(int resultCode, Intent data);
    }

    private final SparseArray<Callback> pending = new SparseArray<>();
    private int nextCode = 1;

    public ResultFragment() {
        setRetainInstance(true);
    }

    void start(Intent intent, Callback callback) {
        int code = nextCode;
        nextCode = nextCode >= 0xff ? 1 : nextCode + 1;
        pending.put(code, callback);
        startActivityForResult(intent, code);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = pending.get(requestCode);
        pending.remove(requestCode);
        if (callback != null) {
            callback.onResult(resultCode, data);
        }
    }
}
