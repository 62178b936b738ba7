/*
 * Feeds a pager one USBDeviceFragment per device map, reading name, DeviceInfo and Device by the
 * DaemonBridge keys. setData replaces the list, calls notifyDataSetChanged and then updates the
 * fragments already held by the FragmentManager. Because getItemPosition returns POSITION_NONE,
 * each data change rebuilds every page instead of reusing it. A null or empty list becomes one
 * empty map, so one page always shows, with null values that the fragment renders as a no-device
 * state.
 */
package us.velvivan.usbng;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import us.velvivan.eveusb.Device;
import us.velvivan.eveusb.DeviceInfo;

/**
 * One page per device map, read by DaemonBridge.KEY_NAME, KEY_INFO and KEY_DEVICE.
 */
public class USBDeviceAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter {
	private ArrayList<HashMap<String, Object>> mDeviceDatas = null;
    private FragmentManager mFragmentManager = null;

	public USBDeviceAdapter(FragmentManager fm) {
		super(fm);
		
        mFragmentManager = fm;
	}
	
	public void setData(ArrayList<HashMap<String, Object>> deviceDatas) {
		// For example, setData(null) leaves one empty map, getCount returns 1, and getItem(0)
		// builds a fragment whose name, info and device are all null.
		if (deviceDatas == null || deviceDatas.size() == 0)
		{
			mDeviceDatas = new ArrayList<HashMap<String, Object>>();
			mDeviceDatas.add(new HashMap<String, Object>());
		}
		else
		{
			mDeviceDatas = deviceDatas;		
		}
		
		notifyDataSetChanged();
        refreshFragments();
	}

    private void refreshFragments()
    {
        List<Fragment> fragments = mFragmentManager.getFragments();

        if (fragments == null)
        {
            return;
        }

        for (int i=0; i < fragments.size(); i++)    
        {
            // Every fragment in this manager must be a USBDeviceFragment, or this cast throws
            // ClassCastException.
            USBDeviceFragment fragment = (USBDeviceFragment) fragments.get(i);

            if (fragment != null)
            {
                fragment.update();
            }
        }
    }

    @Override
	public Fragment getItem(int position) {
		HashMap<String, Object> deviceData = mDeviceDatas.get(position);

		return USBDeviceFragment.newInstance((String) deviceData.get(DaemonBridge.KEY_NAME),
                                             (DeviceInfo) deviceData.get(DaemonBridge.KEY_INFO),
                                             (Device) deviceData.get(DaemonBridge.KEY_DEVICE));
	}

	@Override
	public CharSequence getPageTitle(int position) {
		HashMap<String, Object> deviceData = mDeviceDatas.get(position);
		return (String) deviceData.get(DaemonBridge.KEY_NAME);
	}
	
	@Override
	public int getCount() {
		// Returns 0 before the first setData, so the pager never asks getItem or getPageTitle for
		// an index into a null list.
		return mDeviceDatas == null ? 0 : mDeviceDatas.size();
	}
	
	@Override
	public int getIconResId(int index) {
		return R.drawable.viewpager_indicator;
	}
	
	@Override
	public int getItemPosition(Object object) 
	{
	    // POSITION_NONE makes notifyDataSetChanged destroy and recreate every page, so each page
	    // is rebuilt from the new maps.
	    return POSITION_NONE;
	}
}
