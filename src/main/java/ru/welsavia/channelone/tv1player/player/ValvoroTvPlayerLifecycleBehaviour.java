/*
 * Sets a player's hidden state and visibility, and resumes it from the background with optional
 * autoplay.
 */
package ru.welsavia.channelone.tv1player.player;

public interface ValvoroTvPlayerLifecycleBehaviour {

    void setHiddenState(boolean value);

    void resumeFromBackground(boolean autoPlay);

    void hidePlayer(boolean hide);
}
