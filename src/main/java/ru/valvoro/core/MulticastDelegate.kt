/*
 * Keeps listeners through weak references so it does not keep them alive. Invoking it drops
 * cleared references and runs the callback on each listener still reachable.
 */
package ru.valvoro.core

import java.lang.ref.WeakReference

class MulticastDelegate<T> {

    private val weakDelegates = arrayListOf<WeakReference<T>>()

    fun addDelegate(delegate: T) {
        weakDelegates += delegate.weak()
    }

    operator fun invoke(invocation: (T) -> Unit) {
        weakDelegates.retainAll { it.get() != null }

        for (delegate in weakDelegates) {
            delegate.get()?.let(invocation)
        }
    }
}
