/*
 * Play, pause and playing-state helpers for SimpleExoPlayer, built on its playWhenReady flag.
 */
package ru.valvoro.extensions

import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer

internal fun SimpleExoPlayer.isPlaying(): Boolean {
    // True only when the player is ready and set to play; buffering or ended states give false
    // even with playWhenReady set.
    return playWhenReady && playbackState == Player.STATE_READY
}

internal fun SimpleExoPlayer.play(){
    playWhenReady = true
}

internal fun SimpleExoPlayer.pause(){
    playWhenReady = false
}
