// Stand-in for the RxPermissions library (com.tbruyelle.rxpermissions2), which no registry serves: written from this app's callers.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Function;

/**
 * Asks Android for runtime permissions. Already granted ones are answered at once; the others are
 * requested with activity.requestPermissions through a headless {@link RxPermissionsFragment}, and
 * the emitted values are Android's answers.
 */
public class RxPermissions {
    private static final String TAG = "RxPermissionsStandIn";

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /** Emits once: true when every permission is granted. */
    public Observable<Boolean> request(final String... permissions) {
        return requestEach(permissions).toList().map(new Function<List<Permission>, Boolean>() {
            @Override
            public Boolean apply(List<Permission> list) {
                for (Permission p : list) {
                    if (!p.granted) {
                        return false;
                    }
                }
                // With no permissions this emits false, and requestEach only completes.
                // RxPermissions instead throws IllegalArgumentException when it is given no
                // permission.
                return !list.isEmpty();
            }
        }).toObservable();
    }

    /** Emits one {@link Permission} per requested permission, in the order given, then completes. */
    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.create(new ObservableOnSubscribe<Permission>() {
            @Override
            public void subscribe(final ObservableEmitter<Permission> emitter) {
                Runnable work = new Runnable() {
                    @Override
                    public void run() {
                        ask(permissions, emitter);
                    }
                };
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    work.run();
                } else {
                    new Handler(Looper.getMainLooper()).post(work);
                }
            }
        });
    }

    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void ask(String[] permissions, final ObservableEmitter<Permission> emitter) {
        final Map<String, Permission> answers = new LinkedHashMap<>();
        final List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (isGranted(p)) {
                answers.put(p, new Permission(p, true, false));
            } else if (Build.VERSION.SDK_INT < 23) {
                answers.put(p, new Permission(p, false, false));
            } else {
                answers.put(p, null);
                missing.add(p);
            }
        }
        if (missing.isEmpty() || activity.isFinishing()) {
            emitAll(permissions, answers, emitter);
            return;
        }
        RxPermissionsFragment fragment = fragment();
        fragment.request(missing.toArray(new String[0]), new RxPermissionsFragment.Callback() {
            @Override
            public void onResult(String[] asked, int[] grantResults, boolean[] rationale) {
                for (int i = 0; i < asked.length; i++) {
                    boolean granted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
                    answers.put(asked[i], new Permission(asked[i], granted, !granted && rationale[i]));
                }
                emitAll(permissions, answers, emitter);
            }
        });
    }

    private static void emitAll(String[] permissions, Map<String, Permission> answers, ObservableEmitter<Permission> emitter) {
        if (emitter.isDisposed()) {
            return;
        }
        for (String p : permissions) {
            Permission answer = answers.get(p);
            // Denied without an answer (e.g. the request was interrupted).
            emitter.onNext(answer != null ? new Permission(p, answer.granted, answer.shouldShowRequestPermissionRationale)
                    : new Permission(p, false, false));
        }
        emitter.onComplete();
    }

    private RxPermissionsFragment fragment() {
        FragmentManager fm = activity.getFragmentManager();
        RxPermissionsFragment fragment = (RxPermissionsFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RxPermissionsFragment();
            fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
        return fragment;
    }
}
