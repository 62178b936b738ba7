package us.velvivan.usbng;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "us.velvivan.usbng";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "10.0.0";
    public static final int VERSION_CODE = 21;
}
