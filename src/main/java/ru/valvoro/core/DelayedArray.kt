package ru.valvoro.core

internal val Collection<*>.delayed: DelayedArray
    get() = DelayedArray(this.map { Delayed(it) })

/** The values of delayed items, each worked out when first read. */
class DelayedArray(private val items: List<Delayed>) : AbstractList<Any?>() {
    override val size get() = items.size

    override fun get(index: Int) = items[index].value()
}

/** This collection as a list whose items are each read once, when first asked for. */
@Suppress("UNCHECKED_CAST")
fun <T> Collection<T>.getDelayed(): List<T> = delayed as List<T>
