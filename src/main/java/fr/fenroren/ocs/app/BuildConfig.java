package fr.fenroren.ocs.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "fr.fenroren.ocs.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 501;
  public static final String VERSION_NAME = "2.4.6";
  public static final String ORANGECAST_APP_ID = "YOUR_ORANGECAST_APP_ID";
  public static final String CHROMECAST_APP_ID = "YOUR_CHROMECAST_APP_ID";
  public static final String AIRSHIP_KEY_DEBUG = "YOUR_AIRSHIP_KEY_DEBUG";
  public static final String AIRSHIP_SECRET_DEBUG = "YOUR_AIRSHIP_SECRET_DEBUG";
  public static final String AIRSHIP_KEY_RELEASE = "YOUR_AIRSHIP_KEY_RELEASE";
  public static final String AIRSHIP_SECRET_RELEASE = "YOUR_AIRSHIP_SECRET_RELEASE";
  public static final String OCS_PLAYER_VERSION = "1.1.14";
}
