/*
 * Collects player fragment options as keyed entries in a Bundle, and getResult hands that Bundle
 * to ValvoroTVPlayerFragment.createNewInstance. The setters can be called in any order; calling
 * one twice overwrites its key. Subclasses add further keys to the same public bundle.
 */
package ru.welsavia.channelone.tv1player.player;

import android.os.Bundle;

public abstract class PlayerFragmentBuilder {

    public Bundle bundle;

    public PlayerFragmentBuilder() {
        this.bundle = new Bundle();
    }

    public void setBackgroundColor(int colorRes) {
        bundle.putInt("arg_background_color", colorRes);
    }

    public void isProgressBarVisible(boolean isVisible) {
        bundle.putBoolean("is_progress_bar_visible", isVisible);
    }

    public void isValvoroLogoVisible(boolean isVisible) {
        bundle.putBoolean("is_logo_visible", isVisible);
    }

    public void setCloseFragmentWhenExitPressed(boolean needToClose) {
        bundle.putBoolean("arg_close_activity_when_negative", needToClose);
    }

    public ValvoroTVPlayerFragment getResult() {
        return ValvoroTVPlayerFragment.createNewInstance(bundle);
    }

}
