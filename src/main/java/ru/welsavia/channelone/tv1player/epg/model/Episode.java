package ru.welsavia.channelone.tv1player.epg.model;

public abstract class Episode {
    /**
     * The episode number is a String, so callers must parse it themselves.
     */
    abstract public String getNum();
}
