package ru.valvoro.ctc_android_adsdk.mraid.mraidProperties

/** The MRAID states, named as mraid.js names them. */
enum class MraidState { loading, default, expanded, resized, hidden }
