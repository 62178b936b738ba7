/*
 * Drives MainActivity's licence pages under AppHost and checks where each control leads. The first
 * test taps the Default, TrialOver and Activating page buttons, reads link spans and uses the
 * action bar menu, checking the flipper page and each browser intent. The second test types
 * activation codes and reads the host's log to see whether an activate request reached the daemon.
 * Every helper that acts calls host.run so that queued UI work settles before the next assertion.
 */
package us.velvivan.usbng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

/** The licence pages, their links, the action bar menu and activation, under AppHost. */
@RunWith(RobolectricTestRunner.class)
public class LicencePagesTest extends HostedTest {
  /**
   * Both the Default page and the TrialOver page open this same purchase address, so the two
   * checks share one constant.
   */
  private static final String PURCHASE = "https://www.vendor.example/products/usb-over-ethernet/purchase/";

  /**
   * Clicking only queues follow-up work, so host.run(100) lets the flipper change before the
   * caller reads it.
   */
  private void tap(int id) {
    activity().findViewById(id).performClick();
    host.run(100);
  }

  /** The address that the last action opened in a browser. */
  private String opened() {
    // Robolectric's getNextStartedActivity removes and returns the oldest started intent, so each
    // call consumes exactly one browser opening, and none left gives null, failing on getAction.
    Intent intent = shadowOf(activity()).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    return intent.getDataString();
  }

  /**
   * The LinkMovementMethod check makes sure the span is actually clickable. Only the first URLSpan
   * over the whole text is read.
   */
  private String link(int id) {
    TextView text = activity().findViewById(id);
    assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
    return ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class)[0].getURL();
  }

  /**
   * Sends a full press, down then up, because Android acts on the back key only on the key up that
   * follows a tracked key down.
   */
  private void back() {
    activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    host.run(100);
  }

  @Test
  public void licencePagesMenuAndLinksLeadWhereTheySay() {
    host = AppHost.launch();
    // Clears any intents started while launching, so the first opened() reads the purchase click
    // and not something left over from start-up.
    shadowOf(activity()).clearNextStartedActivities();
    // Without setActivated(true), a plain launch lands on page 1, the Default page.
    assertEquals(1, displayedPage());
    tap(R.id.buttonDemoTrialPurchase);
    assertEquals(PURCHASE, opened());
    assertEquals("https://www.vendor.example/products/usb-over-ethernet/request-trial/", link(R.id.linkRequestTrial));
    tap(R.id.buttonDemoTrialActivate);
    assertEquals(3, displayedPage());
    assertEquals("https://activate.vendor.example/recover", link(R.id.linkRecoverCode));
    tap(R.id.buttonActivateBack);
    assertEquals(1, displayedPage());

    // Marking the trial expired switches the flipper to page 2, TrialOver, which has its own
    // purchase and activate buttons.
    activity().setExpired();
    host.run(100);
    assertEquals(2, displayedPage());
    tap(R.id.buttonDemoOverPurchase);
    assertEquals(PURCHASE, opened());
    tap(R.id.buttonDemoOverActivate);
    assertEquals(3, displayedPage());
    // The back key returns from Activating to the page it came from, TrialOver here, as the back
    // button did for Default above.
    back();
    assertEquals(2, displayedPage());

    Menu menu = new RoboMenu(activity());
    activity().onCreateOptionsMenu(menu);
    activity().onPrepareOptionsMenu(menu);
    // After onPrepareOptionsMenu, four items stay: help, feedback, activate and quit, each checked
    // below.
    assertEquals(4, menu.size());
    activity().onOptionsItemSelected(menu.findItem(R.id.action_help_center));
    assertEquals("https://www.vendor.example/products/usb-over-ethernet/android/user-guides/", opened());
    activity().onOptionsItemSelected(menu.findItem(R.id.action_send_feedback));
    assertEquals("https://www.vendor.example/contacts.html?product=151", opened());
    activity().onOptionsItemSelected(menu.findItem(R.id.action_activate));
    host.run(100);
    assertEquals(3, displayedPage());
    activity().onOptionsItemSelected(menu.findItem(R.id.action_quit));
    // A longer run is needed because quitting must finish the activity before isFinishing turns
    // true.
    host.run(300);
    assertTrue(activity().isFinishing());
  }

  @Test
  public void onlyAWellFormedCodeReachesTheDaemonWhichRefusesIt() throws Exception {
    // The "OUT activate" lines in the host's log show what the app sent to the daemon.
    host = AppHost.launch();
    tap(R.id.buttonDemoTrialActivate);
    EditText code = activity().findViewById(R.id.editDemoActivationCode);
    TextView error = activity().findViewById(R.id.textDemoActivateError);

    // An empty code and a code of only two groups both fail the client-side check, show the
    // invalid-code error and send nothing.
    for (String bad : new String[] {"", "AB12C-3DE4F"}) {
      code.setText(bad);
      tap(R.id.buttonDemoActivate);
      assertEquals(View.VISIBLE, error.getVisibility());
      assertTrue(error.getText().toString().contains(activity().getString(R.string.error_activation_invalid_code)));
    }
    assertFalse(log().contains("OUT activate"));

    // Typing a well-formed code is enough, after host.run, to hide the error and show its stub in
    // its place.
    code.setText("AB12C-3DE4F-GH56I-7JK8L-MN90P");
    host.run(100);
    assertEquals(View.GONE, error.getVisibility());
    assertEquals(View.VISIBLE, activity().findViewById(R.id.textDemoActivateErrorStub).getVisibility());
    tap(R.id.buttonDemoActivate);
    host.run(300);
    // The daemon gets the code and refuses it with CANT_FIND_KEY_CODE. Then the progress spinner
    // hides and the activate button shows again.
    assertTrue(log().contains("OUT activate\tAB12C-3DE4F-GH56I-7JK8L-MN90P"));
    assertEquals(activity().getString(R.string.error_activation_CANT_FIND_KEY_CODE), error.getText().toString());
    assertEquals(View.GONE, activity().findViewById(R.id.progressActivate).getVisibility());
    assertEquals(View.VISIBLE, activity().findViewById(R.id.buttonDemoActivate).getVisibility());
  }
}
