package com.branovex.FortuneCasino;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.branovex.FortuneCasino";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 400;
  public static final String VERSION_NAME = "5.0.0";
}
