// Stand-in for ExoPlayer 2.9's TrackSelectionArray (not served by any registry): a type only, selections are never reported.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
