package ru.valvoro.interfaces;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import ru.valvoro.core.MulticastDelegate;
import ru.valvoro.ctc_android_adsdk.adSettings.AdSettings;

public interface AdView {
    MulticastDelegate getMulticast();
    void prepare(Object data, AdSettings settings);
    /**
     * Kotlin suspend function: it returns a result or COROUTINE_SUSPENDED and resumes the
     * continuation later.
     */
    Object play(Continuation<? super Unit> continuation);
    void release();
}
