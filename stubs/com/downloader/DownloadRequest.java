// Stand-in for PRDownloader's DownloadRequest (not served by any registry): one download, run on a background thread.
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Streams the body into a temporary file in dirPath and renames it to fileName on success. Every
 * callback is posted to the main looper and dropped once the download is cancelled.
 */
public final class DownloadRequest {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String url;
    private final String dirPath;
    private final String fileName;
    private OnStartOrResumeListener onStartOrResumeListener;
    private int downloadId;
    private volatile boolean cancelled;
    private volatile Call call;
    private volatile File tempFile;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        onStartOrResumeListener = listener;
        return this;
    }

    /** Starts the download and returns its id, unique and increasing. */
    public int start(OnDownloadListener listener) {
        // This stub numbers downloads from a counter, unlike PRDownloader, which derives the id
        // from url, dirPath and fileName.
        downloadId = PRDownloader.register(this);
        Thread thread = new Thread(() -> run(listener), "PRDownloader-" + downloadId);
        thread.setDaemon(true);
        thread.start();
        return downloadId;
    }

    void cancel() {
        cancelled = true;
        Call current = call;
        if (current != null) {
            current.cancel();
        }
        File temp = tempFile;
        if (temp != null) {
            temp.delete();
        }
    }

    private void run(OnDownloadListener listener) {
        mainHandler.post(() -> {
            if (!cancelled && onStartOrResumeListener != null) {
                onStartOrResumeListener.onStartOrResume();
            }
        });
        Error error = null;
        try {
            File dir = new File(dirPath);
            dir.mkdirs();
            call = PRDownloader.CLIENT.newCall(new Request.Builder().url(url).build());
            if (cancelled) {
                return;
            }
            try (Response response = call.execute()) {
                if (!response.isSuccessful()) {
                    error = Error.server(response.code(), response.message());
                } else {
                    // A new randomly named part file is used each run, so this stub always
                    // downloads from the start, unlike PRDownloader, which can pause and resume.
                    tempFile = File.createTempFile(fileName + ".dl-", ".part", dir);
                    try (BufferedSink sink = Okio.buffer(Okio.sink(tempFile))) {
                        sink.writeAll(response.body().source());
                    }
                    if (cancelled) {
                        return;
                    }
                    Files.move(tempFile.toPath(), new File(dir, fileName).toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        } catch (IOException | IllegalArgumentException e) {
            error = Error.connection(e);
        } finally {
            File temp = tempFile;
            if (temp != null) {
                temp.delete();
            }
        }
        Error result = error;
        mainHandler.post(() -> {
            if (cancelled) {
                return;
            }
            PRDownloader.unregister(downloadId);
            if (listener == null) {
                return;
            }
            if (result == null) {
                listener.onDownloadComplete();
            } else {
                listener.onError(result);
            }
        });
    }
}
