package ru.valvoro.ctc_android_adsdk

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

fun  pipeAsync(
    collection: Collection<Any>,
    condition : suspend (Any?)  -> Any? = { true }
): Deferred<Any?> {
    // GlobalScope: the chain is not cancelled with any caller's scope.
    return GlobalScope.async {
        single(collection.iterator(), condition)
    }
}
