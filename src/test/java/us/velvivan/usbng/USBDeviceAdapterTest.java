/*
 * Checks that USBDeviceAdapter still shows one placeholder page when it has no devices, whether
 * the data is null or an empty list: the page's fragment has no device name and its title is null.
 */
package us.velvivan.usbng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class USBDeviceAdapterTest {
  @Test
  public void nullOrEmptyDataGiveOnePlaceholderPage() {
    // A bare FragmentActivity is enough, because the adapter needs only a fragment manager.
    FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    USBDeviceAdapter adapter = new USBDeviceAdapter(activity.getSupportFragmentManager());

    adapter.setData(null);
    assertEquals(1, adapter.getCount());
    assertNull(((USBDeviceFragment) adapter.getItem(0)).getDeviceName());

    adapter.setData(new ArrayList<HashMap<String, Object>>());
    assertEquals(1, adapter.getCount());
    assertNull(adapter.getPageTitle(0));
  }
}
