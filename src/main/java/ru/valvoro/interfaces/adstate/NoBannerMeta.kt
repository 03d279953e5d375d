/*
 * Exposes a singleton AdMeta with already-started deferreds: one yields Unit, the other yields the
 * object itself.
 */
package ru.valvoro.interfaces.adstate

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

object NoBannerMeta : AdMeta {
    val dataPromise = GlobalScope.async {

    }
    val metaPromise = GlobalScope.async {
        NoBannerMeta
    }
}
