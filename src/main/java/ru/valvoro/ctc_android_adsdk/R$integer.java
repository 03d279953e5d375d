package ru.valvoro.ctc_android_adsdk;

/**
 * Holds no integer resource identifiers; the class declares no members.
 */
public final class R$integer {
}
