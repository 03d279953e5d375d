package ru.valvoro.core

internal val Collection<*>.delayed: DelayedArray
    get() = DelayedArray(this.map { Delayed(it) })
