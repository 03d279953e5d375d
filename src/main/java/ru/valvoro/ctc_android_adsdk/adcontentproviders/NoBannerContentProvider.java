package ru.valvoro.ctc_android_adsdk.adcontentproviders;

import kotlin.coroutines.Continuation;

import ru.valvoro.interfaces.AdContentProvider;
import ru.valvoro.interfaces.adstate.NoBannerMeta;

/**
 * Shared stateless instance; data and meta both come from NoBannerMeta.INSTANCE, and the
 * continuation is ignored.
 */
public final class NoBannerContentProvider implements AdContentProvider {
    public static final NoBannerContentProvider INSTANCE = new NoBannerContentProvider();

    @Override
    public Object getData(Continuation continuation) {
        return NoBannerMeta.INSTANCE.getDataPromise();
    }

    @Override
    public Object getMeta(Continuation continuation) {
        return NoBannerMeta.INSTANCE.getMetaPromise();
    }

    /**
     * Always returns null.
     */
    @Override
    public Void adView() {
        return null;
    }
}
