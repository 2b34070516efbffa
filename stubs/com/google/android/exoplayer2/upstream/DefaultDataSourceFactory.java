// Stand-in for ExoPlayer 2.9's DefaultDataSourceFactory (not served by any registry): a type only, it creates no data sources.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {

    /** The listener may be null. */
    public DefaultDataSourceFactory(Context context, TransferListener listener,
            DataSource.Factory baseDataSourceFactory) {
    }
}
