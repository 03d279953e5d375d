package ru.valvoro.ctc_android_adsdk;

/**
 * Holds no style resource identifiers; the class declares no members.
 */
public final class R$style {
}
