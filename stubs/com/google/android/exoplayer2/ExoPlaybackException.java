// Stand-in for ExoPlayer 2.9's ExoPlaybackException (not served by any registry): a typed wrapper of a source or renderer failure.
package com.google.android.exoplayer2;

import java.io.IOException;

public final class ExoPlaybackException extends Exception {

    public static final int TYPE_SOURCE = 0;
    public static final int TYPE_RENDERER = 1;

    public final int type;

    private ExoPlaybackException(int type, Throwable cause) {
        super(cause);
        this.type = type;
    }

    public static ExoPlaybackException createForSource(IOException cause) {
        return new ExoPlaybackException(TYPE_SOURCE, cause);
    }

    /**
     * Takes no renderer index, unlike ExoPlayer's createForRenderer.
     */
    public static ExoPlaybackException createForRenderer(Exception cause) {
        return new ExoPlaybackException(TYPE_RENDERER, cause);
    }

    /** Throws IllegalStateException unless type is TYPE_SOURCE. */
    public IOException getSourceException() {
        if (type != TYPE_SOURCE) {
            throw new IllegalStateException("type is not TYPE_SOURCE");
        }
        return (IOException) getCause();
    }

    /** Throws IllegalStateException unless type is TYPE_RENDERER. */
    public Exception getRendererException() {
        if (type != TYPE_RENDERER) {
            throw new IllegalStateException("type is not TYPE_RENDERER");
        }
        return (Exception) getCause();
    }
}
