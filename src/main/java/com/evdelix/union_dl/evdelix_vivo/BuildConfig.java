package com.evdelix.union_dl.evdelix_vivo;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.evdelix.union_dl.evdelix_vivo";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "evdelix_vivoWithUpdateWithApplicationWithAgreementSplashDlOnlineDex";
  public static final String FLAVOR_dex = "dex";
  public static final String FLAVOR_app = "evdelix_vivo";
  public static final String FLAVOR_application = "withApplication";
  public static final String FLAVOR_splash = "withAgreementSplash";
  public static final String FLAVOR_switch = "withUpdate";
  public static final String FLAVOR_env = "online";
  public static final String FLAVOR_sdk = "dl";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  @Deprecated
  public static final String APPLICATION_ID = "com.evdelix.union_dl.evdelix_vivo";
}
