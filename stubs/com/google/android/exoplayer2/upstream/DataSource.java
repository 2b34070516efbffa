// Stand-in for ExoPlayer 2.9's DataSource (not served by any registry): a type only, media sources take its factory.
package com.google.android.exoplayer2.upstream;

public interface DataSource {

    interface Factory {
    }
}
