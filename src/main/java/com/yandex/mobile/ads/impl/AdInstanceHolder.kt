/*
 * Keeps one process-wide AdInstanceHolder wrapping an AdsDataSource. InstanceProvider.getOrCreate
 * creates it lazily, using double-checked locking on the companion's lock.
 */
package com.yandex.mobile.ads.impl

import android.content.Context

internal class AdInstanceHolder private constructor(
    val delegate: AdsDataSource,
) {

    constructor(params: AdsDataSourceParams) : this(AdsDataSource(params))

    object InstanceProvider {

        // Only the first call's context builds the params; later calls return the same holder and
        // ignore their context. Because the field is volatile, the unlocked null check sees a
        // fully built instance, so requireNotNull does not fail after the block.
        fun getOrCreate(context: Context): AdInstanceHolder {
            if (instance == null) {
                synchronized(lock) {
                    if (instance == null) {
                        instance = AdInstanceHolder(
                            AdsDataSourceFactory.createParams(
                                applicationContext = context,
                            )
                        )
                    }
                }
            }
            return requireNotNull(instance)
        }
    }

    companion object {

        @Volatile
        private var instance: AdInstanceHolder? = null

        private val lock = Any()
    }
}
