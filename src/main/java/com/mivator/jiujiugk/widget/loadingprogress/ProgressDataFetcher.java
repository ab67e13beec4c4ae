/*
 * Glide fetcher that downloads one URL with OkHttp and hands back the body as a stream that
 * reports progress as Glide reads it. loadData runs the request synchronously and wraps the body
 * source so each read adds to a running total posted to the handler. It keeps the call and the
 * stream so cleanup can close one and cancel the other. cancel only sets a flag, which is checked
 * once, before the request starts.
 */
package com.mivator.jiujiugk.widget.loadingprogress;

import android.os.Handler;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Downloads an image for Glide and sends the progress to the handler as a Message whose what is
 * the ident, arg1 the bytes read and arg2 the length of the image.
 */
public class ProgressDataFetcher implements DataFetcher<InputStream> {
    private final String url;
    private final Handler handler;
    private final int mIdent;
    private volatile boolean isCancelled;
    private Call progressCall;
    private InputStream stream;

    public ProgressDataFetcher(String url, Handler handler, int ident) {
        this.url = url;
        this.handler = handler;
        mIdent = ident;
    }

    @Override
    public InputStream loadData(Priority priority) throws Exception {
        if (isCancelled) {
            return null;
        }
        OkHttpClient client = new OkHttpClient();
        progressCall = client.newCall(new Request.Builder().url(url).build());
        // execute blocks the calling thread. A failed response is closed before the throw so its
        // connection is released.
        Response response = progressCall.execute();
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("Unexpected code " + response);
        }
        final ResponseBody body = response.body();
        final ProgressListener listener = new ProgressListener() {
            @Override
            public void update(long bytesRead, long contentLength, boolean done) {
                // A body of unknown length reports -1, so no message is sent then. The done flag
                // is not used.
                if (contentLength > 0) {
                    handler.sendMessage(handler.obtainMessage(mIdent, (int) bytesRead, (int) contentLength));
                }
            }
        };
        stream = Okio.buffer(new ForwardingSource(body.source()) {
            long totalBytesRead = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // read returns -1 at the end, which must not lower the total. For a 2000-byte
                // image read in two 1000-byte chunks, the messages carry 1000, 2000, then 2000
                // again at the end.
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                listener.update(totalBytesRead, body.contentLength(), bytesRead == -1);
                return bytesRead;
            }
        }).inputStream();
        return stream;
    }

    @Override
    public void cleanup() {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                // nothing left to release
            }
        }
        if (progressCall != null) {
            progressCall.cancel();
        }
    }

    @Override
    public String getId() {
        return url;
    }

    @Override
    public void cancel() {
        isCancelled = true;
    }
}
