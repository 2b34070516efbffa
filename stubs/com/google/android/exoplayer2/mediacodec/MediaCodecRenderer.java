// Stand-in for ExoPlayer 2.9's MediaCodecRenderer (not served by any registry): only its decoder initialization exception.
package com.google.android.exoplayer2.mediacodec;

public abstract class MediaCodecRenderer {

    private MediaCodecRenderer() {
    }

    /**
     * Lacks ExoPlayer's mimeType and diagnosticInfo fields.
     */
    public static class DecoderInitializationException extends Exception {

        /** Name of the decoder that failed to initialize, or null if none was found. */
        public final String decoderName;
        public final boolean secureDecoderRequired;

        public DecoderInitializationException(String message, Throwable cause, String decoderName,
                boolean secureDecoderRequired) {
            super(message, cause);
            this.decoderName = decoderName;
            this.secureDecoderRequired = secureDecoderRequired;
        }
    }
}
