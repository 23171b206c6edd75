// Stand-in for the RxPermissions library (com.tbruyelle.rxpermissions2), which no registry serves: written from this app's callers.
package com.tbruyelle.rxpermissions2;

import android.app.Fragment;

/**
 * Headless fragment that asks Android for permissions and receives onRequestPermissionsResult.
 * Added to the activity by {@link RxPermissions}; it needs no manifest entry.
 */
public class RxPermissionsFragment extends Fragment {
    interface Callback {
        void onResult(String[] permissions, int[] grantResults, boolean[] rationale);
    }

    private final android.util.SparseArray<Callback> pending = new android.util.SparseArray<>();
    private int nextCode = 1;

    public RxPermissionsFragment() {
        setRetainInstance(true);
    }

    void request(String[] permissions, Callback callback) {
        int code = nextCode;
        nextCode = nextCode >= 0xff ? 1 : nextCode + 1;
        pending.put(code, callback);
        requestPermissions(permissions, code);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Callback callback = pending.get(requestCode);
        pending.remove(requestCode);
        if (callback == null) {
            return;
        }
        boolean[] rationale = new boolean[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            rationale[i] = shouldShowRequestPermissionRationale(permissions[i]);
        }
        callback.onResult(permissions, grantResults, rationale);
    }
}
