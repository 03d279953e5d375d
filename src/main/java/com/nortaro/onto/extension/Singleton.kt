/*
 * Lazily builds one shared instance per holder, using double-checked locking on a volatile field.
 */
package com.nortaro.onto.extension

import kotlin.collections.getOrNull

open class Singleton<T, A>(private val constructor: (A?) -> T) {
    @Volatile
    private var instance: T? = null

    fun getInstance(vararg args: A): T {
        if (instance == null) {
            synchronized(this) {
                if (instance == null) {
                    // Only the first call's first argument is used, or null when none is given.
                    instance = constructor(args.getOrNull(0))
                }
            }
        }
        return instance!!
    }
}
