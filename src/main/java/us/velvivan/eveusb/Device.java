/*
 * Wraps a native USB device description. It is built from host, port and bus id; from host, nick,
 * port, hub and port strings; or from a nick and a login flag. Accessors and setters for names,
 * sharing, authorization, encryption, compression, password fields and reverse host all forward to
 * eveusb_javaJNI with the stored address. Ordering, equality, hashing and both string forms are
 * computed natively, and equals delegates to equal_to. Every public constructor except the
 * no-argument one owns its native object, which delete frees once.
 */
package us.velvivan.eveusb;

public class Device {
  /**
   * Native address; zero for the no-argument constructor and after delete.
   */
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected Device(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Device obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        eveusb_javaJNI.delete_Device(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public Device() {
    // Holds address zero with no ownership, so delete does nothing and no native object is ever
    // freed for this wrapper.
    this(0, false);
  }

  public boolean equals(Object o) {
    boolean eq = false;
    if (o instanceof Device) {
      // A non-Device argument, including null, gives false without reaching native code; otherwise
      // the native equal_to decides.
      eq = (equal_to((Device) o));
    }
    return eq;
  }

  public Device(String host, int port, String busId) {
    // Each of the three allocating constructors marks the object as owned, so this Java wrapper is
    // responsible for freeing it.
    this(eveusb_javaJNI.new_Device__SWIG_0(host, port, busId), true);
  }

  public Device(String host, String devnick, int port, String usbhub, String usbport) {
    this(eveusb_javaJNI.new_Device__SWIG_1(host, devnick, port, usbhub, usbport), true);
  }

  public Device(String devnick, boolean login) {
    this(eveusb_javaJNI.new_Device__SWIG_2(devnick, login), true);
  }

  public boolean isa(Device device) {
    return eveusb_javaJNI.Device_isa(swigCPtr, this, Device.getCPtr(device), device);
  }

  public boolean update(Device device, boolean bOverwriteEncryption) {
    return eveusb_javaJNI.Device_update__SWIG_0(swigCPtr, this, Device.getCPtr(device), device, bOverwriteEncryption);
  }

  /**
   * The one-argument overload calls a separate native entry point instead of supplying a default
   * for bOverwriteEncryption from Java.
   */
  public boolean update(Device device) {
    return eveusb_javaJNI.Device_update__SWIG_1(swigCPtr, this, Device.getCPtr(device), device);
  }

  public Device clone() {
    // The native side returns a new object's address, which is wrapped as owned; deleting the copy
    // frees it independently of this device.
    return new Device(eveusb_javaJNI.Device_clone(swigCPtr, this), true);
  }

  public boolean less(Device device) {
    return eveusb_javaJNI.Device_less(swigCPtr, this, Device.getCPtr(device), device);
  }

  public boolean equal_to(Device device) {
    return eveusb_javaJNI.Device_equal_to(swigCPtr, this, Device.getCPtr(device), device);
  }

  public boolean isLocal() {
    return eveusb_javaJNI.Device_isLocal(swigCPtr, this);
  }

  public boolean isRemote() {
    return eveusb_javaJNI.Device_isRemote(swigCPtr, this);
  }

  public String host() {
    return eveusb_javaJNI.Device_host(swigCPtr, this);
  }

  public int port() {
    return eveusb_javaJNI.Device_port(swigCPtr, this);
  }

  public String reverse_host() {
    return eveusb_javaJNI.Device_reverse_host(swigCPtr, this);
  }

  public boolean isReverse() {
    return eveusb_javaJNI.Device_isReverse(swigCPtr, this);
  }

  public boolean setUsbHub(String usbhub) {
    // The hub and port setters return a native boolean result, unlike the void setters for nick
    // and name.
    return eveusb_javaJNI.Device_setUsbHub(swigCPtr, this, usbhub);
  }

  public String usbhub() {
    return eveusb_javaJNI.Device_usbhub(swigCPtr, this);
  }

  public boolean setUsbPort(String usbport) {
    return eveusb_javaJNI.Device_setUsbPort(swigCPtr, this, usbport);
  }

  public String usbport() {
    return eveusb_javaJNI.Device_usbport(swigCPtr, this);
  }

  public String devicenick() {
    return eveusb_javaJNI.Device_devicenick(swigCPtr, this);
  }

  public void setDeviceNick(String devicenick) {
    eveusb_javaJNI.Device_setDeviceNick(swigCPtr, this, devicenick);
  }

  public String devicename() {
    return eveusb_javaJNI.Device_devicename(swigCPtr, this);
  }

  public void setDeviceName(String devicename) {
    eveusb_javaJNI.Device_setDeviceName(swigCPtr, this, devicename);
  }

  public String kernel_devname() {
    return eveusb_javaJNI.Device_kernel_devname(swigCPtr, this);
  }

  public boolean authorization() {
    return eveusb_javaJNI.Device_authorization(swigCPtr, this);
  }

  public void setAuthorization(boolean b) {
    eveusb_javaJNI.Device_setAuthorization(swigCPtr, this, b);
  }

  public boolean encryption() {
    return eveusb_javaJNI.Device_encryption(swigCPtr, this);
  }

  public void setEncryption(boolean b) {
    eveusb_javaJNI.Device_setEncryption(swigCPtr, this, b);
  }

  public boolean compression() {
    return eveusb_javaJNI.Device_compression(swigCPtr, this);
  }

  public void setCompression(boolean b) {
    eveusb_javaJNI.Device_setCompression(swigCPtr, this, b);
  }

  public boolean hasPassword() {
    return eveusb_javaJNI.Device_hasPassword(swigCPtr, this);
  }

  /**
   * The plain password, its hash and its salt are each read separately from native state;
   * setPassword passes the new value straight through.
   */
  public String password() {
    return eveusb_javaJNI.Device_password(swigCPtr, this);
  }

  public String passwordHash() {
    return eveusb_javaJNI.Device_passwordHash(swigCPtr, this);
  }

  public String passwordSalt() {
    return eveusb_javaJNI.Device_passwordSalt(swigCPtr, this);
  }

  public void setPassword(String password) {
    eveusb_javaJNI.Device_setPassword(swigCPtr, this, password);
  }

  public String sharedWith() {
    return eveusb_javaJNI.Device_sharedWith(swigCPtr, this);
  }

  public void setSharedWith(String sharedWith) {
    eveusb_javaJNI.Device_setSharedWith(swigCPtr, this, sharedWith);
  }

  public boolean allowRDisconnect() {
    return eveusb_javaJNI.Device_allowRDisconnect(swigCPtr, this);
  }

  public void setAllowRDisconnect(boolean b) {
    eveusb_javaJNI.Device_setAllowRDisconnect(swigCPtr, this, b);
  }

  public boolean isValid() {
    return eveusb_javaJNI.Device_isValid(swigCPtr, this);
  }

  public int hashCode() {
    return eveusb_javaJNI.Device_hashCode(swigCPtr, this);
  }

  public String toString() {
    return eveusb_javaJNI.Device_toString(swigCPtr, this);
  }

  public String toStringWithPwd() {
    return eveusb_javaJNI.Device_toStringWithPwd(swigCPtr, this);
  }

}
