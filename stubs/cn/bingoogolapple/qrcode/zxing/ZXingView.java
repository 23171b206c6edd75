// Stand-in for the BGAQRCode-Android library (cn.bingoogolapple.qrcode), which no registry serves: written from this app's callers.
package cn.bingoogolapple.qrcode.zxing;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.AttributeSet;

import com.google.zxing.PlanarYUVLuminanceSource;

import cn.bingoogolapple.qrcode.core.QRCodeView;

/** QR scanner view decoding with ZXing (camera frames, or bitmaps handed to {@link #decodeFrame}). */
public class ZXingView extends QRCodeView {

    public ZXingView(Context context) {
        super(context);
    }

    public ZXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Decodes the bitmap; while spotting is started (startSpotAndShowRect, not yet stopSpot) a found
     * text is passed to the delegate's onScanQRCodeSuccess (at once on the main thread, else posted
     * to it). Returns the decoded text, or null.
     */
    public String decodeFrame(Bitmap frame) {
        String text = QRCodeDecoder.decodeBitmap(frame);
        if (text != null && isSpotting()) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Delegate delegate = getDelegate();
                if (delegate != null) {
                    delegate.onScanQRCodeSuccess(text);
                }
            } else {
                postResult(text);
            }
        }
        return text;
    }

    @Override
    protected String decodeLuminance(byte[] yuv, int width, int height) {
        return QRCodeDecoder.decode(new PlanarYUVLuminanceSource(yuv, width, height, 0, 0, width, height, false));
    }
}
