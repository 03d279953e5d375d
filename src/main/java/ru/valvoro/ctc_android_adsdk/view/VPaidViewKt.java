package ru.valvoro.ctc_android_adsdk.view;

/**
 * Fixed JavaScript names: the view namespace and the ad variable.
 */
public abstract class VPaidViewKt {
    public static final String jsNsVpaidView = "androidVpaidView";
    public static final String vpaidJsVar = "vpaidAd";

    public static final String getJsNsVpaidView() {
        return jsNsVpaidView;
    }

    public static final String getVpaidJsVar() {
        return vpaidJsVar;
    }
}
