package com.belrevan.sw;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.belrevan.sw";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "kh";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
