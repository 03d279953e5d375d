package ru.valvoro.interfaces.adstate;

public final class VastAdMeta implements AdMeta {
    /**
     * Public and mutable, so the flag can change after construction.
     */
    public boolean isExclusive;

    public VastAdMeta(boolean isExclusive) {
        this.isExclusive = isExclusive;
    }
}
