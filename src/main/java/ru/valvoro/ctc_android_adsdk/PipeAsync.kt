/*
 * Starts a GlobalScope coroutine that passes the collection's elements, each expected to be a
 * Deferred, to single in iteration order.
 */
package ru.valvoro.ctc_android_adsdk

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

fun  pipeAsync(
    collection: Collection<Any>,
    condition : suspend (Any?)  -> Any? = { true }
): Deferred<Any?> {
    // With the default condition every element is awaited unless one yields null.
    return GlobalScope.async {
        single(collection.iterator(), condition)
    }
}

/** The extension form: the results keep their type. */
@JvmName("pipeAsyncTyped")
@Suppress("UNCHECKED_CAST")
fun <T> Collection<Deferred<T>>.pipeAsync(condition: suspend (T) -> Boolean = { true }): Deferred<T?> =
    pipeAsync(this as Collection<Any>) { condition(it as T) } as Deferred<T?>
