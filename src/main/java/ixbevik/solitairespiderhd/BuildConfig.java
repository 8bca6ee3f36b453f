package ixbevik.solitairespiderhd;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ixbevik.solitairespiderhd";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.73";
  public static final int VERSION_CODE = 73;
}
