// Stand-in for the ImageSelector library (com.yuyh.library.imgsel), which no registry serves: written from this app's callers.
package com.yuyh.library.imgsel;

import android.app.Activity;
import android.content.ClipData;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.yuyh.library.imgsel.common.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Headless picker activity (needs a manifest entry): opens the system image picker with the settings
 * of {@link Constant#config}, copies the chosen pictures into cacheDir/imgsel and returns RESULT_OK
 * with their paths as the string list extra "result". The pictures are not cropped.
 */
public class ImgSelActivity extends Activity {
    public static final String INTENT_RESULT = "result";
    private static final String TAG = "ImgSelActivity";
    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        ImgSelConfig config = Constant.config;
        if (config != null && config.title != null) {
            setTitle(config.title);
        }
        // The system picker stands in for the library's own picture grid, so the config's loader
        // is never called here, while the library uses it to draw that grid.
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, config != null && config.multiSelect);
        try {
            startActivityForResult(pick, REQUEST_PICK);
        } catch (ActivityNotFoundException noDocuments) {
            try {
                startActivityForResult(new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "no image picker available", e);
                setResult(RESULT_CANCELED);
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
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        final List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                if (clip.getItemAt(i).getUri() != null) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<String> paths = new ArrayList<>();
                for (Uri uri : uris) {
                    try {
                        // Each path handed back points to a fresh copy under the cache directory,
                        // unlike the library, whose result lists the paths of the chosen pictures
                        // where they already are on the device.
                        paths.add(copyToCache(uri).getAbsolutePath());
                    } catch (IOException e) {
                        Log.e(TAG, "could not read " + uri, e);
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (paths.isEmpty()) {
                            setResult(RESULT_CANCELED);
                        } else {
                            setResult(RESULT_OK, new Intent().putStringArrayListExtra(INTENT_RESULT, paths));
                        }
                        finish();
                    }
                });
            }
        }, "ImgSel-copy").start();
    }

    private File copyToCache(Uri uri) throws IOException {
        File dir = new File(getCacheDir(), "imgsel");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            dir = getCacheDir();
        }
        File out = new File(dir, "img_" + System.nanoTime() + ".jpg");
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
}
