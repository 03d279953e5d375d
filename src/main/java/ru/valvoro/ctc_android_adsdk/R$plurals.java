package ru.valvoro.ctc_android_adsdk;

/**
 * Integer identifier of one quantity-dependent string resource, used to word a count of seconds.
 */
public final class R$plurals {
  public static final int seconds = 2131755010;
}
