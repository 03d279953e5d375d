/*
 * Request payload for a Chromecast channel that carries an action string and a receiver config
 * URL, each serialized under a snake_case key through both Gson and Jackson annotations. The
 * request id lives in a public boxed Long that the Request interface getter and setter read and
 * write.
 */
package ru.welsavia.channelone.tv1player.cast;

import com.google.gson.annotations.SerializedName;
import com.fasterxml.jackson.annotation.JsonProperty;

import su.litvak.chromecast.api.v2.Request;

/**
 * Custom request object.
 */
public class CastRequest implements Request {

    @SerializedName("action")
    @JsonProperty("action")
    final String action;

    @SerializedName("receiver_config_url")
    @JsonProperty("receiver_config_url")
    final String receiverConfigUrl;

    public Long id;

    public CastRequest(String action, String receiverConfigUrl) {
        this.action = action;
        this.receiverConfigUrl = receiverConfigUrl;
    }

    @Override
    public Long getRequestId() {
        return id;
    }

    @Override
    public void setRequestId(Long l) {
        id = l;
    }

}
