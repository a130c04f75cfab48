package quarelor.system.dlgk.com.arcgis_app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "quarelor.system.dlgk.com.arcgis_app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "DL";
  public static final int VERSION_CODE = 20220419;
  public static final String VERSION_NAME = "1.0.77";
  // Fields from build type: release
  public static final boolean LOG_DEBUG = false;
}
