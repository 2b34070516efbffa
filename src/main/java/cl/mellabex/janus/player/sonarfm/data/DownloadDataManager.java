/*
 * Downloads episode audio files into the app's private files directory with PRDownloader and
 * tracks each one as a Download record in Realm, per customer. init must run first to set the
 * context and the Realm used by every other method. startDownload skips episodes that already have
 * a record, builds the record, and either marks it completed when the file already exists or
 * starts a download. That download's listeners move the status from QUEUED to DESCARGANDO to
 * COMPLETED. exist, get and remove find records by an id made of the episode id followed by the
 * customer id, and remove cancels the download, deletes the file and deletes the record.
 */
package cl.mellabex.janus.player.sonarfm.data;

import android.app.DownloadManager;
import android.content.Context;
import android.util.Log;

import cl.mellabex.janus.player.sonarfm.model.media_stream.Content;
import cl.mellabex.janus.player.sonarfm.model.media_stream.Episode;
import cl.mellabex.janus.player.sonarfm.model.media_stream.Image;
import cl.mellabex.janus.player.sonarfm.model.media_stream.Meta;
import cl.mellabex.janus.player.sonarfm.model.media_stream.Show;
import cl.mellabex.janus.player.sonarfm.model.sonar.Download;
import cl.mellabex.janus.player.sonarfm.util.Utils;

import com.downloader.OnDownloadListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.io.File;

public class DownloadDataManager {

    private static Realm mRealm;
    private static DownloadManager downloadManager;
    private static Context mContext;

    private static final String TAG = DownloadDataManager.class.getSimpleName();

    public static void init(Context context) {

        mContext = context;

        downloadManager = (DownloadManager) context.getSystemService(Context
                .DOWNLOAD_SERVICE);

        mRealm = Realm.getDefaultInstance();
    }

    public static void startDownload(Episode episode) {

        // An existing record for this customer and episode stops a second download, whatever its
        // status.
        if (exist(episode.getId(), SessionDataManager.getCustomerId())) {
            Log.e(TAG, "startDownload: Already stored");
            return;
        }

        String folderPath = mContext.getFilesDir().getAbsolutePath();
        String uri = episode.getContent().get(0).getValue().getMeta().get(0).getUrl();
        // The extension is taken from the last "." in the url. For example, ".../ep.mp3" with
        // episode id "7" gives the file name "7.mp3".
        String extension = uri.substring(uri.lastIndexOf("."));
        String fileName = episode.getId() + extension;
        Show show = ShowDataManager.getShow(episode.getShowId());

        RealmList<Image> realmImageList = show.getImages();
        // "#" is stored as the image when the show has no images.
        String image = realmImageList.isEmpty() ? "#" : realmImageList.get(0).getPath();

        final Download download = new Download();
        download.setCustomerId(SessionDataManager.getCustomerId());
        download.setItemId(episode.getId());
        download.setTitle(show.getTitle());
        download.setDescription(Utils.StringUtils.formatDate(episode.getContent().get(0).getValue().getDateRecorded(),
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                -4));
        download.setType(Download.TYPE_EPISODE);
        download.setImage(image);
        download.setFileURI(fileName);
        download.createUniqueKey();
        download.setStatus("QUEUED");

        File file = new File(folderPath + "/" + fileName);

        // A file left on disk is reused, and the record is marked completed without downloading
        // again.
        if (file.exists()) { // Existe de descarga?
            Log.e(TAG, "onDownloadPressed: exist");
            download.setStatus("COMPLETED");
        } else {
            // The id returned by PRDownloader is stored as the query id so that remove can cancel
            // this download.
            int downloadId = PRDownloader.download(uri, folderPath, fileName)
                    .build()
                    .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                        @Override
                        public void onStartOrResume() {
                            download.setStatus("DESCARGANDO");
                            // Each listener rewrites the same download object with its new status,
                            // replacing the stored record.
                            mRealm.executeTransaction(realm -> mRealm.insertOrUpdate(download));

                        }
                    })
                    .start(new OnDownloadListener() {
                        @Override
                        public void onDownloadComplete() {
                            download.setStatus("COMPLETED");
                            mRealm.executeTransaction(realm -> mRealm.insertOrUpdate(download));

                        }

                        @Override
                        public void onError(com.downloader.Error error) {

                            Log.e(TAG, "onError: " + error.toString());
                            // The record goes, so that the episode can be downloaded again.
                            remove(download.getCustomerId(), download.getItemId());
                        }
                    });

            download.setQueryID(downloadId);
        }

        // The record is stored right away, with status QUEUED or COMPLETED and the query id
        // already set; the download listeners overwrite it later.
        mRealm.executeTransaction(realm -> mRealm.insertOrUpdate(download));
    }

    /**
     * The argument order here is (episode id, customer id), while remove takes (customer id,
     * episode id).
     */
    public static boolean exist(String uuid, String customerId) {

        return mRealm
                .where(Download.class)
                .equalTo("id", uuid + customerId)
                .count() > 0;
    }

    public static Download get(String uuid, String customerId) {

        return mRealm
                .where(Download.class)
                .equalTo("customerId", customerId)
                .equalTo("id", uuid + customerId)
                .findFirst();
    }

    /**
     * The results are live, so they reflect later inserts and deletes while mRealm stays open.
     */
    public static RealmResults<Download> getAll(String customerId) {

        return mRealm
                .where(Download.class)
                .equalTo("customerId", customerId)
                .findAll();
    }

    public static void remove(String customerId, String uuid) {

        RealmResults<Download> result = mRealm
                .where(Download.class)
                .equalTo("id", uuid + customerId)
                .findAll();

        if (result != null && !result.isEmpty()) {

            // The path is rebuilt from the stored file name in the same files directory that
            // startDownload used.
            File file = new File(mContext.getFilesDir().getAbsolutePath() + "/" + result.get(0).getFileURI());


            PRDownloader.cancel(result.get(0).getQueryID());

            if (file.exists()) {
                file.delete();
            }


            // Realm deletions must run inside a transaction. The file is deleted before the
            // record, while result.get(0) can still be read.
            mRealm.executeTransaction(realm -> result.deleteAllFromRealm());
        } else {
            Log.e(TAG, "remove: NOT FOUND");
        }
    }
}
