package ru.valvoro.interfaces.adstate

/** What a prepared ad holds; NoBannerMeta means nothing to show. */
interface AdMeta
