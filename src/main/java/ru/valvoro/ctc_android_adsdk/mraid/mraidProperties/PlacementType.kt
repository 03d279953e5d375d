package ru.valvoro.ctc_android_adsdk.mraid.mraidProperties

/** Where an MRAID ad is placed, named as mraid.js names it. */
enum class PlacementType { inline, interstitial }
