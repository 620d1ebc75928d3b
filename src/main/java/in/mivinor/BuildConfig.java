package in.mivinor;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "in.mivinor";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "8.2.14";
  public static final int VERSION_CODE = 243;
}
