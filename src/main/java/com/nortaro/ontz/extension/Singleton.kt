package com.nortaro.ontz.extension

open class Singleton<out O: Any>(private val constructor: (Any?)->O) {

    @Volatile private var instance: O? = null

    // The first argument, if any, is passed to the constructor on first creation
    fun getInstance(vararg args: Any?) = instance ?: synchronized(this) {
        // Rechecked under the lock so concurrent first calls construct only one instance.
        instance ?: constructor(args.getOrNull(0)).also { instance = it }
    }

}
