package com.belravex.store;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.wyeth.nestlehealth";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 2518;
  public static final String VERSION_NAME = "1.0.18";
  // Fields from build type: release
  public static final String BASE_HOST = "https://backend.example/";
}
