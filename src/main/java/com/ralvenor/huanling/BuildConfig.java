package com.ralvenor.huanling;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.huanling.dlry";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "dlry7210_50M";
  public static final int VERSION_CODE = 125;
  public static final String VERSION_NAME = "1.2.5";
}
