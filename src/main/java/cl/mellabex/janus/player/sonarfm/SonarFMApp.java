/*
 * Application entry point that configures Realm before the data managers open their Realm
 * instances, then sets up the player service controller and Hawk storage. initRealm must come
 * first, because the managers' init methods call Realm.getDefaultInstance.
 */
package cl.mellabex.janus.player.sonarfm;

import android.content.Intent;

import androidx.multidex.MultiDexApplication;

import cl.mellabex.janus.player.sonarfm.data.ArticlesDataManager;
import cl.mellabex.janus.player.sonarfm.data.DownloadDataManager;
import cl.mellabex.janus.player.sonarfm.data.FavoriteDataManager;
import cl.mellabex.janus.player.sonarfm.data.ScheduleDataManager;
import cl.mellabex.janus.player.sonarfm.data.SessionDataManager;
import cl.mellabex.janus.player.sonarfm.data.ShowDataManager;
import cl.mellabex.janus.player.sonarfm.service.PlayerServiceController;

import com.orhanobut.hawk.Hawk;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class SonarFMApp extends MultiDexApplication {

    public static Intent mServiceIntent;

    @Override
    public void onCreate() {
        super.onCreate();

        initRealm();

        ScheduleDataManager.init();
        ShowDataManager.init();
        SessionDataManager.init();
        FavoriteDataManager.init();
        DownloadDataManager.init(this);
        ArticlesDataManager.init();

        PlayerServiceController.init(this);

        Hawk.init(this).build();
    }

    private void initRealm() {
        Realm.init(this);
        // When the schema changes, the whole local database, including download records, is
        // deleted instead of migrated.
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build());
    }
}
