/*
 * Receives progress as bytes read, total content length and a done flag.
 */
package com.mivator.jiujiugk.widget.loadingprogress;

interface ProgressListener {
    void update(long bytesRead, long contentLength, boolean done);
}
