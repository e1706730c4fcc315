package com.beldelin.nogi;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "th.in.siamgame.ggplay.lqseacbt";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "sgp";
  public static final int VERSION_CODE = 13;
  public static final String VERSION_NAME = "13.0";
}
