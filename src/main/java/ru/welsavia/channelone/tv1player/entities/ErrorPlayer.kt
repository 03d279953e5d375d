package ru.welsavia.channelone.tv1player.entities

/** The player's last error: its code and the message of its cause. */
class ErrorPlayer(val errorCode: Int, val message: String)
