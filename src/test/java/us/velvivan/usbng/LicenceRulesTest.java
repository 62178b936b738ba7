/*
 * Checks the rules that choose MainActivity's licence page: Activation records built here go
 * straight to DaemonBridge.onActivation with a reason string, and the resulting flipper page and
 * popup are read. Error reasons go through setActivationError, and codes through isCodeValid,
 * without reaching the daemon. Each test launches the app with AppHost.
 */
package us.velvivan.usbng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import us.velvivan.eveusb.Activation;

/** The rules behind the licence pages: the daemon's activation answers, errors and codes. */
@RunWith(RobolectricTestRunner.class)
public class LicenceRulesTest extends HostedTest {
  /**
   * Fills every field the page choice reads, so that each case below is fully given by its five
   * arguments.
   */
  private static Activation activation(int activated, int expired, int daysLeft, int deviceLimit, String license) {
    Activation act = new Activation();
    act.setActivated(activated);
    act.setExpired(expired);
    act.setDaysLeft(daysLeft);
    act.setDeviceLimit(deviceLimit);
    act.setLicense(license);
    return act;
  }

  /** Hands the daemon's answer to the bridge, from the Default page; returns the page then shown. */
  private int answer(Activation act, String reason) {
    // Resetting to unactivated first makes every answer start from the Default page, whatever the
    // previous answer chose.
    activity().setActivated(false);
    DaemonBridge.getInstance().onActivation(act, reason, false);
    host.run(100);
    return displayedPage();
  }

  /**
   * Returns null while the popup is hidden, so a test can check that no popup appeared.
   */
  private String popup() {
    TextView popup = activity().findViewById(R.id.textViewNotificationLightBlue);
    return popup.getVisibility() == View.VISIBLE ? popup.getText().toString() : null;
  }

  @Test
  public void activationAnswersChooseThePage() {
    host = AppHost.launch();
    // Traced cases: licence "Full" or activated 1 gives main (0); 7 trial days with no licence
    // gives main; no days and no licence gives Default (1); reason DEMO_IS_OVER gives TrialOver
    // (2) despite 7 days left; expired 1 gives TrialOver even with activated 1.
    assertEquals(0, answer(activation(0, 0, 0, -1, "Full"), ""));
    assertEquals(0, answer(activation(1, 0, 0, 5, "Pro"), ""));
    assertEquals(0, answer(activation(0, 0, 7, 5, ""), ""));
    assertEquals(1, answer(activation(0, 0, 0, 5, ""), ""));
    assertEquals(2, answer(activation(0, 0, 7, 5, ""), "DEMO_IS_OVER"));
    assertEquals(2, answer(activation(1, 1, 0, 5, ""), ""));
    // Answers with an empty reason raise no popup. Only the reasons ALREADY_ACTIVATED and "0"
    // below show one, full or trial.
    assertNull(popup());
    assertEquals(0, answer(activation(0, 0, 0, -1, "Full"), "ALREADY_ACTIVATED"));
    assertEquals(activity().getString(R.string.popup_activation_full), popup());
    assertEquals(0, answer(activation(0, 0, 7, 5, ""), "0"));
    assertEquals(activity().getString(R.string.popup_activation_trial), popup());

    // While the Activating page is up, a refusal reason keeps page 3 and shows the matching error,
    // even though the record says activated 1.
    activity().setActivating();
    DaemonBridge.getInstance().onActivation(activation(1, 0, 0, 5, ""), "KEY_BANNED", false);
    host.run(100);
    assertEquals(3, displayedPage());
    TextView error = activity().findViewById(R.id.textDemoActivateError);
    assertEquals(activity().getString(R.string.error_activation_KEY_BANNED), error.getText().toString());
  }

  @Test
  public void activationErrorsMapToTheirTexts() {
    host = AppHost.launch();
    TextView error = activity().findViewById(R.id.textDemoActivateError);
    View updateHid = activity().findViewById(R.id.buttonDemoUpdateHID);
    // Shows the reason-to-text mapping: "+"-prefixed reasons have their own texts, UNKNOWN_PRODUCT
    // shares KEY_NOT_FOR_THIS_VERSION's text, and an unmapped reason such as SERVER_BUSY falls
    // back to "Activation failed: " plus the reason.
    String[][] texts = {
      {"+BADTIME", activity().getString(R.string.error_activation_BADTIME)},
      {"+OFFLINE", activity().getString(R.string.error_activation_OFFLINE)},
      {"KEY_BANNED", activity().getString(R.string.error_activation_KEY_BANNED)},
      {"CANT_FIND_KEY_CODE", activity().getString(R.string.error_activation_CANT_FIND_KEY_CODE)},
      {"UNKNOWN_PRODUCT", activity().getString(R.string.error_activation_KEY_NOT_FOR_THIS_VERSION)},
      {"KEY_NOT_FOR_THIS_VERSION", activity().getString(R.string.error_activation_KEY_NOT_FOR_THIS_VERSION)},
      {"SERVER_BUSY", "Activation failed: SERVER_BUSY"},
    };
    for (String[] text : texts) {
      activity().setActivationError(text[0]);
      host.run(50);
      assertEquals(text[1], error.getText().toString());
      assertEquals(View.GONE, updateHid.getVisibility());
    }
    // NO_AVAILABLE_ACTIVATIONS is the only reason here that shows the update HID button. The loop
    // above checks that the button stays hidden for every other reason.
    activity().setActivationError("NO_AVAILABLE_ACTIVATIONS");
    host.run(50);
    assertEquals(activity().getString(R.string.error_activation_NO_AVAILABLE_ACTIVATIONS), error.getText().toString());
    assertEquals(View.VISIBLE, updateHid.getVisibility());
  }

  @Test
  public void codesAreCheckedAndScreenBackSwapsThePages() {
    host = AppHost.launch();
    // Accepted codes are lowercase "demo", "reactivate", and five dash-joined groups of five
    // letters or digits, in either case. Rejected: uppercase DEMO, four or too-long groups, spaces
    // as separators, and punctuation.
    for (String good : new String[] {"demo", "reactivate", "AB12C-3DE4F-GH56I-7JK8L-MN90P", "ab12c-3de4f-gh56i-7jk8l-mn90p"}) {
      assertTrue(good, activity().isCodeValid(good));
    }
    for (String bad : new String[] {"", "DEMO", "AB12C-3DE4F-GH56I-7JK8L", "AB12C-3DE4F-GH56I-7JK8L-MN90PQ", "AB12C 3DE4F GH56I 7JK8L MN90P", "AB12C-3DE4F-GH56I-7JK8L-MN9!P"}) {
      assertFalse(bad, activity().isCodeValid(bad));
    }

    // setScreenBack swaps Activating and Default: from page 3 it shows page 1, and called again it
    // shows page 3.
    activity().setActivating();
    activity().setScreenBack();
    host.run(50);
    assertEquals(1, displayedPage());
    activity().setScreenBack();
    host.run(50);
    assertEquals(3, displayedPage());
  }
}
