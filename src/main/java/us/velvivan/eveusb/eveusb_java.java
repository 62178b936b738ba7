/*
 * Forwards status and log-level codes to eveusb_javaJNI for their text, and loads the native
 * eveusb_java library through loadLibs.
 */
package us.velvivan.eveusb;

/** @brief the eveusb controller binding */
public class eveusb_java {
  public static String strerror(int status) {
    return eveusb_javaJNI.strerror(status);
  }

  public static String getLoglevelStr(int loglevel) {
    return eveusb_javaJNI.getLoglevelStr(loglevel);
  }

  public static final String libname = "eveusb_java";

  private static boolean loadLibrary(boolean fatal) {
    try {
      System.loadLibrary(libname);
      return true;
    } catch (UnsatisfiedLinkError e) {
      // A library that fails to load gives false either way; fatal only chooses whether the error
      // is printed.
      if (fatal) {
        System.err.println(e);
      }
    }
    return false;
  }

  public static boolean loadLibs(boolean fatal) {
    return loadLibrary(fatal);
  }
}
