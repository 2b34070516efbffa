// Stand-in for ExoPlayer 2.9's DefaultBandwidthMeter (not served by any registry): a type only, nothing is measured.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter implements BandwidthMeter, TransferListener {
}
