package ru.welsavia.channelone.tv1player.widget

/** Hears the player switch fullscreen; the live controls report nothing of it. */
interface OnFullScreenChangeListener
