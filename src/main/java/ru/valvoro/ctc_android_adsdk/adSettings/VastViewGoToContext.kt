package ru.valvoro.ctc_android_adsdk.adSettings

/** Where the user asked for the ad's site: its link label or anywhere on the ad. */
enum class VastViewGoToContext { Label, Fullscreen }
