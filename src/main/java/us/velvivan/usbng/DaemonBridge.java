/*
 * Links the app to the eveusb daemon over a LocalSocket in the filesystem namespace. The
 * Controller's events update the static deviceDatas list and are forwarded to MainActivity. init
 * loads the native libraries and creates the Controller with the shared instance as its
 * EventHandler. run connects, sends the license and enumeration requests, and starts a DataThread
 * that calls onDataAvailable in a loop; writeToDaemon and readFromDaemon move the raw bytes over
 * the socket. stopDaemon stops that thread and releases the instance. Nearly all state is static,
 * and getInstance hands out one shared instance until releaseInstance clears it.
 */
package us.velvivan.usbng;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import us.velvivan.eveusb.Activation;
import us.velvivan.eveusb.Controller;
import us.velvivan.eveusb.Device;
import us.velvivan.eveusb.DeviceInfo;
import us.velvivan.eveusb.EventHandler;
import us.velvivan.eveusb.License;
import us.velvivan.eveusb.eveusb_java;
import us.velvivan.eveusbd.eveusbd_java;

/**
 * Class DaemonBridge is used to connect, disconnect and exchange the data with eveusb daemon.
 *
 * <p>When using the term 'controller', the reference to class Controller from eveusb_java is made.
 * The controller reports daemon events back to this class through the EventHandler callbacks.
 */
public class DaemonBridge extends EventHandler {
  /**
   * Keys of each per-device map: KEY_NAME holds the kernel device name, KEY_INFO a cloned
   * DeviceInfo, and KEY_DEVICE a cloned Device stored on share or acquire.
   */
  public static final String KEY_DEVICE = "device";
  public static final String KEY_INFO = "info";
  public static final String KEY_NAME = "name";

  /**
   * One map per kernel device name, created on demand by getDeviceDataWithName. Maps are only
   * dropped all at once when DataThread exits; otherwise only their KEY_INFO or KEY_DEVICE values
   * are removed.
   */
  private static ArrayList<HashMap<String, Object>> deviceDatas =
      new ArrayList<HashMap<String, Object>>();
  /**
   * Kernel device names whose sharing request is in progress. Marking, removal and clearing
   * synchronize on the list itself.
   */
  private static ArrayList<String> pendingSharingRequests = new ArrayList<String>();
  /**
   * Set by run and cleared only by a successful stopDaemon, which uses it to decide whether there
   * is anything to stop.
   */
  private static DataThread runThread = null;
  private static Controller ctl = null;
  private static DaemonBridge sharedInstance = null;
  /**
   * Set by every stopDaemon call and cleared by each connect attempt.
   */
  private static Boolean wasStopped = false;

  /**
   * Replaced by connect and by DataThread on exit; isRunning reads its connected state.
   */
  private LocalSocket sock = new LocalSocket();

  /** Private constructor; use getInstance(). */
  private DaemonBridge() throws IOException {}

  /** Finalize for DaemonBridge. */
  @Override
  protected void finalize() {
    try {
      sock.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
    super.finalize();
  }

  /**
   * Obtaining the Controller.
   *
   * @return the current instance if initialized, otherwise, null.
   */
  public static Controller getController() {
    return ctl;
  }

  /**
   * Status of daemon.
   *
   * @return true if daemon started, otherwise false.
   */
  public static boolean isRunning() {
    // Running means the socket is connected. DataThread swaps in an unconnected socket on exit, so
    // this turns false once the data loop ends.
    return sharedInstance != null && sharedInstance.sock != null && sharedInstance.sock.isConnected();
  }

  /**
   * Status of daemon.
   *
   * @return true when stopped.
   */
  public static boolean wasStopped() {
    return wasStopped;
  }

  /**
   * Obtaining the current instance.
   *
   * @return the current instance if initialized, otherwise, null.
   */
  public static DaemonBridge getInstance() {
    if (sharedInstance == null) {
      // lazy initialize
      try {
        // A constructor exception is printed and leaves sharedInstance null, so callers can get
        // null back.
        sharedInstance = new DaemonBridge();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return sharedInstance;
  }

  /**
   * Release the current instance and controller.
   */
  public static void releaseInstance() {
    if (ctl != null) {
      // The handler is cleared before ctl is dropped, and the next init then builds a new
      // Controller for the next instance.
      ctl.setEventHandler(null);
      ctl = null;
    }
    sharedInstance = null;
  }

  /**
   * Start the eveusb daemon.
   *
   * @param quiet unused
   */
  public static void startDaemon(boolean quiet) {
    // quiet is ignored. This only starts the daemon natively; connecting is left to run.
    eveusbd_java.StartDaemon();
  }

  /**
   * Stop the eveusb daemon.
   *
   * @param quiet true in order to stop the eveusb daemon without showing an error dialog
   */
  public static void stopDaemon(boolean quiet) {
    // The mark is set even when there is no thread to stop or the stop fails.
    wasStopped = true;
    // Continues only when run has started a data thread that no successful stop has cleared yet.
    if (runThread == null) return;
    int status = ctl.stopDaemon();
    if (status == 0) {
      // stopAndWait joins DataThread, which has cleared deviceDatas before exiting, so the refresh
      // below shows an empty list before the bridge is released.
      runThread.stopAndWait();
      runThread = null;
      App.getMainActivity().refreshDeviceList(deviceDatas);
      releaseInstance();
    } else {
      String title = "Error";
      // The nonzero status is translated for the log and, unless quiet, for an alert on the
      // current activity.
      String message = "Cannot stop the daemon: " + eveusb_java.strerror(status);
      Log.e(DaemonBridge.class.getName(), message);
      if (!quiet) App.showMessageBox(null, title, message, "OK");
    }
  }

  /**
   * Marks the device as one for which sharing was requested and its operation is in progress.
   *
   * @param devName the device name
   * @return returns true if the device is already marked as 'sharing request is in progress' and
   *     false if it wasn't marked yet
   */
  public static Boolean markDeviceAsWaitingForSharing(String devName) {
    // Check and add happen under one lock, so two requests for the same device cannot both get
    // false. Example: the first call for "1-1" adds it and returns false, and a second call before
    // removal returns true.
    synchronized (pendingSharingRequests) {
      if (pendingSharingRequests.contains(devName)) {
        Log.v("Eveusb GUI", "device " + devName + " is in process");
        return true;
      } else {
        pendingSharingRequests.add(devName);
        Log.v(
            "Eveusb GUI",
            "device " + devName + " has been marked as in process, count=" + pendingSharingRequests.size());
      }
    }
    return false;
  }

  /**
   * Mark a device as removed from list of devices for which sharing is going on.
   *
   * @param devName the device name
   */
  public static void removeDeviceFromPendingSharingArray(String devName) {
    synchronized (pendingSharingRequests) {
      // Removing a name that is not present does nothing.
      pendingSharingRequests.remove(devName);
      Log.v(
          "sharing mutex",
          "device " + devName + " has been removed from list, count=" + pendingSharingRequests.size());
    }
  }

  /**
   * Method with some logic to indicates if a port is occupied or not.
   *
   * @param port number of listen port
   * @return true if port is being used, otherwise false
   */
  public static Boolean isPortUsed(int port) {
    // A port counts as used only when some entry holds a Device with that port() value; entries
    // without KEY_DEVICE are skipped.
    for (HashMap<String, Object> deviceData : deviceDatas) {
      Device dev = (Device) deviceData.get(KEY_DEVICE);
      if (dev != null && dev.port() == port) return true;
    }
    return false;
  }

  public void saveDevices() {
    if (ctl != null) ctl.saveDevices();
  }

  /**
   * Activate
   *
   * @param key key of activation
   */
  public void Activate(String key) {
    if (ctl != null) ctl.Activate(key);
  }

  private Boolean connect() {
    // Each attempt starts from a new socket. On failure that socket is closed and stays in the
    // field, so isRunning stays false.
    sock = new LocalSocket();
    LocalSocketAddress localSocketAddress =
        new LocalSocketAddress(Controller.getSocketPath(), LocalSocketAddress.Namespace.FILESYSTEM);
    // Each attempt clears the stopped mark.
    wasStopped = false;
    try {
      sock.connect(localSocketAddress);
    } catch (IOException e) {
      e.printStackTrace();
      try {
        sock.close();
      } catch (IOException closeError) {
        closeError.printStackTrace();
      }
      return false;
    }
    return true;
  }

  @Override
  public int writeToDaemon(byte[] bytes) {
    // The result is bytes.length when the write completes and -1 on IOException; a partial count
    // is never reported.
    int wBytes = -1;
    try {
      sock.getOutputStream().write(bytes);
      wBytes = bytes.length;
    } catch (IOException e) {
      e.printStackTrace();
    }
    return wBytes;
  }

  @Override
  public int readFromDaemon(byte[] leftOvers) {
    int rBytes = -1;
    try {
      rBytes = sock.getInputStream().read(leftOvers);
      // read returns -1 at end of stream, which is mapped to 0. The caller therefore sees 0 for a
      // closed peer and -1 only for an IOException.
      if (rBytes < 0) rBytes = 0;
    } catch (IOException e) {
      e.printStackTrace();
    }
    return rBytes;
  }

  @Override
  public void onOfflineRequest(String vhubIp) {}

  @Override
  public void onError(String str) {
    // Errors and message traffic are logged with level 1; the other events use the appendToLog
    // overload without a level.
    App.getMainActivity().appendToLog(1, String.format("error: %s\n", str));
  }

  @Override
  public void onMessage(String str, boolean incoming) {
    String inOut = incoming ? "IN" : "OUT";
    App.getMainActivity().appendToLog(1, String.format("%s %s\n", inOut, str));
  }

  @Override
  public void onVersion(String str) {
    App.getMainActivity().appendToLog(String.format("version '%s'\n", str));
  }

  @Override
  public void onLicense(License lic) {
    String msg = String.format("license %s\n", lic);
    App.getMainActivity().appendToLog(msg);
  }

  @Override
  public void onActivation(Activation act, String reason, boolean success) {

    // A nonempty reason other than "0", "ALREADY_ACTIVATED" or "DEMO_IS_OVER" is shown as an
    // error. Otherwise the checks run in order: full version or activated, then not activated with
    // zero days left, then a running trial, and anything else means expired. Example: activated 0,
    // expired 0, daysLeft 5 and reason "" fail the first two tests and pass mIsOver, so
    // setActivated(true) runs with no popup.
    boolean mNotActivated = (act.getActivated() == 0);
    // A status of "", "0" or "ALREADY_ACTIVATED" is accepted as a normal or repeated activation.
    boolean mDuplicateRequest = act.getStatus().isEmpty() || act.getStatus().equals("0") || act.getStatus().equals("ALREADY_ACTIVATED");
    boolean mActivated = (act.getActivated() != 0 && act.getExpired() == 0 && act.getDaysLeft() == 0 && mDuplicateRequest);
    // Full version here means a device limit of -1, an empty key, a nonempty license and an empty
    // registeredTo.
    boolean mFullVersion = (act.getDeviceLimit() == -1 && act.getKey().isEmpty()  && !act.getLicense().isEmpty() && act.getRegisteredTo().isEmpty());
    boolean mIsOver = ( act.getExpired() == 0 && act.getDaysLeft() > 0 && !reason.equals("DEMO_IS_OVER"));

    if (!reason.isEmpty() && !reason.equals("0") && !reason.equals("ALREADY_ACTIVATED") && !reason.equals("DEMO_IS_OVER"))
    {
      App.getMainActivity().setActivationError(reason);
    }
    else
    {
      if (mFullVersion || mActivated)
      {
        // The popup appears only when a reason came with the event; a plain state report just sets
        // the flag.
        if(!reason.isEmpty())
          App.getMainActivity().showNotification(App.getMainActivity().getResources().getString(R.string.popup_activation_full), MainActivity.NotificationStyle.LightBlue);
        App.getMainActivity().setActivated(true);
      }
      else if(mNotActivated && act.getDaysLeft() == 0)
      {
        App.getMainActivity().setActivated(false);
      }
      else if (mIsOver)
      {
        if (!reason.isEmpty())
          App.getMainActivity().showNotification(App.getMainActivity().getResources().getString(R.string.popup_activation_trial), MainActivity.NotificationStyle.LightBlue);
        App.getMainActivity().setActivated(true);
      }
      else
      {
        App.getMainActivity().setExpired();
      }
    }
  }

  @Override
  public void onLoglevel(int loglevel_int) {
    String loglevel = eveusb_java.getLoglevelStr(loglevel_int);
    App.getMainActivity().appendToLog(String.format("loglevel %s\n", loglevel));
  }

  @Override
  public void onShareLimitExceeded(Device dev, int numPortsAllowed) {
    App.getMainActivity()
        .appendToLog(
            String.format("cannot share '%s', not more than %d port(s) can be shared\n", dev, numPortsAllowed));

    // Clears the pending mark so that sharing the device can be requested again.
    removeDeviceFromPendingSharingArray(dev.kernel_devname());
  }

  @Override
  public void onLocalDeviceTreeEnumerated() {
    App.getMainActivity().appendToLog(String.format("onLocalDeviceTreeEnumerated\n"));
    App.getMainActivity().refreshDeviceList(deviceDatas);
  }

  @Override
  public void onSharedDevicesEnumerated() {
    App.getMainActivity().appendToLog(String.format("onSharedDevicesEnumerated\n"));
  }

  @Override
  public void onRemoteDevicesEnumerated() {
    App.getMainActivity().appendToLog(String.format("onRemoteDevicesEnumerated\n"));
  }

  @Override
  public void onServerFound(String vhub) {
    App.getMainActivity().appendToLog(String.format("server %s\n", vhub));
  }

  @Override
  public void onServerDeviceFound(Device dev) {
    App.getMainActivity().appendToLog(String.format("remote %s\n", dev));
  }

  @Override
  public void onServerDevicesEnumerated(String vhub) {
    App.getMainActivity().appendToLog("onServerDevicesEnumerated");
  }

  @Override
  public void onLocalDeviceInfo(String kernelDevname, DeviceInfo info) {
    App.getMainActivity()
        .appendToLog(String.format("local %s %s, total(%d)\n", kernelDevname, info, deviceDatas.size()));
    // The info is cloned before it is kept, and the entry is created if this device has not been
    // seen yet.
    DeviceInfo di = info.clone();
    HashMap<String, Object> hsi = getDeviceDataWithName(kernelDevname, Boolean.TRUE);
    hsi.put(KEY_INFO, di);
  }

  @Override
  public void onLocalAddedRemoved(String kernelDevname, int udevCount, String event, boolean added) {
    String m = added ? "plugged" : "unplugged";
    App.getMainActivity().appendToLog(String.format("%s %s, %s, maxchild %d\n", m, kernelDevname, event, udevCount));
    if (!added) {
      // An unplug drops only the cached info; the entry and any stored Device remain.
      removeDeviceDataWithName(kernelDevname);
    }
  }

  public static void removeDeviceDataWithName(String name) {
    for (int i = 0; i < deviceDatas.size(); i++) {
      // Every entry gets KEY_NAME when getDeviceDataWithName creates it, so this lookup is never
      // null. Only the first match is changed.
      if (deviceDatas.get(i).get(KEY_NAME).equals(name)) {
        deviceDatas.get(i).remove(KEY_INFO);
        return;
      }
    }
  }

  /**
   * Linear search by name. With create true, a missing name gets a new map holding only the name,
   * so the result is non-null; with false, the result may be null.
   */
  public static HashMap<String, Object> getDeviceDataWithName(String name, Boolean create) {
    HashMap<String, Object> hm = null;
    for (HashMap<String, Object> tHm : deviceDatas) {
      if (tHm.get(KEY_NAME).equals(name)) {
        hm = tHm;
        break;
      }
    }
    if (hm == null && create) {
      hm = new HashMap<String, Object>();
      hm.put(KEY_NAME, name);
      deviceDatas.add(hm);
    }
    return hm;
  }

  @Override
  public void onLocalSharedUnshared(Device dev, boolean shared) {
    String m = shared ? "shared" : "unshared";
    App.getMainActivity().appendToLog(String.format("%s %s\n", m, dev));

    if (shared) {
      HashMap<String, Object> hm = getDeviceDataWithName(dev.kernel_devname(), Boolean.TRUE);
      DeviceInfo di = (DeviceInfo) hm.get(KEY_INFO);
      // The analytics event is sent only if an info event for this device arrived first.
      if (di != null) {
        Bundle params = new Bundle();
        params.putInt("idVendor", di.getIdVendor());
        params.putInt("idProduct", di.getIdProduct());
        params.putString("vendor", di.getManufacturer());
        params.putString("product", di.getProduct());
        params.putInt("class", di.getDeviceClass());
        params.putInt("subclass", di.getDeviceSubClass());
        params.putInt("protocol", di.getDeviceProtocol());
        params.putInt("bcdUSB", di.getBcdUSB());

        App.getMainActivity().LogAnalyticsEvent("usb_device_shared", params);
      }
      //shareCount event
      int value = App.getMainActivity().getShareCount();
      // Fires when the stored count reads 2 before this share is added. Example: counts 0 and 1
      // pass without logging, 2 logs the event, and then 3 is stored.
      if(value == 2)
      {
        Bundle params = new Bundle();
        App.getMainActivity().LogAnalyticsEvent("usb_second_share", params);
      }
      value++;
      App.getMainActivity().setShareCount(value);
      // The stored Device is what isPortUsed and the device list read.
      hm.put(KEY_DEVICE, dev.clone());
    } else {
      HashMap<String, Object> hm = getDeviceDataWithName(dev.kernel_devname(), Boolean.TRUE);
      // Removing the Device frees its port for isPortUsed.
      hm.remove(KEY_DEVICE);
    }

    App.getMainActivity().refreshDeviceList(deviceDatas);
    // The pending mark is cleared after the refresh, for both shared and unshared results.
    removeDeviceFromPendingSharingArray(dev.kernel_devname());
  }

  @Override
  public void onLocalAcquiredReleased(Device dev, boolean acquired) {
    String m = acquired ? "acquired" : "released";
    App.getMainActivity().appendToLog(String.format("%s %s\n", m, dev));

    // A release leaves any stored Device in place; only the list is refreshed.
    if (acquired) {
      HashMap<String, Object> hm = getDeviceDataWithName(dev.kernel_devname(), Boolean.TRUE);
      DeviceInfo di = (DeviceInfo) hm.get(KEY_INFO);
      if (di != null) {
        Bundle params = new Bundle();
        params.putInt("idVendor", di.getIdVendor());
        params.putInt("idProduct", di.getIdProduct());
        params.putString("vendor", di.getManufacturer());
        params.putString("product", di.getProduct());
        params.putInt("class", di.getDeviceClass());
        params.putInt("subclass", di.getDeviceSubClass());
        params.putInt("protocol", di.getDeviceProtocol());
        params.putInt("bcdUSB", di.getBcdUSB());

        App.getMainActivity().LogAnalyticsEvent("usb_device_connected", params);
      }

      hm.put(KEY_DEVICE, dev.clone());
    }

    App.getMainActivity().refreshDeviceList(deviceDatas);
  }

  @Override
  public void onRemoteConnecting(Device dev) {
    App.getMainActivity().appendToLog(String.format("connecting %s\n", dev));
  }

  @Override
  public void onRemoteConnected(Device dev) {
    App.getMainActivity().appendToLog(String.format("connected %s\n", dev));
  }

  @Override
  public void onRemoteReconnecting(Device dev) {
    App.getMainActivity().appendToLog(String.format("reconnecting %s\n", dev));
  }

  @Override
  public void onRemoteDisconnecting(Device dev) {
    App.getMainActivity().appendToLog(String.format("disconnecting %s\n", dev));
  }

  @Override
  public void onRemoteDisconnected(Device dev) {
    App.getMainActivity().appendToLog(String.format("disconnected %s\n", dev));
  }

  @Override
  public void onRemoteDeleted(Device dev) {
    App.getMainActivity().appendToLog(String.format("deleted %s\n", dev));
  }

  @Override
  public void onCompressionHint(boolean best) {
    String m = best ? "best" : "fast";
    App.getMainActivity().appendToLog(String.format("compress %s\n", m));
  }

  public void refreshDeviceList() {
    App.getMainActivity().refreshDeviceList(deviceDatas);
  }

  /** @brief here the Controller is created, if not until now; the eveusb libs are loaded */
  public void init() {
    // Both loads are non-fatal, so a missing library shows up only later, when a native call is
    // made.
    eveusb_java.loadLibs(false);
    eveusbd_java.loadLibs(false);
    if (ctl == null) {
      ctl = new Controller();
      // The shared instance is registered as handler, not necessarily this object. The Controller
      // is created once and kept until releaseInstance.
      ctl.setEventHandler(sharedInstance);
    }
  }

  /** @brief connects to the daemon if necessary and starts the data thread */
  public Boolean run() {
    // An existing connection returns true without starting a second data thread.
    if (isRunning()) return true;

    // connect
    if (!connect()) return false;

    int status;
    // Startup request failures are logged but do not abort the run; the replies are processed by
    // the data thread started below.
    status = ctl.getLicense();
    if (status != 0)
      App.getMainActivity().appendToLog(String.format("Error %d %s\n", status, eveusb_java.strerror(status)));
    status = ctl.enumLocalDeviceTree();
    if (status != 0)
      App.getMainActivity().appendToLog(String.format("Error %d %s\n", status, eveusb_java.strerror(status)));
    status = ctl.enumSharedDevices();
    if (status != 0)
      App.getMainActivity().appendToLog(String.format("Error %d %s\n", status, eveusb_java.strerror(status)));

    runThread = new DataThread();
    runThread.start();

    return true;
  }

  /** DataThread processes daemon data until it is stopped or an error occurs. */
  private class DataThread extends Thread {
    protected boolean shouldContinue = true;

    public void stopAndWait() {
      // The flag is only checked between onDataAvailable calls, so the socket is also closed
      // before join to end the daemon link.
      shouldContinue = false;
      try {
        sock.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
      try {
        join();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }

    @Override
    public void run() {
      int status;

      while (shouldContinue) {
        status = ctl.onDataAvailable();
        // Any nonzero status is logged and ends the loop, which leads to the same cleanup as a
        // requested stop.
        if (status != 0) {
          App.getMainActivity().appendToLog(String.format("Error %d %s\n", status, eveusb_java.strerror(status)));
          break;
        }
      }

      // clear all of our internal state
      deviceDatas.clear();
      synchronized (pendingSharingRequests) {
        pendingSharingRequests.clear();
      }
      // A new unconnected socket makes isRunning report false until the next connect. The old one
      // is closed after it, since an error exit leaves it open.
      LocalSocket stale = sock;
      sock = new LocalSocket();
      try {
        stale.close();
      } catch (Exception e) {
        e.printStackTrace();
      }

      // notify all that server is stopped
      App.onDaemonStopped();
    }
  }
}
