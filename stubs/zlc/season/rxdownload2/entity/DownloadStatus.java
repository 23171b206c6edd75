// Stand-in for the RxDownload2 library (zlc.season.rxdownload2), which no registry serves: written from this app's callers.
package zlc.season.rxdownload2.entity;

/** Bytes downloaded so far and the total size (-1 when the server did not say). */
public class DownloadStatus {
    private final long downloadSize;
    private final long totalSize;

    public DownloadStatus(long downloadSize, long totalSize) {
        this.downloadSize = downloadSize;
        this.totalSize = totalSize;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public long getTotalSize() {
        return totalSize;
    }
}
