/*
 * Holds one value, either given up front or built by a factory when value() is first called, after
 * which the result is cached.
 */
package ru.valvoro.core

class Delayed {

    private val list = arrayListOf<Any?>()

    private var rawValue: Value

    constructor(value: Any?) {
        rawValue = Value.Calculated(value)
    }

    constructor(initializer: () -> Any?) {
        rawValue = Value.Lazy(initializer)
    }

    fun value() : Any? {
        when (val value = rawValue) {
            is Value.Lazy -> {
                val newValue = value.factory()
                // Swapping in Calculated makes later calls return this result, null included,
                // without running the factory again.
                rawValue = Value.Calculated(newValue)
                return newValue
            }
            is Value.Calculated -> return value.value
        }
    }

    sealed class Value() {
        class Lazy(val factory: () -> Any?): Value()
        class Calculated(val value: Any?): Value()
    }
}
