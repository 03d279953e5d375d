/*
 * Lists device kinds whose toString yields a short code; RtTracker sends the MOBILE code as the dv
 * parameter.
 */
package ru.welsavia.channelone.tv1player.trackerRuntime;

public enum DeviceType {
    MOBILE("mob"), DESCTOP("desk"), SMART_TV("stb");
    private final String value;

    DeviceType(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
