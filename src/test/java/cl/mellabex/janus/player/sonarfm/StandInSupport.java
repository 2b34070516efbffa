package cl.mellabex.janus.player.sonarfm;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.StandInBackend;
import cl.mellabex.janus.player.sonarfm.util.Utils;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/**
 * Starts the stand-in back end on a free port and points the app's settings at it; waits on the
 * main looper for background work (HTTP calls, downloads) to come back.
 */
public final class StandInSupport {

    private StandInSupport() { }

    public static StandInBackend startBackend() {
        return startBackend(Paths.get("stubs/backend/sample-data.json"));
    }

    public static StandInBackend startBackend(Path dataFile) {
        StandInBackend backend = StandInBackend.start(dataFile, Paths.get("stubs/backend/media"), 0);
        Utils.APP_CONFIG.CONFIG_URL = backend.baseUrl();
        Utils.APP_CONFIG.SNP_BASE_URL = backend.baseUrl() + "snp/";
        Utils.APP_CONFIG.MS_BASE_URL = backend.baseUrl() + "ms/";
        Utils.APP_CONFIG.SONAR_BASE_URL = backend.baseUrl() + "sonar/";
        return backend;
    }

    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("condition not reached in time");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
