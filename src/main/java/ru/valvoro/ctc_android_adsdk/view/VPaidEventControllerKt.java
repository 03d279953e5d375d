package ru.valvoro.ctc_android_adsdk.view;

public abstract class VPaidEventControllerKt {
    /**
     * Name of the JavaScript namespace for VPAID events; the getter returns it unchanged.
     */
    public static final String jsNsVpaidEvents = "androidVpaidEvents";

    public static final String getJsNsVpaidEvents() {
        return jsNsVpaidEvents;
    }
}
