package ru.valvoro.ctc_android_adsdk;

/**
 * Integer identifiers of five string resources: two dialog button labels, the app name, a default
 * ad title and link text.
 */
public final class R$string {
  public static final int ad_dialog_negative = 2131886114;

  public static final int ad_dialog_positive = 2131886115;

  public static final int app_name = 2131886118;

  public static final int default_ad_title = 2131886213;

  public static final int go_to_ad_site = 2131886307;
}
