/*
 * Wraps any receiver in a WeakReference, so the receiver can still be garbage-collected.
 */
package ru.valvoro.core

import java.lang.ref.WeakReference

internal fun <T> T.weak() = WeakReference(this)
