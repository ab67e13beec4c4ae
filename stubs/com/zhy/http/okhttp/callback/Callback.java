/*
 * Stand-in for okhttputils (com.zhy.http.okhttp): turns the response into T off the main thread,
 * then reports it (or the error) on the main thread.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {

    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);

    /**
     * How much of the request body has been sent (progress 0 to 1 of total bytes), on the main
     * thread; the stand-in reports once, when the whole body has gone.
     */
    public void inProgress(float progress, long total, int id) {
    }
}
