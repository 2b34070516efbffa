package cl.mellabex.janus.player.sonarfm.model.media_stream;

/**
 * Plain value kept in Hawk by SessionDataManager.storePreferences.
 */
public class CustomerPreferences {
}
