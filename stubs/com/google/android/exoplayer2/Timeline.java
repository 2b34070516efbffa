// Stand-in for ExoPlayer 2.9's Timeline (not served by any registry): a type only, timelines are never reported.
package com.google.android.exoplayer2;

public abstract class Timeline {
}
