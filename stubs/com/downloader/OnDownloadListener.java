// Stand-in for PRDownloader's OnDownloadListener (not served by any registry): told on the main looper how a download ended.
package com.downloader;

public interface OnDownloadListener {

    void onDownloadComplete();

    void onError(Error error);
}
