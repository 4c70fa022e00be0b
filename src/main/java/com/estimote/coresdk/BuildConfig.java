package com.estimote.coresdk;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.estimote.coresdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.8";
  public static final String ESTIMOTE_CLOUD_ENDPOINT = System.getProperty("cloud.url", "https://cloud.estimote.com");
  public static final boolean ENABLE_LOG_NETWORK = false;
  public static final boolean ENABLE_LOG_RECOGNITION = false;
  public static final boolean ENABLE_LOG_SCANNING = false;
  public static final boolean ENABLE_LOG_OBSERVATION = false;
}
