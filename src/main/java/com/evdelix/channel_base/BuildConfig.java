package com.evdelix.channel_base;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  @Deprecated
  public static final String APPLICATION_ID = "com.evdelix.channel_base";
  public static final String LIBRARY_PACKAGE_NAME = "com.evdelix.channel_base";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "vivoMemberOnline";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  // Fields from product flavor: vivoMemberOnline
  public static final String FLAVOR_channel = "vivo";
  public static final String FLAVOR_env = "online";
  public static final String FLAVOR_isMember = "member";
}
