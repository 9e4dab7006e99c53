package com.lansalia.farmoonplus;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "vada.farmoon.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "farmoonXBanki";
  public static final int VERSION_CODE = 116;
  public static final String VERSION_NAME = "116.0.0.0";
}
