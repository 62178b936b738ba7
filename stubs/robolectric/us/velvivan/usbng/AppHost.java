/*
 * The host's part under Robolectric: what Android does for the app and Robolectric doesn't. It
 * builds the launcher activity, creates each service the app starts and delivers its start
 * commands, destroys a service that stopped itself and an activity that finished, keeps the
 * running services that ActivityManager reports, plugs USB devices in and out, and runs the main
 * looper in real time. Tests use it; its start() runs the app for the README's start command.
 */
package us.velvivan.usbng;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowUsbManager;

import us.velvivan.eveusbd.ShadowEveusbdJni;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
  private final Application app = RuntimeEnvironment.getApplication();
  private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
  private ActivityController<MainActivity> activity;
  private int startId = 0;

  /** A USB device as the system describes it. */
  public static UsbDevice usbDevice(String name, String product) {
    return new UsbDevice.Builder(name, 0x1234, 0x5678, 0, 0, 0, "Maker", product, "1.0",
        new UsbConfiguration[0], "SERIAL", false, false, false, false, false)
        .build(new IUsbSerialReader.Stub() {
          @Override
          public String getSerial(String packageName) {
            return "SERIAL";
          }
        });
  }

  /**
   * Starts the app from its launcher, with these devices already plugged in, and runs it until its
   * start has settled.
   */
  public static AppHost launch(UsbDevice... attached) {
    AppHost host = new AppHost();
    for (UsbDevice device : attached) {
      host.usbManager().addOrUpdateUsbDevice(device, true);
    }
    host.activity = Robolectric.buildActivity(MainActivity.class).setup();
    // The bridge retries every 500 ms until the daemon's service has started it.
    for (int tries = 0; tries < 100 && !DaemonBridge.isRunning(); tries++) {
      host.run(100);
    }
    host.run(500);
    return host;
  }

  public MainActivity activity() {
    return activity.get();
  }

  /** The running instance of a service, or null. */
  @SuppressWarnings("unchecked")
  public <T extends Service> T service(Class<T> cls) {
    ServiceController<? extends Service> controller = services.get(cls.getName());
    return controller == null ? null : (T) controller.get();
  }

  /** The user leaves the activity and comes back to it. */
  public void resume() {
    activity.pause().resume();
  }

  /** Destroys a running service as the system may, without its asking. */
  public void kill(Class<? extends Service> cls) {
    services.remove(cls.getName()).destroy();
  }

  /** Runs the main looper, its clock following the real one, and the services for the given time. */
  public void run(long millis) {
    long start = System.currentTimeMillis();
    long last = start;
    while (true) {
      long now = System.currentTimeMillis();
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
      last = now;
      serve();
      if (now - start >= millis) {
        return;
      }
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        return;
      }
    }
  }

  @SuppressWarnings("unchecked")
  private void serve() {
    while (true) {
      // A service that stopped itself is gone before the next command, which creates it anew.
      services.values().removeIf(controller -> {
        boolean stopped = shadowOf(controller.get()).isStoppedBySelf();
        if (stopped) {
          controller.destroy();
        }
        return stopped;
      });
      Intent intent = shadowOf(app).getNextStartedService();
      if (intent == null) {
        break;
      }
      String name = intent.getComponent().getClassName();
      ServiceController<? extends Service> controller = services.get(name);
      if (controller == null) {
        try {
          controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
        } catch (ClassNotFoundException e) {
          throw new IllegalStateException(e);
        }
        services.put(name, controller);
      }
      controller.withIntent(intent).startCommand(0, ++startId);
    }
    List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
    for (String name : services.keySet()) {
      ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
      info.service = new ComponentName(app, name);
      running.add(info);
    }
    shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
    if (activity != null && activity.get().isFinishing() && !activity.get().isDestroyed()) {
      activity.pause().stop().destroy();
    }
  }

  private ShadowUsbManager usbManager() {
    return shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE));
  }

  /** Plugs the device in, as the system does: UsbManager lists it and the attach is broadcast. */
  public void plug(UsbDevice device) {
    usbManager().addOrUpdateUsbDevice(device, true);
    app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
  }

  public void unplug(UsbDevice device) {
    usbManager().removeUsbDevice(device);
    app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
  }

  /** The app's log file, under the name MainActivity gives it. */
  public String log() throws IOException {
    return Files.readString(new File(activity().getFilesDir(), activity().getLogFileName()).toPath());
  }

  /** Ends the app as the system does when its process goes: activity, services, then the daemon. */
  public void close() {
    if (!activity.get().isDestroyed()) {
      activity.pause().stop().destroy();
    }
    for (ServiceController<? extends Service> controller : services.values()) {
      controller.destroy();
    }
    services.clear();
    shadowOf(Looper.getMainLooper()).idle();
    ShadowEveusbdJni.reset();
  }

  /** The start: runs the app for app.seconds, saves its window and prints its log. */
  @Test
  public void start() throws Exception {
    AppHost host = launch();
    host.run(Long.getLong("app.seconds", 5) * 1000);
    View window = host.activity().getWindow().getDecorView();
    Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
    window.draw(new Canvas(bitmap));
    try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println(host.log());
    host.close();
  }
}
