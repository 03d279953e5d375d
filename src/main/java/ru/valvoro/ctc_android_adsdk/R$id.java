package ru.valvoro.ctc_android_adsdk;

/**
 * Integer view identifiers for ad screens: title, close, open and skip controls, countdown text,
 * play button, player view and layer, progress bar and touch area. Code passes these to
 * findViewById.
 */
public final class R$id {
  public static final int adTitleV = 2131361858;

  public static final int closeAdV = 2131361980;

  public static final int countdownTextV = 2131361990;

  public static final int openAdV = 2131362457;

  public static final int playButtonV = 2131362478;

  public static final int playerViewV = 2131362480;

  public static final int player_layer = 2131362481;

  public static final int progressBarV = 2131362493;

  public static final int skipAdV = 2131362559;

  public static final int touchArea = 2131362662;
}
