/*
 * Glide stream loader for String models that supplies a ProgressDataFetcher built with the given
 * Handler and ident.
 */
package com.mivator.jiujiugk.widget.loadingprogress;

import android.os.Handler;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import java.io.InputStream;

public class ProgressModelLoader implements StreamModelLoader<String> {

    private final Handler handler;

    private ProgressDataFetcher fetcher;
    private int mIdent;

    public ProgressModelLoader(Handler handler, int ident) {
       this.handler = handler;
       mIdent = ident;
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(String model, int width, int height) {
        // Made on the first call and returned on every later one, so later models and sizes are
        // ignored.
        if(fetcher == null) {
            fetcher = new ProgressDataFetcher(model, handler, mIdent);
        }

        return fetcher;
    }
}
