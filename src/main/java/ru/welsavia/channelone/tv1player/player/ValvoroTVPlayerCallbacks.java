/*
 * Lets a player accept ad-event and buffering listeners, one setter for each.
 */
package ru.welsavia.channelone.tv1player.player;

public interface ValvoroTVPlayerCallbacks {

    void setAdEventsListener(AdEventsListener adEventsListener);

    void setBufferingPlayerListener(BufferingPlayerListener bufferingPlayerListener);

}
