/*
 * Wraps a native controller object. Its operations cover daemon reload and stop, log level,
 * licensing, device enumeration, server discovery, and local and remote device sharing. Each one
 * forwards to eveusb_javaJNI with the stored address and returns the native int result unchanged.
 * Device arguments are passed both as their native address from Device.getCPtr and as the Java
 * object, and a null device becomes address zero. Lifetime follows the owned-address pattern: the
 * public constructor owns the native object, delete frees it once, and finalize calls delete.
 */
package us.velvivan.eveusb;

public class Controller {
  /**
   * Native address of the controller; zero after delete.
   */
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected Controller(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Controller obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    // Only an owning wrapper frees the native object, but the address is zeroed in either case, so
    // any later call passes zero.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        eveusb_javaJNI.delete_Controller(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Two wrappers are equal only when they hold the same native address. Two separately constructed
   * controllers therefore differ, while two deleted ones both hold zero and compare equal.
   */
  public boolean equals(Object o) {
    boolean eq = false;
    if (o instanceof Controller) {
      eq = (((Controller)o).swigCPtr == swigCPtr);
    }
    return eq;
  }

  /**
   * Casting the 64-bit address to int keeps only its low 32 bits; equal addresses still give equal
   * hashes, which matches equals.
   */
  public int hashCode() {
    return (int)swigCPtr;
  }

  public Controller() {
    this(eveusb_javaJNI.new_Controller(), true);
  }

  /**
   * Static, so it needs no controller instance or native address.
   */
  public static String getSocketPath() {
    return eveusb_javaJNI.Controller_getSocketPath();
  }

  public void setEventHandler(EventHandler o) {
    // Passes the handler's native address, or zero when o is null, together with the Java object
    // itself.
    eveusb_javaJNI.Controller_setEventHandler(swigCPtr, this, EventHandler.getCPtr(o), o);
  }

  public int onDataAvailable(int timeout) {
    return eveusb_javaJNI.Controller_onDataAvailable__SWIG_0(swigCPtr, this, timeout);
  }

  /**
   * The overload without a timeout calls its own native entry point instead of supplying a default
   * timeout from Java.
   */
  public int onDataAvailable() {
    return eveusb_javaJNI.Controller_onDataAvailable__SWIG_1(swigCPtr, this);
  }

  public void clearDataAvailable() {
    eveusb_javaJNI.Controller_clearDataAvailable(swigCPtr, this);
  }

  public int reloadDaemon() {
    return eveusb_javaJNI.Controller_reloadDaemon(swigCPtr, this);
  }

  public int stopDaemon() {
    return eveusb_javaJNI.Controller_stopDaemon(swigCPtr, this);
  }

  public int getLoglevel() {
    return eveusb_javaJNI.Controller_getLoglevel(swigCPtr, this);
  }

  public int setLoglevel(int loglevel) {
    return eveusb_javaJNI.Controller_setLoglevel(swigCPtr, this, loglevel);
  }

  public int getLicense() {
    return eveusb_javaJNI.Controller_getLicense(swigCPtr, this);
  }

  /**
   * The name, email and key strings go straight to the native side; the returned int is whatever
   * the native call reports.
   */
  public int Register(String name, String email) {
    return eveusb_javaJNI.Controller_Register(swigCPtr, this, name, email);
  }

  public int Activate(String key) {
    return eveusb_javaJNI.Controller_Activate(swigCPtr, this, key);
  }

  public int ActivateOffline(String key) {
    return eveusb_javaJNI.Controller_ActivateOffline(swigCPtr, this, key);
  }

  public int getOfflineRequest(String outFile) {
    return eveusb_javaJNI.Controller_getOfflineRequest(swigCPtr, this, outFile);
  }

  public int getVersion() {
    return eveusb_javaJNI.Controller_getVersion(swigCPtr, this);
  }

  public int enumLocalDeviceTree() {
    return eveusb_javaJNI.Controller_enumLocalDeviceTree(swigCPtr, this);
  }

  public int enumSharedDevices() {
    return eveusb_javaJNI.Controller_enumSharedDevices(swigCPtr, this);
  }

  public int enumRemoteDevices() {
    return eveusb_javaJNI.Controller_enumRemoteDevices(swigCPtr, this);
  }

  public int findServers() {
    return eveusb_javaJNI.Controller_findServers(swigCPtr, this);
  }

  public int findServerDevices(String host) {
    return eveusb_javaJNI.Controller_findServerDevices(swigCPtr, this, host);
  }

  public int localShare(Device device) {
    // A null device reaches the native call as address zero through Device.getCPtr.
    return eveusb_javaJNI.Controller_localShare(swigCPtr, this, Device.getCPtr(device), device);
  }

  public int localUnshare(Device device) {
    return eveusb_javaJNI.Controller_localUnshare(swigCPtr, this, Device.getCPtr(device), device);
  }

  public int localUnshareAll() {
    return eveusb_javaJNI.Controller_localUnshareAll(swigCPtr, this);
  }

  public int localDisconnectClient(Device device) {
    return eveusb_javaJNI.Controller_localDisconnectClient(swigCPtr, this, Device.getCPtr(device), device);
  }

  public int remoteAdd(Device device) {
    return eveusb_javaJNI.Controller_remoteAdd(swigCPtr, this, Device.getCPtr(device), device);
  }

  public int remoteConnect(Device device, boolean waitForCompletion) {
    return eveusb_javaJNI.Controller_remoteConnect(swigCPtr, this, Device.getCPtr(device), device, waitForCompletion);
  }

  public int remoteDisconnect(Device device) {
    return eveusb_javaJNI.Controller_remoteDisconnect(swigCPtr, this, Device.getCPtr(device), device);
  }

  public int remoteBreakConnection(Device device) {
    return eveusb_javaJNI.Controller_remoteBreakConnection(swigCPtr, this, Device.getCPtr(device), device);
  }

  public int remoteDelete(Device device) {
    return eveusb_javaJNI.Controller_remoteDelete(swigCPtr, this, Device.getCPtr(device), device);
  }

  public int getCompressionHint() {
    return eveusb_javaJNI.Controller_getCompressionHint(swigCPtr, this);
  }

  public int setCompressionHint(boolean hint) {
    return eveusb_javaJNI.Controller_setCompressionHint(swigCPtr, this, hint);
  }

  public int saveDevices() {
    return eveusb_javaJNI.Controller_saveDevices(swigCPtr, this);
  }

}
