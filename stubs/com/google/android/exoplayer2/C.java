// Stand-in for ExoPlayer 2.9's C (not served by any registry): only the time-unset constant.
package com.google.android.exoplayer2;

public final class C {

    /** Duration or position that is not known, e.g. the duration of a live stream. */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private C() {
    }
}
