package com.dorrira.app.fzjh.vivo;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dorrira.app.fzjh.vivo";
  public static final String BUILD_TYPE = "vivo_release";
  public static final String FLAVOR = "vivo";
  public static final int VERSION_CODE = 60;
  public static final String VERSION_NAME = "1.6.0";
}
