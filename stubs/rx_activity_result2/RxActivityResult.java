// Stand-in for the RxActivityResult library (rx_activity_result2), which no registry serves: written from this app's callers.
package rx_activity_result2;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Starts an activity for result through a headless {@link ResultFragment} in the calling activity
 * and emits the result once, then completes.
 */
public final class RxActivityResult {
    private static final String TAG = "RxActivityResultStandIn";

    private RxActivityResult() {
    }

    public static <T extends Activity> Builder<T> on(T activity) {
        return new Builder<>(activity);
    }

    public static class Builder<T extends Activity> {
        private final T activity;

        Builder(T activity) {
            this.activity = activity;
        }

        public Observable<Result<T>> startIntent(final Intent intent) {
            return Observable.create(new ObservableOnSubscribe<Result<T>>() {
                @Override
                public void subscribe(final ObservableEmitter<Result<T>> emitter) {
                    Runnable work = new Runnable() {
                        @Override
                        public void run() {
                            start(intent, emitter);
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

        private void start(Intent intent, final ObservableEmitter<Result<T>> emitter) {
            // A retained headless fragment receives the result, unlike the library, which starts
            // its own holder activity and needs RxActivityResult.register(application) to be
            // called first.
            FragmentManager fm = activity.getFragmentManager();
            ResultFragment fragment = (ResultFragment) fm.findFragmentByTag(TAG);
            if (fragment == null) {
                fragment = new ResultFragment();
                fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
                fm.executePendingTransactions();
            }
            final ResultFragment f = fragment;
            f.start(intent, new ResultFragment.Callback() {
                @Override
                @SuppressWarnings("unchecked")
                public void onResult(int resultCode, Intent data) {
                    if (emitter.isDisposed()) {
                        return;
                    }
                    Activity current = f.getActivity();
                    T target = current != null && activity.getClass().isInstance(current) ? (T) current : activity;
                    emitter.onNext(new Result<>(target, resultCode, data));
                    emitter.onComplete();
                }
            });
        }
    }
}
