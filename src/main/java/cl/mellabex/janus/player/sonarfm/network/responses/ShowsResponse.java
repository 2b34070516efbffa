/*
 * Gson target shared by all three show calls of MediaStreamAPI; data lists the shows.
 */
package cl.mellabex.janus.player.sonarfm.network.responses;

import cl.mellabex.janus.player.sonarfm.model.media_stream.Show;

import java.util.List;

public class ShowsResponse {

    private List<Show> data;

    public List<Show> getData() {
        return data;
    }
}
