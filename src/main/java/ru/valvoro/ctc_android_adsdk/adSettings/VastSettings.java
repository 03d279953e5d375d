package ru.valvoro.ctc_android_adsdk.adSettings;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import ru.valvoro.models.AdMediaFileType;

public interface VastSettings extends AdSettings {
    VastProcessingListener getVastProcessingListener();
    VastViewOverlayTrackingListener getVastTrackingListener();
    Function1<String, Unit> getShowUrlHandler();
    AdMediaFileType[] getFileTypes();
    /**
     * Returns a producer rather than an overlay, so each call can build a new view.
     */
    Function0<VastViewOverlay> getVastViewOverlayProducer();
}
