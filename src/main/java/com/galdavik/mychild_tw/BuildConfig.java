package com.galdavik.mychild_tw;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.galdavik.mychild";
  public static final String BUILD_TYPE = "releaseMainLand";
  public static final String ENV = "2";
  public static final int VERSION_CODE = 22;
  public static final String VERSION_NAME = "2.14";
}
