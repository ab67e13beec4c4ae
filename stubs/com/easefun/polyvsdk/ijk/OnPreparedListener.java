/*
 * Stand-in for the Polyv SDK's OnPreparedListener (com.easefun.polyvsdk.ijk), which no registry
 * serves: told by IjkVideoView when the video it was given is ready to play.
 */
package com.easefun.polyvsdk.ijk;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public interface OnPreparedListener {
    void onPrepared(IMediaPlayer mediaPlayer);
}
