/*
 * Gson target of SonarAPI.getHighlights; data stays null when the JSON has no data key.
 */
package cl.mellabex.janus.player.sonarfm.network.responses;

import cl.mellabex.janus.player.sonarfm.model.sonar.Highlight;

import java.util.List;

public class HighlightResponse {

    private List<Highlight> data;

    public List<Highlight> getData() {
        return data;
    }
}
