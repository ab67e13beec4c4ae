// Stand-in for Android-Image-Cropper's CropImageActivity (com.theartofdev.edmodo:
// android-image-cropper), which no registry serves. It has no crop UI: it returns at once with
// the image the intent names, as a device's cropper would after "crop" on the whole picture.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads the source uri from {@link CropImage#CROP_IMAGE_EXTRA_SOURCE} (else the intent's data).
 * With no output uri the result is the source itself; with {@link CropImage#CROP_IMAGE_EXTRA_OUTPUT}
 * the source is copied there and the result is the output. RESULT_OK carries a
 * {@link CropImage.ActivityResult} under {@link CropImage#CROP_IMAGE_EXTRA_RESULT}; no source, or a
 * copy that fails, gives RESULT_CANCELED.
 */
public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri source = intent.getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_SOURCE);
        if (source == null) {
            source = intent.getData();
        }
        Uri output = intent.getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_OUTPUT);

        Uri result = null;
        if (source != null) {
            if (output == null || output.equals(source)) {
                result = source;
            } else if (copy(source, output)) {
                result = output;
            }
        }

        if (result == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, new CropImage.ActivityResult(result));
            setResult(RESULT_OK, data);
        }
        finish();
    }

    private boolean copy(Uri from, Uri to) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = open(from);
            out = create(to);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        } catch (RuntimeException e) {
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    private InputStream open(Uri uri) throws IOException {
        if (isFile(uri)) {
            return new FileInputStream(uri.getPath());
        }
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot read " + uri);
        }
        return in;
    }

    private OutputStream create(Uri uri) throws IOException {
        if (isFile(uri)) {
            File file = new File(uri.getPath());
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            return new FileOutputStream(file);
        }
        OutputStream out = getContentResolver().openOutputStream(uri);
        if (out == null) {
            throw new IOException("cannot write " + uri);
        }
        return out;
    }

    private static boolean isFile(Uri uri) {
        return uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(uri.getScheme());
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
                // nothing more to do
            }
        }
    }
}
