// Stand-in for PRDownloader's OnStartOrResumeListener (not served by any registry): told on the main looper when a download starts.
package com.downloader;

public interface OnStartOrResumeListener {

    void onStartOrResume();
}
