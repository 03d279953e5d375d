package ru.valvoro.ctc_android_adsdk;

/**
 * Integer identifiers of five layout resources. Code refers to them by these constant names when
 * it inflates views.
 */
public final class R$layout {
  public static final int vast_overlay_v = 2131558630;

  public static final int view_loading_v = 2131558631;

  public static final int view_mraid_v = 2131558632;

  public static final int view_player_layer_v = 2131558633;

  public static final int view_vast_v = 2131558634;
}
