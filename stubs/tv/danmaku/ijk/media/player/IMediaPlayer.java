/*
 * Stand-in for ijkplayer's IMediaPlayer (tv.danmaku.ijk.media.player), which no registry serves.
 * The app only receives it in the Polyv OnPreparedListener and calls nothing on it.
 */
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {
}
