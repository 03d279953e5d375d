/*
 * Integer identifiers of two animation resources, scale_in and scale_out, for loading by id.
 */
package ru.valvoro.ctc_android_adsdk;

public final class R$anim {
  public static final int scale_in = 2130772001;

  public static final int scale_out = 2130772002;
}
