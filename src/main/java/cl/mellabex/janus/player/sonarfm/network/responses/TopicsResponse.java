/*
 * Gson target of SonarAPI.getTopics; data holds the topics, null if absent.
 */
package cl.mellabex.janus.player.sonarfm.network.responses;

import cl.mellabex.janus.player.sonarfm.model.sonar.Topic;

import java.util.List;

public class TopicsResponse {

    private List<Topic> data;

    public List<Topic> getData() {
        return data;
    }
}
