/*
 * Bridges a single callback result into a coroutine, and emmit or emmitThrow may run before or
 * after await. If the outcome arrives before await, it is stored and delivered as soon as await
 * suspends; if it arrives after, it resumes the stored continuation directly.
 */
package ru.welsavia.channelone.tv1player.util

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine

class Promise<T> {
    private var continuation: CancellableContinuation<Any?>? = null
    private var breakawayValue: BreakawayValue? = null
    private var breakawayThrowable: BreakawayValue? = null

    data class BreakawayValue(val value: Any?)

    suspend fun await(): Any? {
        return coroutineScope {
            try {
                suspendCancellableCoroutine<Any?> { cont ->
                    continuation = cont
                    // A stored throwable takes precedence over a stored value. With neither
                    // stored, await stays suspended until an emit arrives.
                    if (cont.isActive) {
                        if (breakawayThrowable == null) {
                            breakawayValue?.let { cont.resume(it.value) }
                        } else {
                            breakawayThrowable?.let {
                                it.value as Throwable
                                cont.resumeWithException(it.value)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // This also catches cancellation, which is printed and then rethrown unchanged.
                e.printStackTrace()
                throw e
            }
        }
    }

    fun emmit(obj: Any?) {
        if (continuation == null)
            breakawayValue =
                BreakawayValue(obj)
        else {
            // Once the continuation has been resumed or cancelled it is inactive, so later emits
            // are silently dropped; before await, repeated calls simply overwrite the stored
            // outcome.
            if (continuation?.isActive == false) return
            continuation?.resume(obj)
        }
    }

    fun emmitThrow(e: Throwable) {
        if (continuation == null)
            breakawayThrowable =
                BreakawayValue(e)
        else {
            if (continuation?.isActive == false) return
            continuation?.resumeWithException(e)
        }
    }
}
