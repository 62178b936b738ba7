/*
 * Stand-in for the native library "eveusb_java", the controller binding of the USB sharing daemon
 * (the maker's code, which can't be had here): a Robolectric shadow of eveusb_javaJNI with only
 * the natives the app reaches. Native memory is a table from handle to a Java record. Requests go
 * to the daemon through the handler's writeToDaemon as one text line each; the daemon's lines come
 * back through readFromDaemon and are turned into the handler's director calls.
 */
package us.velvivan.eveusb;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import us.velvivan.eveusbd.ShadowEveusbdJni;

@Implements(className = "us.velvivan.eveusb.eveusb_javaJNI", isInAndroidSdk = false)
public class ShadowEveusbJni {
  static final int WRITE_FAILED = 1;
  static final int READ_FAILED = 2;
  static final int CONNECTION_CLOSED = 3;
  static final int NO_HANDLER = 4;

  private static final Map<Long, Object> memory = new ConcurrentHashMap<>();
  private static final AtomicLong nextHandle = new AtomicLong(0x1000);

  /** A controller: its event handler and the start of a message not yet read whole. */
  private static final class ControllerRecord {
    EventHandler handler;
    final ByteArrayOutputStream partial = new ByteArrayOutputStream();
  }

  private static long alloc(Object record) {
    long handle = nextHandle.getAndAdd(16);
    memory.put(handle, record);
    return handle;
  }

  @SuppressWarnings("unchecked")
  private static Map<String, Object> fields(long handle) {
    return (Map<String, Object>) memory.get(handle);
  }

  private static String str(long handle, String field) {
    Object value = fields(handle).get(field);
    return value == null ? "" : (String) value;
  }

  private static int num(long handle, String field) {
    Object value = fields(handle).get(field);
    return value == null ? 0 : (Integer) value;
  }

  private static void set(long handle, String field, Object value) {
    fields(handle).put(field, value);
  }

  /**
   * The body is empty in this stub. The native that SWIG generates looks up and caches the
   * SwigDirector_ callback methods. This stub calls those methods directly instead.
   */
  @Implementation
  protected static void swig_module_init() {}

  @Implementation
  protected static String strerror(int status) {
    switch (status) {
      case 0: return "success";
      case WRITE_FAILED: return "cannot write to the daemon";
      case READ_FAILED: return "cannot read from the daemon";
      case CONNECTION_CLOSED: return "the daemon closed the connection";
      case NO_HANDLER: return "no event handler is set";
      default: return "unknown error " + status;
    }
  }

  // Device

  @Implementation
  protected static long new_Device__SWIG_0(String host, int port, String busId) {
    Map<String, Object> device = new HashMap<>();
    device.put("host", host);
    device.put("port", port);
    device.put("busId", busId);
    return alloc(device);
  }

  @Implementation
  protected static void delete_Device(long handle) { memory.remove(handle); }

  @Implementation
  protected static String Device_kernel_devname(long handle, Device device) { return str(handle, "busId"); }

  @Implementation
  protected static int Device_port(long handle, Device device) { return num(handle, "port"); }

  @Implementation
  protected static long Device_clone(long handle, Device device) { return alloc(new HashMap<>(fields(handle))); }

  @Implementation
  protected static String Device_toString(long handle, Device device) {
    return str(handle, "busId") + ", port " + num(handle, "port");
  }

  // DeviceInfo

  @Implementation
  protected static long new_DeviceInfo() { return alloc(new HashMap<String, Object>()); }

  @Implementation
  protected static void delete_DeviceInfo(long handle) { memory.remove(handle); }

  @Implementation
  protected static String DeviceInfo_manufacturer_get(long h, DeviceInfo o) { return str(h, "manufacturer"); }

  @Implementation
  protected static void DeviceInfo_manufacturer_set(long h, DeviceInfo o, String v) { set(h, "manufacturer", v); }

  @Implementation
  protected static String DeviceInfo_product_get(long h, DeviceInfo o) { return str(h, "product"); }

  @Implementation
  protected static void DeviceInfo_product_set(long h, DeviceInfo o, String v) { set(h, "product", v); }

  @Implementation
  protected static String DeviceInfo_serial_get(long h, DeviceInfo o) { return str(h, "serial"); }

  @Implementation
  protected static void DeviceInfo_serial_set(long h, DeviceInfo o, String v) { set(h, "serial", v); }

  @Implementation
  protected static int DeviceInfo_idVendor_get(long h, DeviceInfo o) { return num(h, "idVendor"); }

  @Implementation
  protected static void DeviceInfo_idVendor_set(long h, DeviceInfo o, int v) { set(h, "idVendor", v); }

  @Implementation
  protected static int DeviceInfo_idProduct_get(long h, DeviceInfo o) { return num(h, "idProduct"); }

  @Implementation
  protected static void DeviceInfo_idProduct_set(long h, DeviceInfo o, int v) { set(h, "idProduct", v); }

  @Implementation
  protected static int DeviceInfo_bcdDevice_get(long h, DeviceInfo o) { return num(h, "bcdDevice"); }

  @Implementation
  protected static void DeviceInfo_bcdDevice_set(long h, DeviceInfo o, int v) { set(h, "bcdDevice", v); }

  @Implementation
  protected static int DeviceInfo_DeviceClass_get(long h, DeviceInfo o) { return num(h, "DeviceClass"); }

  @Implementation
  protected static void DeviceInfo_DeviceClass_set(long h, DeviceInfo o, int v) { set(h, "DeviceClass", v); }

  @Implementation
  protected static int DeviceInfo_DeviceSubClass_get(long h, DeviceInfo o) { return num(h, "DeviceSubClass"); }

  @Implementation
  protected static void DeviceInfo_DeviceSubClass_set(long h, DeviceInfo o, int v) { set(h, "DeviceSubClass", v); }

  @Implementation
  protected static int DeviceInfo_DeviceProtocol_get(long h, DeviceInfo o) { return num(h, "DeviceProtocol"); }

  @Implementation
  protected static void DeviceInfo_DeviceProtocol_set(long h, DeviceInfo o, int v) { set(h, "DeviceProtocol", v); }

  @Implementation
  protected static int DeviceInfo_MaxPacketSize_get(long h, DeviceInfo o) { return num(h, "MaxPacketSize"); }

  @Implementation
  protected static void DeviceInfo_MaxPacketSize_set(long h, DeviceInfo o, int v) { set(h, "MaxPacketSize", v); }

  @Implementation
  protected static int DeviceInfo_bcdUSB_get(long h, DeviceInfo o) { return num(h, "bcdUSB"); }

  @Implementation
  protected static void DeviceInfo_bcdUSB_set(long h, DeviceInfo o, int v) { set(h, "bcdUSB", v); }

  @Implementation
  protected static int DeviceInfo_NumConfigurations_get(long h, DeviceInfo o) { return num(h, "NumConfigurations"); }

  @Implementation
  protected static void DeviceInfo_NumConfigurations_set(long h, DeviceInfo o, int v) { set(h, "NumConfigurations", v); }

  // Activation

  @Implementation
  protected static long new_Activation() { return alloc(new HashMap<String, Object>()); }

  @Implementation
  protected static void delete_Activation(long handle) { memory.remove(handle); }

  @Implementation
  protected static int Activation_activated_get(long h, Activation o) { return num(h, "activated"); }

  @Implementation
  protected static void Activation_activated_set(long h, Activation o, int v) { set(h, "activated", v); }

  @Implementation
  protected static int Activation_daysLeft_get(long h, Activation o) { return num(h, "daysLeft"); }

  @Implementation
  protected static void Activation_daysLeft_set(long h, Activation o, int v) { set(h, "daysLeft", v); }

  @Implementation
  protected static int Activation_deviceLimit_get(long h, Activation o) { return num(h, "deviceLimit"); }

  @Implementation
  protected static void Activation_deviceLimit_set(long h, Activation o, int v) { set(h, "deviceLimit", v); }

  @Implementation
  protected static String Activation_key_get(long h, Activation o) { return str(h, "key"); }

  @Implementation
  protected static void Activation_key_set(long h, Activation o, String v) { set(h, "key", v); }

  @Implementation
  protected static String Activation_registeredTo_get(long h, Activation o) { return str(h, "registeredTo"); }

  @Implementation
  protected static void Activation_registeredTo_set(long h, Activation o, String v) { set(h, "registeredTo", v); }

  @Implementation
  protected static int Activation_expired_get(long h, Activation o) { return num(h, "expired"); }

  @Implementation
  protected static void Activation_expired_set(long h, Activation o, int v) { set(h, "expired", v); }

  @Implementation
  protected static String Activation_status_get(long h, Activation o) { return str(h, "status"); }

  @Implementation
  protected static void Activation_status_set(long h, Activation o, String v) { set(h, "status", v); }

  @Implementation
  protected static String Activation_license_get(long h, Activation o) { return str(h, "license"); }

  @Implementation
  protected static void Activation_license_set(long h, Activation o, String v) { set(h, "license", v); }

  // License

  @Implementation
  protected static void delete_License(long handle) { memory.remove(handle); }

  @Implementation
  protected static String License_registeredTo_get(long h, License o) { return str(h, "registeredTo"); }

  @Implementation
  protected static Date License_trialExpires_get(long h, License o) { return (Date) fields(h).get("trialExpires"); }

  @Implementation
  protected static int License_deviceLimit_get(long h, License o) { return num(h, "deviceLimit"); }

  @Implementation
  protected static String License_licenseType_get(long h, License o) { return str(h, "licenseType"); }

  @Implementation
  protected static Date License_creationTime_get(long h, License o) { return (Date) fields(h).get("creationTime"); }

  // EventHandler

  @Implementation
  protected static long new_EventHandler() { return alloc(new HashMap<String, Object>()); }

  @Implementation
  protected static void delete_EventHandler(long handle) { memory.remove(handle); }

  /**
   * This stub ignores memOwn and weakGlobal and only records the object. SWIG's generated code
   * uses them to decide whether the native side holds the Java handler by a weak or a strong
   * global reference.
   */
  @Implementation
  protected static void EventHandler_director_connect(EventHandler obj, long handle, boolean memOwn, boolean weakGlobal) {
    set(handle, "director", obj);
  }

  // Controller

  @Implementation
  protected static long new_Controller() { return alloc(new ControllerRecord()); }

  @Implementation
  protected static void delete_Controller(long handle) { memory.remove(handle); }

  @Implementation
  protected static void Controller_setEventHandler(long handle, Controller ctl, long handlerHandle, EventHandler handler) {
    ((ControllerRecord) memory.get(handle)).handler = handler;
  }

  /** The daemon's socket, as main.conf names it; the daemon stand-in reads the same setting. */
  @Implementation
  protected static String Controller_getSocketPath() {
    return ShadowEveusbdJni.socketPath().toString();
  }

  @Implementation
  protected static int Controller_getLicense(long h, Controller c) { return request(h, "license"); }

  @Implementation
  protected static int Controller_enumLocalDeviceTree(long h, Controller c) { return request(h, "enum-local"); }

  @Implementation
  protected static int Controller_enumSharedDevices(long h, Controller c) { return request(h, "enum-shared"); }

  @Implementation
  protected static int Controller_Activate(long h, Controller c, String key) { return request(h, "activate\t" + key); }

  @Implementation
  protected static int Controller_saveDevices(long h, Controller c) { return request(h, "save"); }

  @Implementation
  protected static int Controller_stopDaemon(long h, Controller c) { return request(h, "stop"); }

  @Implementation
  protected static int Controller_localShare(long h, Controller c, long dev, Device device) {
    return request(h, "share\t" + str(dev, "busId") + "\t" + num(dev, "port"));
  }

  @Implementation
  protected static int Controller_localUnshare(long h, Controller c, long dev, Device device) {
    return request(h, "unshare\t" + str(dev, "busId") + "\t" + num(dev, "port"));
  }

  private static int request(long handle, String message) {
    EventHandler handler = ((ControllerRecord) memory.get(handle)).handler;
    if (handler == null) {
      return NO_HANDLER;
    }
    byte[] bytes = (message + "\n").getBytes(StandardCharsets.UTF_8);
    if (eveusb_javaJNI.SwigDirector_EventHandler_writeToDaemon(handler, bytes) != bytes.length) {
      return WRITE_FAILED;
    }
    eveusb_javaJNI.SwigDirector_EventHandler_onMessage(handler, message, false);
    return 0;
  }

  /** Reads once, then reports each whole message and makes the director call it stands for. */
  @Implementation
  protected static int Controller_onDataAvailable__SWIG_1(long handle, Controller ctl) {
    ControllerRecord record = (ControllerRecord) memory.get(handle);
    if (record.handler == null) {
      return NO_HANDLER;
    }
    byte[] buffer = new byte[4096];
    int read = eveusb_javaJNI.SwigDirector_EventHandler_readFromDaemon(record.handler, buffer);
    if (read < 0) {
      return READ_FAILED;
    }
    if (read == 0) {
      return CONNECTION_CLOSED;
    }
    record.partial.write(buffer, 0, read);
    byte[] data = record.partial.toByteArray();
    int start = 0;
    for (int i = 0; i < data.length; i++) {
      if (data[i] == '\n') {
        String message = new String(data, start, i - start, StandardCharsets.UTF_8);
        eveusb_javaJNI.SwigDirector_EventHandler_onMessage(record.handler, message, true);
        dispatch(record.handler, message.split("\t", -1));
        start = i + 1;
      }
    }
    record.partial.reset();
    record.partial.write(data, start, data.length - start);
    return 0;
  }

  private static void dispatch(EventHandler handler, String[] m) {
    switch (m[0]) {
      case "license": {
        Map<String, Object> license = new HashMap<>();
        license.put("deviceLimit", Integer.parseInt(m[4]));
        license.put("licenseType", m[6]);
        license.put("registeredTo", m[7]);
        long l = alloc(license);
        eveusb_javaJNI.SwigDirector_EventHandler_onLicense(handler, l);
        memory.remove(l);
        activation(handler, "", m, 1);
        break;
      }
      case "activation":
        activation(handler, m[1], m, 2);
        break;
      case "added":
        eveusb_javaJNI.SwigDirector_EventHandler_onLocalAddedRemoved(handler, m[1], Integer.parseInt(m[2]), "add", true);
        deviceInfo(handler, m[1], m[3]);
        eveusb_javaJNI.SwigDirector_EventHandler_onLocalDeviceTreeEnumerated(handler);
        break;
      case "removed":
        eveusb_javaJNI.SwigDirector_EventHandler_onLocalAddedRemoved(handler, m[1], Integer.parseInt(m[2]), "remove", false);
        eveusb_javaJNI.SwigDirector_EventHandler_onLocalDeviceTreeEnumerated(handler);
        break;
      case "device":
        deviceInfo(handler, m[1], m[2]);
        break;
      case "enumerated-local":
        eveusb_javaJNI.SwigDirector_EventHandler_onLocalDeviceTreeEnumerated(handler);
        break;
      case "shared":
      case "unshared": {
        long dev = new_Device__SWIG_0("", Integer.parseInt(m[2]), m[1]);
        eveusb_javaJNI.SwigDirector_EventHandler_onLocalSharedUnshared(handler, dev, m[0].equals("shared"));
        memory.remove(dev);
        break;
      }
      case "enumerated-shared":
        eveusb_javaJNI.SwigDirector_EventHandler_onSharedDevicesEnumerated(handler);
        break;
      case "acquired":
      case "released": {
        long dev = new_Device__SWIG_0("", Integer.parseInt(m[2]), m[1]);
        eveusb_javaJNI.SwigDirector_EventHandler_onLocalAcquiredReleased(handler, dev, m[0].equals("acquired"));
        memory.remove(dev);
        break;
      }
      case "error":
        eveusb_javaJNI.SwigDirector_EventHandler_onError(handler, m[1]);
        break;
      default:
        // Answers that ask for no event, such as "stopped".
        break;
    }
  }

  /** Fields from index 'from': activated, expired, days left, device limit, key, license, registrant, status. */
  private static void activation(EventHandler handler, String reason, String[] m, int from) {
    Map<String, Object> act = new HashMap<>();
    act.put("activated", Integer.parseInt(m[from]));
    act.put("expired", Integer.parseInt(m[from + 1]));
    act.put("daysLeft", Integer.parseInt(m[from + 2]));
    act.put("deviceLimit", Integer.parseInt(m[from + 3]));
    act.put("key", m[from + 4]);
    act.put("license", m[from + 5]);
    act.put("registeredTo", m[from + 6]);
    act.put("status", m[from + 7]);
    long a = alloc(act);
    eveusb_javaJNI.SwigDirector_EventHandler_onActivation(handler, a, reason, false);
    memory.remove(a);
  }

  private static void deviceInfo(EventHandler handler, String name, String product) {
    Map<String, Object> info = new HashMap<>();
    info.put("product", product);
    long i = alloc(info);
    eveusb_javaJNI.SwigDirector_EventHandler_onLocalDeviceInfo(handler, name, i);
    memory.remove(i);
  }
}
