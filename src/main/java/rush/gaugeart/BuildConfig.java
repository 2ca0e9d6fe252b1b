package rush.gaugeart;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "rush.gaugeart";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 137;
  public static final String VERSION_NAME = "4.2";
}
