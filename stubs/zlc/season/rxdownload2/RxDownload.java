// Stand-in for the RxDownload2 library (zlc.season.rxdownload2), which no registry serves: written from this app's callers.
package zlc.season.rxdownload2;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.subjects.BehaviorSubject;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import zlc.season.rxdownload2.entity.DownloadEvent;
import zlc.season.rxdownload2.entity.DownloadStatus;

/**
 * Downloads URLs with OkHttp into the save dir (context.getExternalFilesDir(null) or filesDir,
 * + "/download"), file name = last URL path segment. Progress is published per URL.
 */
public class RxDownload {
    private static volatile RxDownload instance;

    private final OkHttpClient client = new OkHttpClient();
    private final File saveDir;
    private final ConcurrentHashMap<String, BehaviorSubject<DownloadEvent>> events = new ConcurrentHashMap<>();
    private final Map<String, Boolean> running = new ConcurrentHashMap<>();

    private RxDownload(Context context) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        saveDir = new File(base, "download");
    }

    public static RxDownload getInstance(Context context) {
        if (instance == null) {
            synchronized (RxDownload.class) {
                if (instance == null) {
                    instance = new RxDownload(context.getApplicationContext() != null ? context.getApplicationContext() : context);
                }
            }
        }
        return instance;
    }

    /** The downloaded file of the URL as a one-element array, or null when it is not there. */
    public File[] getRealFiles(String url) {
        File file = fileFor(url);
        return file.isFile() ? new File[]{file} : null;
    }

    /** On subscribe starts downloading the URL in the background (unless it already is), emits once and completes. */
    public Observable<Object> serviceDownload(final String url) {
        return Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) {
                start(url);
                emitter.onNext(url);
                emitter.onComplete();
            }
        });
    }

    /** Events of the URL's download: the latest one at once, then each new one. */
    public Observable<DownloadEvent> receiveDownloadStatus(String url) {
        return subject(url).hide();
    }

    private BehaviorSubject<DownloadEvent> subject(String url) {
        BehaviorSubject<DownloadEvent> s = events.get(url);
        if (s == null) {
            BehaviorSubject<DownloadEvent> created = BehaviorSubject.create();
            BehaviorSubject<DownloadEvent> old = events.putIfAbsent(url, created);
            s = old != null ? old : created;
        }
        return s;
    }

    private File fileFor(String url) {
        String name = url;
        int q = name.indexOf('?');
        if (q >= 0) {
            name = name.substring(0, q);
        }
        name = name.substring(name.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
        if (name.isEmpty()) {
            name = "download";
        }
        return new File(saveDir, name);
    }

    private void start(final String url) {
        if (running.put(url, Boolean.TRUE) != null) {
            return;
        }
        // Each download runs on a plain thread inside this process, with no service or database
        // behind it, so progress and records are lost when the process ends. RxDownload2 downloads
        // through its own service and keeps a record of each download.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    download(url);
                } finally {
                    running.remove(url);
                }
            }
        }, "RxDownload2").start();
    }

    private void download(String url) {
        BehaviorSubject<DownloadEvent> s = subject(url);
        File target = fileFor(url);
        File temp = new File(target.getPath() + ".part");
        long done = 0;
        long total = -1;
        try {
            if (!saveDir.isDirectory() && !saveDir.mkdirs()) {
                throw new IOException("cannot create " + saveDir);
            }
            s.onNext(new DownloadEvent(DownloadEvent.DOWNLOADING, new DownloadStatus(0, -1), null));
            Response response = client.newCall(new Request.Builder().url(url).build()).execute();
            try {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    throw new IOException("HTTP " + response.code() + " for " + url);
                }
                total = body.contentLength();
                InputStream in = body.byteStream();
                // In this stub the body is read in one stream from byte zero, and the partial file
                // is deleted on any failure. RxDownload2 can split a download into ranges over
                // several threads and resume it later.
                OutputStream out = new FileOutputStream(temp);
                try {
                    byte[] buf = new byte[8192];
                    int n;
                    long lastReport = 0;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        done += n;
                        long now = System.currentTimeMillis();
                        if (now - lastReport >= 200) {
                            lastReport = now;
                            s.onNext(new DownloadEvent(DownloadEvent.DOWNLOADING, new DownloadStatus(done, total), null));
                        }
                    }
                } finally {
                    out.close();
                }
            } finally {
                response.close();
            }
            if (target.exists() && !target.delete()) {
                throw new IOException("cannot replace " + target);
            }
            if (!temp.renameTo(target)) {
                throw new IOException("cannot rename " + temp + " to " + target);
            }
            s.onNext(new DownloadEvent(DownloadEvent.COMPLETED, new DownloadStatus(done, total < 0 ? done : total), null));
        } catch (IOException e) {
            temp.delete();
            s.onNext(new DownloadEvent(DownloadEvent.FAILED, new DownloadStatus(done, total), e));
        }
    }
}
