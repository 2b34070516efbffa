// Stand-in for ExoPlayer 2.9's BehindLiveWindowException (not served by any registry): a live position that fell out of the window.
package com.google.android.exoplayer2.source;

import java.io.IOException;

public final class BehindLiveWindowException extends IOException {
}
