// Stand-in for ExoPlayer 2.9's ExtractorMediaSource (not served by any registry): a single media file, local or remote, with a known length.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

public final class ExtractorMediaSource implements MediaSource {

    private final Uri uri;

    private ExtractorMediaSource(Uri uri) {
        this.uri = uri;
    }

    /** The media the player measures: a file:// Uri or plain path, or an http(s) URL. */
    public Uri getUri() {
        return uri;
    }

    public static final class Factory {

        /** The data source factory is not used: the player reads the media length itself. */
        public Factory(DataSource.Factory dataSourceFactory) {
        }

        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource(uri);
        }
    }
}
