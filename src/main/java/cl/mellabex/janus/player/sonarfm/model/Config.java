/*
 * Gson-mapped app configuration; the annotations tie JSON keys to fields, and with getters only,
 * deserialization is the only way to set values.
 */
package cl.mellabex.janus.player.sonarfm.model;

import com.google.gson.annotations.SerializedName;

public class Config {
    @SerializedName("share_url")
    private String shareUrl;

    /**
     * The JSON key baseAPIURL maps to msBaseUrl, and baseProntusURL maps to sonarBaseUrl.
     */
    @SerializedName("baseAPIURL")
    private String msBaseUrl;

    @SerializedName("baseProntusURL")
    private String sonarBaseUrl;

    @SerializedName("producer_id")
    private String producerId;

    @SerializedName("stream_id")
    private String streamId;

    @SerializedName("tagDFP")
    private String tagDFP;

    public String getMsBaseUrl() {
        return msBaseUrl;
    }
    public String getSonarBaseUrl() {
        return sonarBaseUrl;
    }

    public String getTagDFP() {
        return tagDFP;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getProducerId() {
        return producerId;
    }

    public String getStreamId() {
        return streamId;
    }
}
