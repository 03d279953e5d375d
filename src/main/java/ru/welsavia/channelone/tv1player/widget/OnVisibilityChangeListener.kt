package ru.welsavia.channelone.tv1player.widget

/** Hears the player's controls show and hide; the live controls report nothing of it. */
interface OnVisibilityChangeListener
