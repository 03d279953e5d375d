/*
 * Player state listener registered when the player initialises; once playback starts, it marks the
 * activity as playing, shows the channel name and hides overlays.
 */
package com.nortaro.ontz;

import ru.welsavia.channelone.tv1player.player.VideoPlayer;

/**
 * Only STARTED is handled; every other state is ignored.
 */
class MainActivity$7$1 implements VideoPlayer.OnStateChangedListener {
    /**
     * The enclosing player listener, used only to reach its activity.
     */
    final MainActivity$7 outer;

    MainActivity$7$1(MainActivity$7 outer) {
        this.outer = outer;
    }

    public void onStateChanged(VideoPlayer.State state) {
        if (state == VideoPlayer.State.STARTED) {
            // This flag is also set when an ad starts in fullscreen, so either content or an ad
            // can set it.
            this.outer.activity.valvoroPlaybackStarted = true;
            this.outer.activity.videoController.SetTextForTVName(this.outer.activity.currentChannel.getName()); // отобразим имя канала
            outer.activity.hideOverlays();
            outer.activity.appendLog("Запуск воспроизведения плеера Витрина");
        }
    }

}
