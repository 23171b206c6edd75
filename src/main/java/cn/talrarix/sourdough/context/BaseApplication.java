package cn.talrarix.sourdough.context;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.talrarix.sourdough.R;
import cn.talrarix.sourdough.etc.ALog;
import cn.talrarix.sourdough.http.NotLoginException;
import io.reactivex.plugins.RxJavaPlugins;
import zlc.season.rxdownload2.RxDownload;

/**
 * Application base: the one instance, the downloader and the app-wide handling of HTTP and
 * socket errors. Java, so that both BaseApplication.instance and BaseApplication.getInstance()
 * can be called.
 */
public abstract class BaseApplication extends Application {
    public static BaseApplication instance;

    private RxDownload downloader;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // An error that reaches no error consumer (a refusal that handleHttpError below has
        // already shown) is only logged instead of ending the app.
        RxJavaPlugins.setErrorHandler(e -> ALog.e("Unhandled: " + e));
    }

    public RxDownload getDownloader() {
        if (downloader == null) downloader = RxDownload.getInstance(this);
        return downloader;
    }

    public PackageInfo getPackageInfo() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Called after every HTTP or socket error: a user who is not logged in goes to
     * [onNotLogin]; otherwise the error's message is shown, and a network failure is shown as such.
     */
    public void handleHttpError(Throwable e) {
        if (e instanceof NotLoginException) {
            onNotLogin();
            return;
        }
        final String text = e instanceof java.io.IOException ? getString(R.string.network_error) : e.getMessage();
        if (text == null || text.isEmpty()) return;
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(this, text, Toast.LENGTH_SHORT).show());
    }

    /**
     * What the app does when the server says nobody is logged in.
     */
    protected void onNotLogin() {
    }
}
