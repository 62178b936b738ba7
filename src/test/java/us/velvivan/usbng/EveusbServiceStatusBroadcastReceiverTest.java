/*
 * Calls onReceive of EveusbServiceStatusBroadcastReceiver directly for each action, then reads
 * back the service intents it started, in order. The static sRunning flags of both services are
 * set by hand to test the routing when nothing runs and when both run.
 */
package us.velvivan.usbng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EveusbServiceStatusBroadcastReceiverTest {
  private final Application app = RuntimeEnvironment.getApplication();

  /** Sends the action and returns "Class:ACTION" for each service intent it started, in order. */
  private String route(String action) {
    // A new receiver for each call, run directly without a broadcast.
    new EveusbServiceStatusBroadcastReceiver().onReceive(app, new Intent(action));
    StringBuilder started = new StringBuilder();
    Intent intent;
    // getNextStartedService takes each intent off the queue, so every call sees only its own
    // intents.
    while ((intent = shadowOf(app).getNextStartedService()) != null) {
      started.append(intent.getComponent().getShortClassName()).append(':').append(intent.getAction()).append(' ');
    }
    // The trim drops the last space; with no service started the result is "".
    return started.toString().trim();
  }

  @Test
  public void routesEachActionToTheServices() {
    // STOP_ACTION goes only to a running service, as an intent to one that isn't running creates it.
    assertEquals(".EveusbService:null", route("START_ACTION"));
    // With nothing running, STOP starts only the dummy, with no action.
    assertEquals(".EveusbDummyService:null", route("STOP_ACTION"));
    assertEquals("", route("QUIT_ACTION"));
    // The chained assignment sets both flags to true.
    EveusbService.sRunning = EveusbDummyService.sRunning = true;
    try {
      // With both running, START first stops the dummy and then starts EveusbService without an
      // action.
      assertEquals(".EveusbDummyService:STOP_ACTION .EveusbService:null", route("START_ACTION"));
      assertEquals(".EveusbService:STOP_ACTION .EveusbDummyService:null", route("STOP_ACTION"));
      // QUIT sends STOP_ACTION to both services, and an unknown action starts nothing.
      assertEquals(".EveusbService:STOP_ACTION .EveusbDummyService:STOP_ACTION", route("QUIT_ACTION"));
      assertEquals("", route("OTHER_ACTION"));
    } finally {
      // The flags are static, so they are reset even when an assertion fails, keeping later tests
      // unaffected.
      EveusbService.sRunning = EveusbDummyService.sRunning = false;
    }
    // Nothing is left on the queue after the last route.
    assertNull(shadowOf(app).getNextStartedService());
  }
}
