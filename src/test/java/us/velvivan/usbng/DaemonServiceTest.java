/*
 * Robolectric tests that drive the daemon's services through the menu, notification actions, back
 * presses, a simulated system kill and the static App callbacks. After host.run lets queued work
 * proceed, they check which services exist, the wake and Wi-Fi locks, broadcasts recorded by the
 * shadow application, dialogs and the device pages. The daemon's socket is read by reflection to
 * test a stop after the connection is gone.
 */
package us.velvivan.usbng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.LocalSocket;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import us.velvivan.eveusb.DeviceInfo;

/** Stopping, starting, quitting and restarting the daemon's service, and the App callbacks. */
@RunWith(RobolectricTestRunner.class)
public class DaemonServiceTest extends HostedTest {
  private final Application app = RuntimeEnvironment.getApplication();

  /**
   * Searches every intent the application has broadcast so far in this test, not just the latest
   * one.
   */
  private boolean broadcast(String action) {
    return shadowOf(app).getBroadcastIntents().stream().anyMatch(intent -> action.equals(intent.getAction()));
  }

  @Test
  public void stopRunsTheDummyServiceWhoseActionStartsTheDaemonAgain() throws Exception {
    host = AppHost.launch();
    activity().setActivated(true);
    // The menu stop, sent as if the user chose it.
    activity().onOptionsItemSelected(new RoboMenuItem(R.id.action_stop_daemon));
    host.run(300);

    assertNull(host.service(EveusbService.class));
    // The wake lock taken at launch is released, and no Wi-Fi lock stays active.
    assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    assertEquals(0, shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getActiveLockCount());
    // A deliberate stop must not send the restart broadcast that follows a system kill.
    assertFalse(broadcast("us.velvivan.usbng.RestartEveusbService"));
    assertFalse(DaemonBridge.isRunning());
    assertEquals(activity().getString(R.string.daemon_not_started_title), text(page(null), R.id.textViewTitle));
    // Nothing remains on the main looper's schedule after the stop.
    assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    // A second stop creates no service just to stop it, which would take a new wake lock.
    PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
    activity().onOptionsItemSelected(new RoboMenuItem(R.id.action_stop_daemon));
    host.run(300);
    // The same lock object proves the second stop created no new service.
    assertSame(lock, ShadowPowerManager.getLatestWakeLock());

    EveusbDummyService dummy = host.service(EveusbDummyService.class);
    // The first action of the dummy notification is the start action; send fires its broadcast.
    shadowOf(dummy).getLastForegroundNotification().actions[0].actionIntent.send();
    host.run(300);
    assertNotNull(host.service(EveusbService.class));
    // Starting the daemon's service also ends the dummy service.
    assertNull(host.service(EveusbDummyService.class));
    // The activity is resumed before checking that the daemon runs again.
    host.resume();
    host.run(300);
    assertTrue(DaemonBridge.isRunning());
  }

  @Test
  public void theNotificationsQuitStopsBothServicesAndFinishesTheActivity() throws Exception {
    host = AppHost.launch();
    // Fires the first action of the daemon service's notification, which this test uses as quit.
    shadowOf(host.service(EveusbService.class)).getLastForegroundNotification().actions[0].actionIntent.send();
    host.run(300);

    assertTrue(activity().isFinishing());
    assertNull(host.service(EveusbService.class));
    // Quit leaves neither service running, unlike stop, which starts the dummy.
    assertNull(host.service(EveusbDummyService.class));
    assertFalse(DaemonBridge.isRunning());
  }

  @Test
  public void twoBackPressesWithinThreeSecondsQuit() {
    host = AppHost.launch();
    TextView hint = activity().findViewById(R.id.textViewNotificationDarkGray);
    // The first press only shows the quit hint.
    activity().onBackPressed();
    host.run(100);
    assertEquals(View.VISIBLE, hint.getVisibility());
    assertEquals(activity().getString(R.string.popup_quit), hint.getText().toString());

    // 3500 ms is past the three-second window, so the hint hides and the next press counts as a
    // first press again.
    host.run(3500);
    assertEquals(View.GONE, hint.getVisibility());
    activity().onBackPressed();
    host.run(100);
    assertFalse(activity().isFinishing());
    assertEquals(View.VISIBLE, hint.getVisibility());

    // A second press inside the window finishes the activity and stops the service.
    activity().onBackPressed();
    host.run(300);
    assertTrue(activity().isFinishing());
    assertNull(host.service(EveusbService.class));
  }

  @Test
  public void aServiceDestroyedByTheSystemIsStartedAgain() {
    host = AppHost.launch();
    EveusbService first = host.service(EveusbService.class);
    // Destroys the service as the system would, without the user asking.
    host.kill(EveusbService.class);
    host.run(300);

    assertTrue(broadcast("us.velvivan.usbng.RestartEveusbService"));
    assertNotNull(host.service(EveusbService.class));
    // A new instance is running, not the destroyed one.
    assertNotSame(first, host.service(EveusbService.class));
  }

  @Test
  public void appCallbacksShowTheBusyDialogAndClearTheDevices() {
    host = AppHost.launch();
    activity().setActivated(true);
    App.onPendingOperationStarted();
    host.run(100);
    Dialog busy = ShadowDialog.getLatestDialog();
    assertTrue(busy instanceof ProgressDialog && busy.isShowing());
    // The dialog must be dismissed, not just hidden: its window is also detached.
    App.onPendingOperationFinished();
    host.run(100);
    assertFalse(busy.isShowing());
    assertFalse(busy.getWindow().getDecorView().isAttachedToWindow());

    HashMap<String, Object> keyboard = new HashMap<String, Object>();
    keyboard.put(DaemonBridge.KEY_NAME, KEYBOARD);
    keyboard.put(DaemonBridge.KEY_INFO, new DeviceInfo());
    // Each of the four daemon callbacks must reset the pages on its own, so the list is refilled
    // before each one.
    for (Runnable callback : new Runnable[] {App::onDaemonStarted, App::onDaemonStopped, App::onDaemonInstalled, App::onDaemonRemoved}) {
      activity().refreshDeviceList(new ArrayList<HashMap<String, Object>>(Arrays.asList(keyboard)));
      host.run(100);
      assertEquals(KEYBOARD, activity().mAdapter.getPageTitle(0));
      callback.run();
      host.run(100);
      assertEquals(0, displayedPage());
      assertEquals(1, activity().mAdapter.getCount());
      // One page with a null title is left, shown at index 0.
      assertNull(activity().mAdapter.getPageTitle(0));
    }
  }

  @Test
  public void stoppingADaemonWhoseConnectionHasGoneShowsTheError() throws Exception {
    host = AppHost.launch();
    // Reads DaemonBridge's private sock by reflection, to check the connection closes.
    Field sock = DaemonBridge.class.getDeclaredField("sock");
    sock.setAccessible(true);
    LocalSocket connected = (LocalSocket) sock.get(DaemonBridge.getInstance());
    // Stopping through the controller closes the connection without going through
    // DaemonBridge.stopDaemon.
    DaemonBridge.getController().stopDaemon();
    host.run(300);
    assertFalse(connected.isConnected());
    // This stop then fails to write, and the failure shows as an alert with the daemon error.
    DaemonBridge.stopDaemon(false);
    host.run(100);

    AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(alert.isShowing());
    assertEquals("Cannot stop the daemon: cannot write to the daemon", shadowOf(alert).getMessage().toString());
  }
}
