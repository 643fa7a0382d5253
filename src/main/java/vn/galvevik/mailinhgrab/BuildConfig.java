package vn.galvevik.mailinhgrab;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "vn.galvevik.mailinhgrab";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "product";
  public static final int VERSION_CODE = 36;
  public static final String VERSION_NAME = "1.0.2018041612_36";
}
