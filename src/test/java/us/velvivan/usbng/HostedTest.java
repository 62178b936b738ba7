package us.velvivan.usbng;

import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.util.Objects;

import org.junit.After;

import us.velvivan.eveusb.Device;

/** Runs the app under AppHost, and reads its screens and its log file. */
public abstract class HostedTest {
  static final String KEYBOARD = "/dev/bus/usb/001/002";
  static final String WEBCAM = "/dev/bus/usb/001/003";

  protected AppHost host;

  @After
  public void closeHost() {
    if (host != null) {
      host.close();
    }
  }

  protected MainActivity activity() {
    return host.activity();
  }

  /** Launches the app with a keyboard plugged in, behind the licence check by the test's own call. */
  protected void launchActivatedWithKeyboard() {
    host = AppHost.launch(AppHost.usbDevice(KEYBOARD, "Keyboard"));
    activity().setActivated(true);
    host.run(300);
  }

  /** The flipper's page: 0 main, 1 Default, 2 TrialOver, 3 Activating. */
  protected int displayedPage() {
    return ((ViewFlipper) activity().findViewById(R.id.mainWindowSwitcher)).getDisplayedChild();
  }

  /** The shown page of the device with this name (null: the placeholder page), or null. */
  protected View page(String deviceName) {
    for (Fragment fragment : activity().getSupportFragmentManager().getFragments()) {
      USBDeviceFragment page = (USBDeviceFragment) fragment;
      if (page.isAdded() && page.getView() != null && Objects.equals(deviceName, page.getDeviceName())) {
        return page.getView();
      }
    }
    return null;
  }

  protected static String text(View root, int id) {
    return ((TextView) root.findViewById(id)).getText().toString();
  }

  protected void click(String deviceName, int button) {
    page(deviceName).findViewById(button).performClick();
    host.run(300);
  }

  /** The port that the daemon reported the device shared on. */
  protected static int sharedPort(String deviceName) {
    return ((Device) DaemonBridge.getDeviceDataWithName(deviceName, false).get(DaemonBridge.KEY_DEVICE)).port();
  }

  protected static int visibility(View root, int id) {
    return root.findViewById(id).getVisibility();
  }

  protected String log() throws IOException {
    return host.log();
  }
}
