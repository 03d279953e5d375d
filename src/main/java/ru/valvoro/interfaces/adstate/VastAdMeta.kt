package ru.valvoro.interfaces.adstate

class VastAdMeta(
    /**
     * Public and mutable, so the flag can change after construction.
     */
    @JvmField var isExclusive: Boolean
) : AdMeta
