/*
 * Robolectric tests that start the app through AppHost from HostedTest and drive it with clicks,
 * plugged devices, broadcasts and direct calls. Each test lets queued work run with host.run
 * before checking pages, the log or files. They check rules that other code relies on: the device
 * class lookup, a single share request, distinct ports, permission-gated reporting, device list
 * filtering and keeping an installed main.conf.
 */
package us.velvivan.usbng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsbManager;

import us.velvivan.eveusb.DeviceInfo;

/** The rules that the device pages and the daemon's start rest on. */
@RunWith(RobolectricTestRunner.class)
public class DaemonRulesTest extends HostedTest {
  @Test
  public void deviceClassNamesAreLookedUpInHexadecimal() {
    // The page is added by hand here because the test needs USBDeviceFragment on its own.
    host = AppHost.launch();
    DeviceInfo info = new DeviceInfo();
    // 0x0E is 14 in decimal, so a decimal lookup would pick another entry.
    info.setDeviceClass(0x0E);
    USBDeviceFragment page = USBDeviceFragment.newInstance(WEBCAM, info, null);
    // commitNow attaches the fragment synchronously, so getView isn't null at the assertion.
    activity().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
    assertEquals("Video", text(page.getView(), R.id.textViewDescription));

    // 0x42 has no entry, so after update() re-reads the same DeviceInfo the unknown text is shown.
    info.setDeviceClass(0x42);
    page.update();
    assertEquals(activity().getString(R.string.USBClassUnknown), text(page.getView(), R.id.textViewDescription));
  }

  @Test
  public void aSecondShareBeforeTheAnswerDoesNothingAndUsedPortsAreSkipped() throws Exception {
    launchActivatedWithKeyboard();
    View share = page(KEYBOARD).findViewById(R.id.buttonShare);
    // Two clicks before any answer from the daemon; the second one must send nothing.
    share.performClick();
    share.performClick();
    host.run(300);
    // One "OUT share\t" in the middle of the log splits it into 2 pieces, so exactly one share
    // request was written.
    assertEquals(2, log().split("OUT share\t").length);

    host.plug(AppHost.usbDevice(WEBCAM, "Webcam"));
    host.run(300);
    click(WEBCAM, R.id.buttonShare);
    // The keyboard's port is still marked used, so the webcam must be given a different one.
    assertTrue(DaemonBridge.isPortUsed(sharedPort(KEYBOARD)));
    assertNotEquals(sharedPort(KEYBOARD), sharedPort(WEBCAM));
  }

  @Test
  public void aDeviceThatMayNotBeOpenedIsReportedOnceGranted() {
    UsbDevice keyboard = AppHost.usbDevice(KEYBOARD, "Keyboard");
    ShadowUsbManager usb = shadowOf((UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE));
    // The false adds the device without the permission to open it.
    usb.addOrUpdateUsbDevice(keyboard, false);
    host = AppHost.launch();
    activity().setActivated(true);
    host.run(300);
    // No page yet: attach only asked for the permission and reported nothing.
    assertNull(page(KEYBOARD));

    // The system's answer when the user allows the app to open the device.
    usb.addOrUpdateUsbDevice(keyboard, true);
    // This action and the granted extra match what UsbBroadcastReceiver handles, so onReceive
    // calls attach again.
    activity().sendBroadcast(new Intent("us.velvivan.usbng.USB_PERMISSION")
        .putExtra(UsbManager.EXTRA_DEVICE, keyboard).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
    host.run(300);
    assertEquals("Keyboard", text(page(KEYBOARD), R.id.textViewTitle));
  }

  @Test
  public void refreshDeviceListKeepsOnlyDevicesWithInfo() {
    host = AppHost.launch();
    activity().setActivated(true);
    HashMap<String, Object> withInfo = new HashMap<String, Object>();
    withInfo.put(DaemonBridge.KEY_NAME, KEYBOARD);
    withInfo.put(DaemonBridge.KEY_INFO, new DeviceInfo());
    HashMap<String, Object> withoutInfo = new HashMap<String, Object>();
    withoutInfo.put(DaemonBridge.KEY_NAME, WEBCAM);
    // The device without info comes first in the list, yet only the keyboard remains, at index 0.
    activity().refreshDeviceList(new ArrayList<HashMap<String, Object>>(Arrays.asList(withoutInfo, withInfo)));
    host.run(100);

    assertEquals(1, activity().mAdapter.getCount());
    assertEquals(KEYBOARD, activity().mAdapter.getPageTitle(0));
  }

  @Test
  public void anInstalledMainConfIsKept() throws Exception {
    File conf = new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir, "etc/ElectronicTeam/eveusb/main.conf");
    conf.getParentFile().mkdirs();
    String settings = "socket=custom.sock\ndevices=custom.conf\n";
    // The settings are written before launch, as an installed file.
    Files.writeString(conf.toPath(), settings);

    host = AppHost.launch();
    // Launch leaves the file byte for byte as written and still starts the daemon.
    assertEquals(settings, Files.readString(conf.toPath()));
    assertTrue(DaemonBridge.isRunning());
  }
}
