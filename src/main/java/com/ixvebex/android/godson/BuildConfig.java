package com.ixvebex.android.godson;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ixvebex.android.godson";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 399;
  public static final String VERSION_NAME = "v3.2.21";
}
