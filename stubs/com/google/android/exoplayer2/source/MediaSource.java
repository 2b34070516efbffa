// Stand-in for ExoPlayer 2.9's MediaSource (not served by any registry): the type of what SimpleExoPlayer.prepare takes.
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
