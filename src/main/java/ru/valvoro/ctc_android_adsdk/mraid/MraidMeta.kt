package ru.valvoro.ctc_android_adsdk.mraid

import ru.valvoro.interfaces.adstate.AdMeta

/** The meta of a prepared MRAID ad. */
class MraidMeta : AdMeta
