/*
 * Static facade over the native eveusb daemon functions in eveusbd_javaJNI, plus a native library
 * loader. Each call passes its arguments through unchanged.
 */
package us.velvivan.eveusbd;

/** @brief manages the eveusb daemon */
public class eveusbd_java {
  public static void StartDaemon() {
    eveusbd_javaJNI.StartDaemon();
  }

  public static void StopDaemon() {
    eveusbd_javaJNI.StopDaemon();
  }

  public static void NotifyUsbDevice(int evType, String devName, String mode) {
    eveusbd_javaJNI.NotifyUsbDevice(evType, devName, mode);
  }

  public static final String libname = "eveusbd_java";

  private static boolean loadLibrary(boolean fatal) {
    try {
      System.loadLibrary(libname);
      return true;
    } catch (UnsatisfiedLinkError e) {
      // A failed load prints the error only when fatal is true; either way it returns false
      // instead of throwing.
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
