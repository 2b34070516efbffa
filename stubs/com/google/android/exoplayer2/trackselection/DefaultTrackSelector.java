// Stand-in for ExoPlayer 2.9's DefaultTrackSelector (not served by any registry): a type only, no tracks are selected.
package com.google.android.exoplayer2.trackselection;

public final class DefaultTrackSelector {

    public DefaultTrackSelector(AdaptiveTrackSelection.Factory trackSelectionFactory) {
    }
}
