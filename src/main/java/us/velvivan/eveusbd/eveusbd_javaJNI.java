package us.velvivan.eveusbd;

/**
 * eveusbd_javaJNI holds the native functions of the eveusb daemon library.
 *
 * <p>The library is loaded when the class is first used; a failed load is not reported.
 */
class eveusbd_javaJNI {
  static {
    // Passing false keeps a load failure silent here, so a missing library shows up only when a
    // native method below is first called.
    eveusbd_java.loadLibs(false);
  }

  public static final native void StartDaemon();

  public static final native void StopDaemon();

  public static final native void NotifyUsbDevice(int evType, String name, String attachedto);
}
