/*
 * Names the three VPAID view modes, each carrying the lowercase string held in value and returned
 * by getValue.
 */
package ru.valvoro.models;

public enum VPaidViewMode {
    NORMAL("normal"),
    THUMBNAIL("thumbnail"),
    FULLSCREEN("fullscreen");
    
    public final String value;

    VPaidViewMode(String value) {
        this.value = value;
    }

    public final String getValue() {
        return this.value;
    }
}
