// Stand-in for ExoPlayer 2.9's TrackGroupArray (not served by any registry): a type only, tracks are never reported.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
