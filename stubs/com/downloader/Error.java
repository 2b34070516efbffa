// Stand-in for PRDownloader's Error (not served by any registry): why a download failed.
package com.downloader;

public final class Error {

    private final boolean serverError;
    private final String message;

    private Error(boolean serverError, String message) {
        this.serverError = serverError;
        this.message = message;
    }

    static Error server(int responseCode, String responseMessage) {
        return new Error(true, "HTTP " + responseCode + (responseMessage.isEmpty() ? "" : " " + responseMessage));
    }

    static Error connection(Exception cause) {
        return new Error(false, String.valueOf(cause));
    }

    /** The server answered with a non-2xx code, which the message starts with ("HTTP 404 ..."). */
    public boolean isServerError() {
        return serverError;
    }

    /** The request or the transfer failed, or the file could not be written. */
    public boolean isConnectionError() {
        return !serverError;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return (serverError ? "Server error: " : "Connection error: ") + message;
    }
}
