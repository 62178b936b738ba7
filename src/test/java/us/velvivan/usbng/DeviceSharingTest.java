/*
 * Robolectric tests of the main paths through MainActivity under AppHost: launch installs
 * main.conf, starts the foreground service with its wake and Wi-Fi locks, and starts the daemon.
 * Devices get pages on plug and lose them on unplug; sharing takes a port of at least 30000, and
 * unsharing frees it. Other tests cover a client connecting, a stop ending the data thread, a
 * saved share coming back after a restart, and the time stamps in the log.
 */
package us.velvivan.usbng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.usb.UsbDevice;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.view.View;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import us.velvivan.eveusb.Device;

/**
 * Launching the daemon, sharing devices, stopping it and logging, through MainActivity as the app
 * joins itself under AppHost.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSharingTest extends HostedTest {
  @Test
  public void launchStartsTheServiceAndTheDaemonAndShowsTheDefaultPage() {
    host = AppHost.launch();

    assertTrue(new File(activity().getApplicationInfo().dataDir, "etc/ElectronicTeam/eveusb/main.conf").exists());
    EveusbService service = host.service(EveusbService.class);
    assertNotNull(shadowOf(service).getLastForegroundNotification());
    // The wake lock stays held while the service runs, next to exactly one active Wi-Fi lock.
    assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    assertEquals(1, shadowOf((WifiManager) activity().getSystemService(Context.WIFI_SERVICE)).getActiveLockCount());
    assertTrue(DaemonBridge.isRunning());
    // Without activation the displayed page is 1; the activated tests below expect 0.
    assertEquals(1, displayedPage());
  }

  @Test
  public void devicesAttachedBeforeAndAfterLaunchGetPagesAndADetachRemovesOne() {
    launchActivatedWithKeyboard();
    assertEquals(0, displayedPage());
    View keyboard = page(KEYBOARD);
    assertEquals("Keyboard", text(keyboard, R.id.textViewTitle));
    assertEquals(activity().getString(R.string.USBClass00h), text(keyboard, R.id.textViewDescription));

    UsbDevice webcam = AppHost.usbDevice(WEBCAM, "Webcam");
    host.plug(webcam);
    host.run(300);
    assertEquals("Webcam", text(page(WEBCAM), R.id.textViewTitle));
    // Plugging a second device shows one dialog, the hint.
    assertEquals(1, ShadowDialog.getShownDialogs().size());
    AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
    // The negative button stores manyDevicesHint as false, so the hint isn't shown again.
    hint.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    host.run(100);
    assertFalse(PreferenceManager.getDefaultSharedPreferences(activity()).getBoolean("manyDevicesHint", true));

    host.unplug(webcam);
    host.run(300);
    assertNull(page(WEBCAM));
    assertEquals(1, activity().mAdapter.getCount());
    // The unplug shows no new dialog: the count is still 1.
    assertEquals(1, ShadowDialog.getShownDialogs().size());
  }

  @Test
  public void shareSharesTheDeviceOnAFreePort() {
    launchActivatedWithKeyboard();
    click(KEYBOARD, R.id.buttonShare);

    View keyboard = page(KEYBOARD);
    assertEquals(View.VISIBLE, visibility(keyboard, R.id.buttonUnshare));
    assertEquals(View.INVISIBLE, visibility(keyboard, R.id.buttonShare));
    // A shared port is at least 30000.
    assertTrue(sharedPort(KEYBOARD) >= 30000);
    assertEquals(1, activity().getShareCount());
  }

  @Test
  public void unshareUnsharesTheDeviceAndFreesItsPort() throws Exception {
    launchActivatedWithKeyboard();
    click(KEYBOARD, R.id.buttonShare);
    int port = sharedPort(KEYBOARD);
    click(KEYBOARD, R.id.buttonUnshare);

    View keyboard = page(KEYBOARD);
    assertEquals(View.VISIBLE, visibility(keyboard, R.id.buttonShare));
    assertEquals(View.INVISIBLE, visibility(keyboard, R.id.buttonUnshare));
    // Binding the same port would throw if it were still held, so success proves that unshare
    // freed it.
    new ServerSocket(port).close();
  }

  @Test
  public void aClientOfTheSharedPortIsReportedAcquired() throws Exception {
    launchActivatedWithKeyboard();
    click(KEYBOARD, R.id.buttonShare);

    // A loopback client on the shared port must show up as an "IN acquired" line for the keyboard.
    try (Socket client = new Socket(InetAddress.getLoopbackAddress(), sharedPort(KEYBOARD))) {
      host.run(300);
      assertTrue(log().contains("IN acquired\t" + KEYBOARD));
    }
  }

  @Test
  public void stopDaemonEndsTheDataThreadAndShowsTheDaemonNotStartedTexts() {
    launchActivatedWithKeyboard();
    DaemonBridge.stopDaemon(false);
    host.run(300);

    assertFalse(DaemonBridge.isRunning());
    assertNull(DaemonBridge.getController());
    // No thread whose class name ends in $DataThread survives the stop.
    assertTrue(Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getName().endsWith("$DataThread")));
    assertEquals(activity().getString(R.string.daemon_not_started_title), text(page(null), R.id.textViewTitle));
  }

  @Test
  public void aSavedSharedDeviceIsSharedAgainAfterANewStart() {
    launchActivatedWithKeyboard();
    click(KEYBOARD, R.id.buttonShare);
    int port = sharedPort(KEYBOARD);
    // Closes the whole host, so the next launch starts from saved state only.
    host.close();

    launchActivatedWithKeyboard();
    // The share comes back on the same port, and its page shows Unshare.
    assertEquals(port, sharedPort(KEYBOARD));
    assertEquals(View.VISIBLE, visibility(page(KEYBOARD), R.id.buttonUnshare));
  }

  @Test
  public void messagesAndDaemonErrorsAreLoggedWithTheirTime() throws Exception {
    host = AppHost.launch();
    // Shares a device name that isn't attached, to make the daemon report an error.
    DaemonBridge.getController().localShare(new Device("", 30000, "/dev/bus/usb/009/009"));
    host.run(300);

    // Each line begins with a four-digit year and then two-digit month, day, hour, minute and
    // second fields, followed by ": ".
    String stamp = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d: ";
    String log = log();
    // (?s) lets . match newlines; the optional first group lets the license request be the log's
    // first line.
    assertTrue(log.matches("(?s)(.*\n)?" + stamp + "OUT license\n.*"));
    assertTrue(log.matches("(?s).*\n" + stamp + "IN license\t0\t[^\n]*\n.*"));
    // The daemon's error is logged with the same stamp, after "error: ".
    assertTrue(log.matches("(?s).*\n" + stamp + "error: device /dev/bus/usb/009/009 is not attached\n.*"));
  }
}
