// Stand-in for the RxGalleryFinal library (cn.finalteam.rxgalleryfinal), which no registry serves: written from this app's callers.
package cn.finalteam.rxgalleryfinal.ui.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.yalantis.ucrop.model.AspectRatio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import cn.finalteam.rxgalleryfinal.RxGalleryFinal;
import cn.finalteam.rxgalleryfinal.bean.ImageCropBean;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageRadioResultEvent;
import cn.finalteam.rxgalleryfinal.ui.RxGalleryListener;
import cn.finalteam.rxgalleryfinal.ui.base.IRadioImageCheckedListener;

/**
 * Headless picker activity (needs a manifest entry): opens the system image picker, copies the
 * chosen picture into cacheDir/rxgallery, optionally centre-crops it, delivers the result and finishes.
 */
public class MediaActivity extends Activity {
    private static final String TAG = "RxGalleryFinal";
    private static final int REQUEST_PICK = 1;

    private RxGalleryFinal request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        request = RxGalleryFinal.pending();
        if (request == null) {
            finish();
            return;
        }
        if (savedInstanceState != null) {
            return; // recreated while the picker is open: its result comes to this instance
        }
        // The picture is chosen in the system picker here, unlike the library's own MediaActivity,
        // which shows its own grid of the device's photos for the user to pick from.
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(pick, REQUEST_PICK);
        } catch (ActivityNotFoundException noDocuments) {
            try {
                startActivityForResult(new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "no image picker available", e);
                RxGalleryFinal.clearPending(request);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) {
            return;
        }
        final RxGalleryFinal req = request;
        RxGalleryFinal.clearPending(req);
        if (resultCode != RESULT_OK || data == null || data.getData() == null || req == null) {
            finish();
            return;
        }
        final Uri uri = data.getData();
        new Thread(new Runnable() {
            @Override
            public void run() {
                File original = null;
                File cropped = null;
                try {
                    original = copyToCache(uri);
                    // Cropping here is a fixed centre cut to the requested aspect ratio with no
                    // screen for the user, unlike the library, which opens uCrop so the user can
                    // choose the area.
                    if (req.isCrop()) {
                        cropped = centreCrop(original, req.getAspectRatio());
                    }
                } catch (IOException e) {
                    Log.e(TAG, "could not read the picked image", e);
                }
                final File o = original;
                final File c = cropped;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        deliver(req, o, c);
                        finish();
                    }
                });
            }
        }, "RxGalleryFinal-pick").start();
    }

    private void deliver(RxGalleryFinal req, File original, File cropped) {
        if (original == null) {
            return;
        }
        if (cropped != null) {
            IRadioImageCheckedListener listener = RxGalleryListener.getInstance().getRadioImageCheckedListener();
            if (listener != null) {
                listener.cropAfter(cropped);
            }
        }
        RxBusResultDisposable<ImageRadioResultEvent> disposable = req.getDisposable();
        if (disposable != null) {
            disposable.deliver(new ImageRadioResultEvent(new ImageCropBean(original.getAbsolutePath())));
        }
    }

    private File dir() {
        File dir = new File(getCacheDir(), "rxgallery");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return getCacheDir();
        }
        return dir;
    }

    private File copyToCache(Uri uri) throws IOException {
        File out = new File(dir(), "pick_" + System.currentTimeMillis() + ".jpg");
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        try {
            OutputStream os = new FileOutputStream(out);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    os.write(buf, 0, n);
                }
            } finally {
                os.close();
            }
        } finally {
            in.close();
        }
        return out;
    }

    /** Cuts the largest centred rectangle of the ratio (1:1 without one) and saves it as JPEG. */
    private File centreCrop(File source, AspectRatio ratio) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getAbsolutePath(), bounds);
        int sample = 1;
        while (bounds.outWidth / (sample * 2) >= 1024 && bounds.outHeight / (sample * 2) >= 1024) {
            sample *= 2;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), opts);
        if (bitmap == null) {
            throw new IOException("not an image: " + source);
        }
        float rx = ratio != null && ratio.getAspectRatioX() > 0 ? ratio.getAspectRatioX() : 1f;
        float ry = ratio != null && ratio.getAspectRatioY() > 0 ? ratio.getAspectRatioY() : 1f;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int cw = w;
        int ch = Math.round(w * ry / rx);
        if (ch > h) {
            ch = h;
            cw = Math.round(h * rx / ry);
        }
        cw = Math.max(1, Math.min(cw, w));
        ch = Math.max(1, Math.min(ch, h));
        Bitmap cropped = Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, cw, ch);
        File out = new File(dir(), "crop_" + System.currentTimeMillis() + ".jpg");
        OutputStream os = new FileOutputStream(out);
        try {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, os);
        } finally {
            os.close();
        }
        return out;
    }
}
