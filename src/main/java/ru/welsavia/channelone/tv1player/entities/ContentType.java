/*
 * Lists three content kinds, each printing its short lowercase code from toString instead of its
 * name.
 */
package ru.welsavia.channelone.tv1player.entities;

public enum ContentType {
    LIVE("live"), DVR("dvr"), VOD("vod");
    private final String value;

    ContentType(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
