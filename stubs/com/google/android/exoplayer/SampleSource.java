/*
 * Stand-in for ExoPlayer v1's SampleSource (com.google.android.exoplayer), which no registry
 * serves: the media that the track renderers read. With no decoder, preparing it only checks
 * that the media can be found.
 */
package com.google.android.exoplayer;

import java.io.IOException;

public interface SampleSource {
    /** Throws when the media cannot be opened. */
    void prepare() throws IOException;
}
