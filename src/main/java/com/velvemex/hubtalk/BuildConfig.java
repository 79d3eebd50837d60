package com.velvemex.hubtalk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.velvemex.hubtalk";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 2015;
  public static final String VERSION_NAME = "2.0.15";
}
