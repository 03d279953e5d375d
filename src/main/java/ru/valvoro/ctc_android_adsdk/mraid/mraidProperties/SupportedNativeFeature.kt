package ru.valvoro.ctc_android_adsdk.mraid.mraidProperties

/** The device features that MRAID lets an ad ask for, named as mraid.js names them. */
enum class SupportedNativeFeature { sms, tel, calendar, storePicture, inlineVideo }
