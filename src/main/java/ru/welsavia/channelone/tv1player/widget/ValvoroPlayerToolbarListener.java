package ru.welsavia.channelone.tv1player.widget;

/**
 * Shows and hides the host's toolbar with the player's controls.
 */
public interface ValvoroPlayerToolbarListener {
    void hide();

    void show();
}
