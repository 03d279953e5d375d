package ru.welsavia.channelone.tv1player.epg.model;

/**
 * Subclasses supply only the id used when querying the contractor's EPG.
 */
public abstract class Category {
    /**
     * @return The category id to be requested from the contractor's EPG.
     */
    abstract public String getCategoryIdInContractorEpg();
}
