package ru.valvoro.interfaces

import kotlinx.coroutines.Deferred
import ru.valvoro.interfaces.adstate.AdMeta

/**
 * An ad's content once its URL is fetched: the view that shows it, its data for that view and
 * what it holds.
 */
interface AdContentProvider {
    fun adView(): AdView?
    suspend fun getData(): Deferred<*>?
    suspend fun getMeta(): Deferred<AdMeta>?
}
