// Stand-in for ExoPlayer 2.9's PlaybackParameters (not served by any registry): a type only, no parameters are applied.
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
