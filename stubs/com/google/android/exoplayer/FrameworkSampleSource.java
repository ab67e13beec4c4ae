/*
 * Stand-in for ExoPlayer v1's FrameworkSampleSource (com.google.android.exoplayer), which no
 * registry serves. A plain stand-in with no extractor: prepare fails for a missing or empty URI
 * and for a local file that does not exist; any other URI (a stream) counts as found.
 */
package com.google.android.exoplayer;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

public class FrameworkSampleSource implements SampleSource {
    private final Uri mUri;

    public FrameworkSampleSource(Context context, Uri uri, Map<String, String> headers,
            int downstreamRendererCount) {
        mUri = uri;
    }

    @Override
    public void prepare() throws IOException {
        if (mUri == null || TextUtils.isEmpty(mUri.toString().trim())) {
            throw new IOException("No media URI");
        }
        String scheme = mUri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            String path = mUri.getPath();
            if (path == null || !new File(path).isFile()) {
                throw new FileNotFoundException("No media file at " + mUri);
            }
        }
    }
}
