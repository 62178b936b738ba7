/*
 * Declares the native entry points that connect the Java wrapper classes Device, DeviceInfo,
 * Activation, License, EventHandler and Controller to a native library, plus the static callbacks
 * that native code uses to reach a Java EventHandler. Calls on an object pass its native address
 * as a long, mostly together with the Java wrapper itself; constructors return such an address,
 * and delete_ entry points take it back. Events flow the other way: native code calls the
 * SwigDirector_EventHandler_* methods, which wrap any native object address in a fresh Java
 * wrapper and forward to the handler's instance method. The static initializer loads the libraries
 * and then runs module setup, so all of this is bound before any method here runs.
 */
package us.velvivan.eveusb;

import java.util.Date;

/**
 * Package-private and static-only, so only classes in this package reach the native layer. The JVM
 * runs the static block at the end on first use of the class, before any native method here can be
 * called.
 */
class eveusb_javaJNI {
  /**
   * These three take no object address: strerror turns an int code into a message, and the two
   * loglevel functions convert between a level's name and its int value in either direction.
   */
  public final static native String strerror(int jarg1);
  public final static native int getLoglevelValue(String jarg1);
  public final static native String getLoglevelStr(int jarg1);
  /**
   * Each new_Device overload returns the address of a new native Device as a long. The __SWIG_0,
   * __SWIG_1 and __SWIG_2 suffixes tell apart the overloads by argument list: (String, int,
   * String), (String, String, int, String, String) and (String, boolean), the last declared
   * further down.
   */
  public final static native long new_Device__SWIG_0(String jarg1, int jarg2, String jarg3);
  public final static native long new_Device__SWIG_1(String jarg1, String jarg2, int jarg3, String jarg4, String jarg5);
  /**
   * Instance calls take the native address first and then the Java wrapper, so the wrapper stays
   * reachable while native code uses its address.
   */
  public final static native String Device_devicename(long jarg1, Device jarg1_);
  public final static native String Device_devicenick(long jarg1, Device jarg1_);
  public final static native void Device_setDeviceName(long jarg1, Device jarg1_, String jarg2);
  public final static native void Device_setDeviceNick(long jarg1, Device jarg1_, String jarg2);
  public final static native String Device_toStringWithPwd(long jarg1, Device jarg1_);
  public final static native String Device_toString(long jarg1, Device jarg1_);
  public final static native long new_Device__SWIG_2(String jarg1, boolean jarg2);
  public final static native String Device_host(long jarg1, Device jarg1_);
  public final static native int Device_port(long jarg1, Device jarg1_);
  public final static native boolean Device_isReverse(long jarg1, Device jarg1_);
  public final static native String Device_reverse_host(long jarg1, Device jarg1_);
  /**
   * Unlike the other setters here, setUsbHub and setUsbPort return a boolean, so the caller learns
   * whether the value was taken.
   */
  public final static native boolean Device_setUsbHub(long jarg1, Device jarg1_, String jarg2);
  public final static native boolean Device_setUsbPort(long jarg1, Device jarg1_, String jarg2);
  public final static native String Device_usbhub(long jarg1, Device jarg1_);
  public final static native String Device_usbport(long jarg1, Device jarg1_);
  public final static native void Device_setPassword(long jarg1, Device jarg1_, String jarg2);
  /**
   * Takes only the address and no wrapper, since release needs nothing but the native pointer; the
   * same address must not be passed twice.
   */
  public final static native void delete_Device(long jarg1);
  public final static native boolean Device_isValid(long jarg1, Device jarg1_);
  public final static native boolean Device_isLocal(long jarg1, Device jarg1_);
  public final static native boolean Device_isRemote(long jarg1, Device jarg1_);
  public final static native boolean Device_hasPassword(long jarg1, Device jarg1_);
  public final static native String Device_passwordSalt(long jarg1, Device jarg1_);
  public final static native String Device_passwordHash(long jarg1, Device jarg1_);
  public final static native String Device_kernel_devname(long jarg1, Device jarg1_);
  /**
   * Comparisons take an address and wrapper pair for each operand; equal_to, less and hashCode
   * give the Java wrapper equality, ordering and hashing computed in native code.
   */
  public final static native boolean Device_equal_to(long jarg1, Device jarg1_, long jarg2, Device jarg2_);
  public final static native boolean Device_less(long jarg1, Device jarg1_, long jarg2, Device jarg2_);
  public final static native int Device_hashCode(long jarg1, Device jarg1_);
  /**
   * Returns the address of a separate native Device, which the caller must wrap itself.
   */
  public final static native long Device_clone(long jarg1, Device jarg1_);
  public final static native void Device_setAllowRDisconnect(long jarg1, Device jarg1_, boolean jarg2);
  public final static native boolean Device_allowRDisconnect(long jarg1, Device jarg1_);
  public final static native void Device_setAuthorization(long jarg1, Device jarg1_, boolean jarg2);
  public final static native boolean Device_authorization(long jarg1, Device jarg1_);
  public final static native void Device_setCompression(long jarg1, Device jarg1_, boolean jarg2);
  public final static native boolean Device_compression(long jarg1, Device jarg1_);
  public final static native void Device_setEncryption(long jarg1, Device jarg1_, boolean jarg2);
  public final static native boolean Device_encryption(long jarg1, Device jarg1_);
  public final static native void Device_setSharedWith(long jarg1, Device jarg1_, String jarg2);
  public final static native String Device_sharedWith(long jarg1, Device jarg1_);
  public final static native String Device_password(long jarg1, Device jarg1_);
  /**
   * The two update overloads differ only by the trailing boolean; __SWIG_1 omits it.
   */
  public final static native boolean Device_update__SWIG_0(long jarg1, Device jarg1_, long jarg2, Device jarg2_, boolean jarg3);
  public final static native boolean Device_update__SWIG_1(long jarg1, Device jarg1_, long jarg2, Device jarg2_);
  public final static native boolean Device_isa(long jarg1, Device jarg1_, long jarg2, Device jarg2_);
  /**
   * DeviceInfo exposes each field through its own _get and _set pair, so every field read or write
   * is a separate native call rather than a bulk copy.
   */
  public final static native long new_DeviceInfo();
  public final static native String DeviceInfo_manufacturer_get(long jarg1, DeviceInfo jarg1_);
  public final static native void DeviceInfo_manufacturer_set(long jarg1, DeviceInfo jarg1_, String jarg2);
  public final static native String DeviceInfo_product_get(long jarg1, DeviceInfo jarg1_);
  public final static native void DeviceInfo_product_set(long jarg1, DeviceInfo jarg1_, String jarg2);
  public final static native String DeviceInfo_serial_get(long jarg1, DeviceInfo jarg1_);
  public final static native void DeviceInfo_serial_set(long jarg1, DeviceInfo jarg1_, String jarg2);
  /**
   * Numeric fields such as vendor and product IDs cross the boundary as Java int.
   */
  public final static native int DeviceInfo_idVendor_get(long jarg1, DeviceInfo jarg1_);
  public final static native void DeviceInfo_idVendor_set(long jarg1, DeviceInfo jarg1_, int jarg2);
  public final static native int DeviceInfo_idProduct_get(long jarg1, DeviceInfo jarg1_);
  public final static native void DeviceInfo_idProduct_set(long jarg1, DeviceInfo jarg1_, int jarg2);
  public final static native int DeviceInfo_bcdDevice_get(long jarg1, DeviceInfo jarg1_);
  public final static native void DeviceInfo_bcdDevice_set(long jarg1, DeviceInfo jarg1_, int jarg2);
  public final static native int DeviceInfo_DeviceClass_get(long jarg1, DeviceInfo jarg1_);
  public final static native void DeviceInfo_DeviceClass_set(long jarg1, DeviceInfo jarg1_, int jarg2);
  public final static native int DeviceInfo_DeviceSubClass_get(long jarg1, DeviceInfo jarg1_);
  public final static native void DeviceInfo_DeviceSubClass_set(long jarg1, DeviceInfo jarg1_, int jarg2);
  public final static native int DeviceInfo_DeviceProtocol_get(long jarg1, DeviceInfo jarg1_);
  public final static native void DeviceInfo_DeviceProtocol_set(long jarg1, DeviceInfo jarg1_, int jarg2);
  public final static native int DeviceInfo_MaxPacketSize_get(long jarg1, DeviceInfo jarg1_);
  public final static native void DeviceInfo_MaxPacketSize_set(long jarg1, DeviceInfo jarg1_, int jarg2);
  public final static native int DeviceInfo_bcdUSB_get(long jarg1, DeviceInfo jarg1_);
  public final static native void DeviceInfo_bcdUSB_set(long jarg1, DeviceInfo jarg1_, int jarg2);
  public final static native int DeviceInfo_NumConfigurations_get(long jarg1, DeviceInfo jarg1_);
  public final static native void DeviceInfo_NumConfigurations_set(long jarg1, DeviceInfo jarg1_, int jarg2);
  /**
   * Frees the native DeviceInfo at the given address, like delete_Device.
   */
  public final static native void delete_DeviceInfo(long jarg1);
  /**
   * Activation follows the same per-field _get and _set pattern, with int fields and String fields
   * such as key and status.
   */
  public final static native long new_Activation();
  public final static native int Activation_activated_get(long jarg1, Activation jarg1_);
  public final static native void Activation_activated_set(long jarg1, Activation jarg1_, int jarg2);
  public final static native int Activation_daysLeft_get(long jarg1, Activation jarg1_);
  public final static native void Activation_daysLeft_set(long jarg1, Activation jarg1_, int jarg2);
  public final static native int Activation_deviceLimit_get(long jarg1, Activation jarg1_);
  public final static native void Activation_deviceLimit_set(long jarg1, Activation jarg1_, int jarg2);
  public final static native String Activation_key_get(long jarg1, Activation jarg1_);
  public final static native void Activation_key_set(long jarg1, Activation jarg1_, String jarg2);
  public final static native String Activation_registeredTo_get(long jarg1, Activation jarg1_);
  public final static native void Activation_registeredTo_set(long jarg1, Activation jarg1_, String jarg2);
  public final static native int Activation_expired_get(long jarg1, Activation jarg1_);
  public final static native void Activation_expired_set(long jarg1, Activation jarg1_, int jarg2);
  public final static native String Activation_status_get(long jarg1, Activation jarg1_);
  public final static native void Activation_status_set(long jarg1, Activation jarg1_, String jarg2);
  public final static native String Activation_license_get(long jarg1, Activation jarg1_);
  public final static native void Activation_license_set(long jarg1, Activation jarg1_, String jarg2);
  public final static native void delete_Activation(long jarg1);
  public final static native long new_License();
  public final static native String License_registeredTo_get(long jarg1, License jarg1_);
  public final static native void License_registeredTo_set(long jarg1, License jarg1_, String jarg2);
  /**
   * License's two time fields cross as java.util.Date, which is what the Date import is used for.
   */
  public final static native Date License_trialExpires_get(long jarg1, License jarg1_);
  public final static native void License_trialExpires_set(long jarg1, License jarg1_, Date jarg2);
  public final static native int License_deviceLimit_get(long jarg1, License jarg1_);
  public final static native void License_deviceLimit_set(long jarg1, License jarg1_, int jarg2);
  public final static native String License_licenseType_get(long jarg1, License jarg1_);
  public final static native void License_licenseType_set(long jarg1, License jarg1_, String jarg2);
  public final static native Date License_creationTime_get(long jarg1, License jarg1_);
  public final static native void License_creationTime_set(long jarg1, License jarg1_, Date jarg2);
  public final static native void delete_License(long jarg1);
  /**
   * Creates and frees the native EventHandler; a Java handler also has to be connected through
   * director_connect before native code can call back into it.
   */
  public final static native long new_EventHandler();
  public final static native void delete_EventHandler(long jarg1);
  /**
   * Ties the Java handler obj to the native object at cptr so native calls can reach the
   * SwigDirector_EventHandler_* methods below; mem_own sets memory ownership and weak_global
   * chooses whether native code holds obj through a JNI weak global reference.
   */
  public final static native void EventHandler_director_connect(EventHandler obj, long cptr, boolean mem_own, boolean weak_global);
  /**
   * Moves ownership of the native handler at cptr toward or away from the Java object, as chosen
   * by take_or_release.
   */
  public final static native void EventHandler_change_ownership(EventHandler obj, long cptr, boolean take_or_release);
  /**
   * Each EventHandler_on* entry point invokes the native handler method directly, the opposite
   * direction of the SwigDirector_ callbacks further down.
   */
  public final static native void EventHandler_onError(long jarg1, EventHandler jarg1_, String jarg2);
  public final static native void EventHandler_onMessage(long jarg1, EventHandler jarg1_, String jarg2, boolean jarg3);
  public final static native void EventHandler_onVersion(long jarg1, EventHandler jarg1_, String jarg2);
  public final static native void EventHandler_onLicense(long jarg1, EventHandler jarg1_, long jarg2, License jarg2_);
  public final static native void EventHandler_onActivation(long jarg1, EventHandler jarg1_, long jarg2, Activation jarg2_, String jarg3, boolean jarg4);
  public final static native void EventHandler_onOfflineRequest(long jarg1, EventHandler jarg1_, String jarg2);
  public final static native void EventHandler_onLoglevel(long jarg1, EventHandler jarg1_, int jarg2);
  public final static native void EventHandler_onShareLimitExceeded(long jarg1, EventHandler jarg1_, long jarg2, Device jarg2_, int jarg3);
  public final static native void EventHandler_onLocalDeviceTreeEnumerated(long jarg1, EventHandler jarg1_);
  public final static native void EventHandler_onSharedDevicesEnumerated(long jarg1, EventHandler jarg1_);
  public final static native void EventHandler_onRemoteDevicesEnumerated(long jarg1, EventHandler jarg1_);
  public final static native void EventHandler_onServerFound(long jarg1, EventHandler jarg1_, String jarg2);
  public final static native void EventHandler_onServerDeviceFound(long jarg1, EventHandler jarg1_, long jarg2, Device jarg2_);
  public final static native void EventHandler_onServerDevicesEnumerated(long jarg1, EventHandler jarg1_, String jarg2);
  /**
   * Here the String busid comes first and the DeviceInfo address and wrapper follow, which is why
   * those parameters carry the jarg2_ and jarg2__ names.
   */
  public final static native void EventHandler_onLocalDeviceInfo(long jarg1, EventHandler jarg1_, String jarg2, long jarg2_, DeviceInfo jarg2__);
  public final static native void EventHandler_onLocalAddedRemoved(long jarg1, EventHandler jarg1_, String jarg2, int jarg3, String jarg4, boolean jarg5);
  public final static native void EventHandler_onLocalSharedUnshared(long jarg1, EventHandler jarg1_, long jarg2, Device jarg2_, boolean jarg3);
  public final static native void EventHandler_onLocalAcquiredReleased(long jarg1, EventHandler jarg1_, long jarg2, Device jarg2_, boolean jarg3);
  public final static native void EventHandler_onRemoteConnecting(long jarg1, EventHandler jarg1_, long jarg2, Device jarg2_);
  public final static native void EventHandler_onRemoteConnected(long jarg1, EventHandler jarg1_, long jarg2, Device jarg2_);
  public final static native void EventHandler_onRemoteReconnecting(long jarg1, EventHandler jarg1_, long jarg2, Device jarg2_);
  public final static native void EventHandler_onRemoteDisconnecting(long jarg1, EventHandler jarg1_, long jarg2, Device jarg2_);
  public final static native void EventHandler_onRemoteDisconnected(long jarg1, EventHandler jarg1_, long jarg2, Device jarg2_);
  public final static native void EventHandler_onRemoteDeleted(long jarg1, EventHandler jarg1_, long jarg2, Device jarg2_);
  public final static native void EventHandler_onCompressionHint(long jarg1, EventHandler jarg1_, boolean jarg2);
  /**
   * These pass a Java byte array into native code and return an int from the native side.
   */
  public final static native int EventHandler_writeToDaemon(long jarg1, EventHandler jarg1_, byte[] jarg2);
  public final static native int EventHandler_readFromDaemon(long jarg1, EventHandler jarg1_, byte[] jarg2);
  /**
   * Creates and frees the native Controller that carries the requests below.
   */
  public final static native long new_Controller();
  public final static native void delete_Controller(long jarg1);
  /**
   * Static on the native side, so unlike the other Controller calls it takes no object address.
   */
  public final static native String Controller_getSocketPath();
  /**
   * Controller requests return an int; strerror above accepts an int and turns it into text.
   */
  public final static native int Controller_Activate(long jarg1, Controller jarg1_, String jarg2);
  public final static native int Controller_ActivateOffline(long jarg1, Controller jarg1_, String jarg2);
  public final static native int Controller_Register(long jarg1, Controller jarg1_, String jarg2, String jarg3);
  public final static native int Controller_getLicense(long jarg1, Controller jarg1_);
  public final static native int Controller_getOfflineRequest(long jarg1, Controller jarg1_, String jarg2);
  public final static native int Controller_reloadDaemon(long jarg1, Controller jarg1_);
  public final static native int Controller_stopDaemon(long jarg1, Controller jarg1_);
  public final static native int Controller_enumLocalDeviceTree(long jarg1, Controller jarg1_);
  public final static native int Controller_enumSharedDevices(long jarg1, Controller jarg1_);
  public final static native int Controller_enumRemoteDevices(long jarg1, Controller jarg1_);
  public final static native int Controller_findServers(long jarg1, Controller jarg1_);
  public final static native int Controller_findServerDevices(long jarg1, Controller jarg1_, String jarg2);
  public final static native int Controller_saveDevices(long jarg1, Controller jarg1_);
  public final static native int Controller_getVersion(long jarg1, Controller jarg1_);
  /**
   * Hands the Controller a handler as an address and wrapper pair; passing the wrapper keeps it
   * reachable for the duration of this call.
   */
  public final static native void Controller_setEventHandler(long jarg1, Controller jarg1_, long jarg2, EventHandler jarg2_);
  public final static native int Controller_getLoglevel(long jarg1, Controller jarg1_);
  public final static native int Controller_setLoglevel(long jarg1, Controller jarg1_, int jarg2);
  public final static native int Controller_localShare(long jarg1, Controller jarg1_, long jarg2, Device jarg2_);
  public final static native int Controller_localUnshare(long jarg1, Controller jarg1_, long jarg2, Device jarg2_);
  public final static native int Controller_localUnshareAll(long jarg1, Controller jarg1_);
  public final static native int Controller_localDisconnectClient(long jarg1, Controller jarg1_, long jarg2, Device jarg2_);
  public final static native int Controller_remoteAdd(long jarg1, Controller jarg1_, long jarg2, Device jarg2_);
  /**
   * remoteConnect is the only remote call with an extra boolean after the Device.
   */
  public final static native int Controller_remoteConnect(long jarg1, Controller jarg1_, long jarg2, Device jarg2_, boolean jarg3);
  public final static native int Controller_remoteBreakConnection(long jarg1, Controller jarg1_, long jarg2, Device jarg2_);
  public final static native int Controller_remoteDisconnect(long jarg1, Controller jarg1_, long jarg2, Device jarg2_);
  public final static native int Controller_remoteDelete(long jarg1, Controller jarg1_, long jarg2, Device jarg2_);
  public final static native int Controller_setCompressionHint(long jarg1, Controller jarg1_, boolean jarg2);
  public final static native int Controller_getCompressionHint(long jarg1, Controller jarg1_);
  /**
   * onDataAvailable has one overload taking an int and one without; clearDataAvailable takes no
   * argument beyond the Controller.
   */
  public final static native int Controller_onDataAvailable__SWIG_0(long jarg1, Controller jarg1_, int jarg2);
  public final static native int Controller_onDataAvailable__SWIG_1(long jarg1, Controller jarg1_);
  public final static native void Controller_clearDataAvailable(long jarg1, Controller jarg1_);

  /**
   * Native code calls these static methods with the Java handler it was connected to through
   * director_connect; each only forwards its arguments to the same-named instance method on obj.
   */
  public static void SwigDirector_EventHandler_onError(EventHandler obj, java.lang.String message) {
    obj.onError(message);
  }
  public static void SwigDirector_EventHandler_onMessage(EventHandler obj, java.lang.String message, boolean isError) {
    obj.onMessage(message, isError);
  }
  public static void SwigDirector_EventHandler_onVersion(EventHandler obj, java.lang.String version) {
    obj.onVersion(version);
  }
  /**
   * Native code passes only the License address; a new License wrapper with false as its second
   * constructor argument is built on each call before forwarding.
   */
  public static void SwigDirector_EventHandler_onLicense(EventHandler obj, long l) {
    obj.onLicense(new License(l, false));
  }
  /**
   * Wraps the Activation address the same way and forwards the licenseKey and forDownload values
   * unchanged.
   */
  public static void SwigDirector_EventHandler_onActivation(EventHandler obj, long activation, java.lang.String licenseKey, boolean forDownload) {
    obj.onActivation(new Activation(activation, false), licenseKey, forDownload);
  }
  public static void SwigDirector_EventHandler_onOfflineRequest(EventHandler obj, java.lang.String request) {
    obj.onOfflineRequest(request);
  }
  public static void SwigDirector_EventHandler_onLoglevel(EventHandler obj, int level) {
    obj.onLoglevel(level);
  }
  /**
   * Wraps the Device address in a new Device with false as its second argument; deviceLimit passes
   * through as is.
   */
  public static void SwigDirector_EventHandler_onShareLimitExceeded(EventHandler obj, long dev, int deviceLimit) {
    obj.onShareLimitExceeded(new Device(dev, false), deviceLimit);
  }
  /**
   * The three *Enumerated callbacks carry no arguments and forward only the fact that the event
   * happened.
   */
  public static void SwigDirector_EventHandler_onLocalDeviceTreeEnumerated(EventHandler obj) {
    obj.onLocalDeviceTreeEnumerated();
  }
  public static void SwigDirector_EventHandler_onSharedDevicesEnumerated(EventHandler obj) {
    obj.onSharedDevicesEnumerated();
  }
  public static void SwigDirector_EventHandler_onRemoteDevicesEnumerated(EventHandler obj) {
    obj.onRemoteDevicesEnumerated();
  }
  public static void SwigDirector_EventHandler_onServerFound(EventHandler obj, java.lang.String hostname) {
    obj.onServerFound(hostname);
  }
  /**
   * Each call builds a fresh Device wrapper, so two calls for the same native device give two
   * distinct Java objects.
   */
  public static void SwigDirector_EventHandler_onServerDeviceFound(EventHandler obj, long dev) {
    obj.onServerDeviceFound(new Device(dev, false));
  }
  public static void SwigDirector_EventHandler_onServerDevicesEnumerated(EventHandler obj, java.lang.String hostname) {
    obj.onServerDevicesEnumerated(hostname);
  }
  /**
   * Only the info address is wrapped, as a new DeviceInfo; the busid string passes straight
   * through.
   */
  public static void SwigDirector_EventHandler_onLocalDeviceInfo(EventHandler obj, java.lang.String busid, long info) {
    obj.onLocalDeviceInfo(busid, new DeviceInfo(info, false));
  }
  /**
   * All arguments are strings and primitives, so nothing is wrapped here.
   */
  public static void SwigDirector_EventHandler_onLocalAddedRemoved(EventHandler obj, java.lang.String action, int devnum, java.lang.String busid, boolean is_usb) {
    obj.onLocalAddedRemoved(action, devnum, busid, is_usb);
  }
  /**
   * Wraps the Device address and forwards the is_rdisconnect flag unchanged.
   */
  public static void SwigDirector_EventHandler_onLocalSharedUnshared(EventHandler obj, long dev, boolean is_rdisconnect) {
    obj.onLocalSharedUnshared(new Device(dev, false), is_rdisconnect);
  }
  /**
   * Wraps the Device address and forwards the current_anwnsered flag unchanged.
   */
  public static void SwigDirector_EventHandler_onLocalAcquiredReleased(EventHandler obj, long dev, boolean current_anwnsered) {
    obj.onLocalAcquiredReleased(new Device(dev, false), current_anwnsered);
  }
  /**
   * The remote lifecycle callbacks from here to onRemoteDeleted all follow one pattern: wrap the
   * Device address and forward.
   */
  public static void SwigDirector_EventHandler_onRemoteConnecting(EventHandler obj, long dev) {
    obj.onRemoteConnecting(new Device(dev, false));
  }
  public static void SwigDirector_EventHandler_onRemoteConnected(EventHandler obj, long dev) {
    obj.onRemoteConnected(new Device(dev, false));
  }
  public static void SwigDirector_EventHandler_onRemoteReconnecting(EventHandler obj, long dev) {
    obj.onRemoteReconnecting(new Device(dev, false));
  }
  public static void SwigDirector_EventHandler_onRemoteDisconnecting(EventHandler obj, long dev) {
    obj.onRemoteDisconnecting(new Device(dev, false));
  }
  public static void SwigDirector_EventHandler_onRemoteDisconnected(EventHandler obj, long dev) {
    obj.onRemoteDisconnected(new Device(dev, false));
  }
  public static void SwigDirector_EventHandler_onRemoteDeleted(EventHandler obj, long dev) {
    obj.onRemoteDeleted(new Device(dev, false));
  }
  /**
   * Forwards the forceOn flag unchanged.
   */
  public static void SwigDirector_EventHandler_onCompressionHint(EventHandler obj, boolean forceOn) {
    obj.onCompressionHint(forceOn);
  }
  /**
   * Unlike the other callbacks, this one and readFromDaemon return a value: the handler's int
   * result goes back to the native caller unchanged, and the buffer is the same array native code
   * passed in.
   */
  public static int SwigDirector_EventHandler_writeToDaemon(EventHandler obj, byte[] buf) {
    return obj.writeToDaemon(buf);
  }
  public static int SwigDirector_EventHandler_readFromDaemon(EventHandler obj, byte[] buf) {
    return obj.readFromDaemon(buf);
  }

  /**
   * Private and called only from the static block, after the libraries are loaded.
   */
  private final static native void swig_module_init();
  static {
    // Loading must come first: swig_module_init is itself native, so calling it before the library
    // is loaded would fail with UnsatisfiedLinkError and leave the class unusable.
    eveusb_java.loadLibs(false);
    swig_module_init();
  }
}
