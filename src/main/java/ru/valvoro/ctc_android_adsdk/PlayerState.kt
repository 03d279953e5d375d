package ru.valvoro.ctc_android_adsdk

/** The ad player's states as PlayerLayerView reports them. */
enum class PlayerState { NotSetURL, ReadyToPlay, Buffering, BufferFinished, PlayedToTheEnd, Error }
