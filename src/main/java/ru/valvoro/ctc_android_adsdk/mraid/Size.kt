package ru.valvoro.ctc_android_adsdk.mraid

/** A size in dp, as mraid.js takes it. */
data class Size(val width: Int, val height: Int)
