package bell.ai.cloud.english;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "ai.bell.cloud.english";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "pro";
  public static final int VERSION_CODE = 29;
  public static final String VERSION_NAME = "1.0.0";
  public static final String BASE_URL = "https://www.cloud-learning.example/api/";
}
