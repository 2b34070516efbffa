// Stand-in for ExoPlayer 2.9's HlsMediaSource (not served by any registry): a live HLS stream, so of unknown duration.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class HlsMediaSource implements MediaSource {

    private final Uri uri;

    private HlsMediaSource(Uri uri) {
        this.uri = uri;
    }

    /** The playlist URL; the player never loads it. */
    public Uri getUri() {
        return uri;
    }

    public static final class Factory {

        /** The data source factory is not used: the stand-in player loads no playlist. */
        public Factory(DataSource.Factory dataSourceFactory) {
        }

        /** Accepted and ignored. */
        public Factory setAllowChunklessPreparation(boolean allowChunklessPreparation) {
            return this;
        }

        public HlsMediaSource createMediaSource(Uri uri) {
            return new HlsMediaSource(uri);
        }
    }
}
