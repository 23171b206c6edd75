// Stand-in for the RxDownload2 library (zlc.season.rxdownload2), which no registry serves: written from this app's callers.
package zlc.season.rxdownload2.entity;

/** State of a download: a flag (see the constants), its progress and, when failed, the error. */
public class DownloadEvent {
    public static final int DOWNLOADING = 9992;
    public static final int CANCELLED = 9994;
    public static final int COMPLETED = 9995;
    public static final int FAILED = 9996;

    private final int flag;
    private final DownloadStatus downloadStatus;
    private final Throwable error;

    public DownloadEvent(int flag, DownloadStatus downloadStatus, Throwable error) {
        this.flag = flag;
        this.downloadStatus = downloadStatus;
        this.error = error;
    }

    public int getFlag() {
        return flag;
    }

    public DownloadStatus getDownloadStatus() {
        return downloadStatus;
    }

    public Throwable getError() {
        return error;
    }
}
