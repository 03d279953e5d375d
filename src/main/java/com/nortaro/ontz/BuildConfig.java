package com.nortaro.ontz;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.nortaro.ontz";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.1.14.7";
  public static final boolean isHuaweiVersion = 1==0;
  public static final int VERSION_CODE = 999;
}
