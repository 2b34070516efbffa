/*
 * Gson target of SonarAPI.getTVList; data holds the TV items, null if absent.
 */
package cl.mellabex.janus.player.sonarfm.network.responses;

import cl.mellabex.janus.player.sonarfm.model.sonar.TVItem;

import java.util.List;

public class TVResponse {

    private List<TVItem> data;

    public List<TVItem> getData() {
        return data;
    }
}
