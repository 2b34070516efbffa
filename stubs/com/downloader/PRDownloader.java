// Stand-in for PRDownloader's PRDownloader (not served by any registry): entry point of a small OkHttp file downloader.
package com.downloader;

import okhttp3.OkHttpClient;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Unlike the library, this stub needs no initialize(context) call before download.
 */
public final class PRDownloader {

    static final OkHttpClient CLIENT = new OkHttpClient();
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private static final Map<Integer, DownloadRequest> RUNNING = new ConcurrentHashMap<>();

    private PRDownloader() {
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }

    /** Stops a download whose outcome was not yet told: no more callbacks, partial file deleted. */
    public static void cancel(int downloadId) {
        DownloadRequest request = RUNNING.remove(downloadId);
        if (request != null) {
            request.cancel();
        }
    }

    static int register(DownloadRequest request) {
        int downloadId = NEXT_ID.getAndIncrement();
        RUNNING.put(downloadId, request);
        return downloadId;
    }

    static void unregister(int downloadId) {
        RUNNING.remove(downloadId);
    }
}
