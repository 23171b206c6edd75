// Stand-in for the RxActivityResult library (rx_activity_result2), which no registry serves: written from this app's callers.
package rx_activity_result2;

import android.app.Activity;
import android.content.Intent;

/** The outcome of an activity started for result: the calling activity, result code and data. */
public class Result<T extends Activity> {
    private final T targetUI;
    private final int resultCode;
    private final Intent data;

    public Result(T targetUI, int resultCode, Intent data) {
        this.targetUI = targetUI;
        this.resultCode = resultCode;
        this.data = data;
    }

    public T targetUI() {
        return targetUI;
    }

    public int resultCode() {
        return resultCode;
    }

    public Intent data() {
        return data;
    }
}
