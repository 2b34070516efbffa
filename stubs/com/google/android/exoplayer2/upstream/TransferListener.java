// Stand-in for ExoPlayer 2.9's TransferListener (not served by any registry): a type only, no transfers are reported.
package com.google.android.exoplayer2.upstream;

public interface TransferListener {
}
