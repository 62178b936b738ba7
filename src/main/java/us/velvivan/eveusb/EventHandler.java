/*
 * Java side of a native event handler, made of the native object's address and a flag that says
 * whether Java owns it. Each on... method, and each of the two daemon I/O methods, passes that
 * address, this and its arguments to the matching eveusb_javaJNI entry. Wrapper arguments such as
 * Device, License, Activation and DeviceInfo go over twice: as the native address from their
 * getCPtr and as the Java object. delete frees an owned native object at most once and sets the
 * address to 0, so any later call passes address 0.
 */
package us.velvivan.eveusb;

/**
 * Director base class: the native controller calls these methods back through the
 * SwigDirector_EventHandler_* entries of eveusb_javaJNI, so a subclass overrides the events it
 * handles. The base methods run the native implementations.
 */
public class EventHandler {
  /**
   * Native address of the handler, set by the constructor and reset to 0 by delete.
   */
  private transient long swigCPtr;
  /**
   * True only while this wrapper must free the native object; delete clears it before freeing.
   */
  protected transient boolean swigCMemOwn;

  /**
   * Wraps the given address as it is; cMemoryOwn decides whether delete will free it.
   */
  protected EventHandler(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * A null wrapper maps to address 0, so callers can pass null without a separate check.
   */
  protected static long getCPtr(EventHandler obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * The garbage collector calls finalize, which frees an owned native handler even if delete was
   * never called; the annotation silences the deprecation warning on finalize.
   */
  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized on this object, so an explicit delete and the one run from finalize take the same
   * lock in turn.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // Cleared before the native free, so a second delete finds it false and frees nothing.
        swigCMemOwn = false;
        eveusb_javaJNI.delete_EventHandler(swigCPtr);
      }
      // Zeroed even for a wrapper that doesn't own the object, so this wrapper stops using the
      // address either way.
      swigCPtr = 0;
    }
  }

  /**
   * Allocates a native handler that this object owns and links it to this object, so native
   * virtual calls reach the overrides.
   */
  public EventHandler() {
    this(eveusb_javaJNI.new_EventHandler(), true);
    // Must come after this(...), because it reads the swigCPtr that the call just set; the two
    // true flags are passed unchanged.
    eveusb_javaJNI.EventHandler_director_connect(this, swigCPtr, true, true);
  }

  public void onError(String str) {
    eveusb_javaJNI.EventHandler_onError(swigCPtr, this, str);
  }

  public void onMessage(String str, boolean incoming) {
    eveusb_javaJNI.EventHandler_onMessage(swigCPtr, this, str, incoming);
  }

  public void onVersion(String str) {
    eveusb_javaJNI.EventHandler_onVersion(swigCPtr, this, str);
  }

  public void onLicense(License lic) {
    // For a null lic, License.getCPtr gives address 0, and the null itself is also passed along.
    eveusb_javaJNI.EventHandler_onLicense(swigCPtr, this, License.getCPtr(lic), lic);
  }

  public void onActivation(Activation act, String reason, boolean success) {
    eveusb_javaJNI.EventHandler_onActivation(swigCPtr, this, Activation.getCPtr(act), act, reason, success);
  }

  public void onOfflineRequest(String vhubIp) {
    eveusb_javaJNI.EventHandler_onOfflineRequest(swigCPtr, this, vhubIp);
  }

  public void onLoglevel(int loglevel) {
    eveusb_javaJNI.EventHandler_onLoglevel(swigCPtr, this, loglevel);
  }

  public void onShareLimitExceeded(Device dev, int numPortsAllowed) {
    eveusb_javaJNI.EventHandler_onShareLimitExceeded(swigCPtr, this, Device.getCPtr(dev), dev, numPortsAllowed);
  }

  public void onLocalDeviceTreeEnumerated() {
    eveusb_javaJNI.EventHandler_onLocalDeviceTreeEnumerated(swigCPtr, this);
  }

  public void onSharedDevicesEnumerated() {
    eveusb_javaJNI.EventHandler_onSharedDevicesEnumerated(swigCPtr, this);
  }

  public void onRemoteDevicesEnumerated() {
    eveusb_javaJNI.EventHandler_onRemoteDevicesEnumerated(swigCPtr, this);
  }

  public void onServerFound(String vhub) {
    eveusb_javaJNI.EventHandler_onServerFound(swigCPtr, this, vhub);
  }

  public void onServerDeviceFound(Device dev) {
    eveusb_javaJNI.EventHandler_onServerDeviceFound(swigCPtr, this, Device.getCPtr(dev), dev);
  }

  public void onServerDevicesEnumerated(String vhub) {
    eveusb_javaJNI.EventHandler_onServerDevicesEnumerated(swigCPtr, this, vhub);
  }

  public void onLocalDeviceInfo(String kernelDevname, DeviceInfo info) {
    eveusb_javaJNI.EventHandler_onLocalDeviceInfo(swigCPtr, this, kernelDevname, DeviceInfo.getCPtr(info), info);
  }

  /**
   * udevCount, event and added reach native code exactly as the caller gave them.
   */
  public void onLocalAddedRemoved(String kernelDevname, int udevCount, String event, boolean added) {
    eveusb_javaJNI.EventHandler_onLocalAddedRemoved(swigCPtr, this, kernelDevname, udevCount, event, added);
  }

  public void onLocalSharedUnshared(Device dev, boolean shared) {
    eveusb_javaJNI.EventHandler_onLocalSharedUnshared(swigCPtr, this, Device.getCPtr(dev), dev, shared);
  }

  public void onLocalAcquiredReleased(Device dev, boolean acquired) {
    eveusb_javaJNI.EventHandler_onLocalAcquiredReleased(swigCPtr, this, Device.getCPtr(dev), dev, acquired);
  }

  public void onRemoteConnecting(Device dev) {
    eveusb_javaJNI.EventHandler_onRemoteConnecting(swigCPtr, this, Device.getCPtr(dev), dev);
  }

  public void onRemoteConnected(Device dev) {
    eveusb_javaJNI.EventHandler_onRemoteConnected(swigCPtr, this, Device.getCPtr(dev), dev);
  }

  public void onRemoteReconnecting(Device dev) {
    eveusb_javaJNI.EventHandler_onRemoteReconnecting(swigCPtr, this, Device.getCPtr(dev), dev);
  }

  public void onRemoteDisconnecting(Device dev) {
    eveusb_javaJNI.EventHandler_onRemoteDisconnecting(swigCPtr, this, Device.getCPtr(dev), dev);
  }

  public void onRemoteDisconnected(Device dev) {
    eveusb_javaJNI.EventHandler_onRemoteDisconnected(swigCPtr, this, Device.getCPtr(dev), dev);
  }

  public void onRemoteDeleted(Device dev) {
    eveusb_javaJNI.EventHandler_onRemoteDeleted(swigCPtr, this, Device.getCPtr(dev), dev);
  }

  public void onCompressionHint(boolean best) {
    eveusb_javaJNI.EventHandler_onCompressionHint(swigCPtr, this, best);
  }

  public int writeToDaemon(byte[] bytes) {
    // The int comes straight from the native call, with no check or mapping on the Java side.
    return eveusb_javaJNI.EventHandler_writeToDaemon(swigCPtr, this, bytes);
  }

  public int readFromDaemon(byte[] leftOvers) {
    // leftOvers is handed to native code as it is; the int result comes back unchanged.
    return eveusb_javaJNI.EventHandler_readFromDaemon(swigCPtr, this, leftOvers);
  }

}
