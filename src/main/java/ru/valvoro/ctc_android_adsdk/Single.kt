package ru.valvoro.ctc_android_adsdk

import kotlinx.coroutines.Deferred

// Awaits the deferreds one by one while the condition holds; returns the last non-null result.
suspend fun single(iterator: Iterator<*>, function: suspend (Any?) -> Any?): Any? {
    return if (iterator.hasNext()) {
        val funResult = (iterator.next() as Deferred<*>?)?.await()

        // Null ends the chain; the previous level then keeps its own result.
        if(funResult == null) return null

        // Condition must return Boolean.
        if(function(funResult) as Boolean) {
            single(iterator, function) ?: funResult
        } else {
            funResult
        }
    } else null
}
