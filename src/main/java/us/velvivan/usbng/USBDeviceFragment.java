/*
 * Shows one USB device as a pager page, with a title, a class description, a status image and
 * Share and Unshare buttons. newInstance or setDeviceNameAndInfo store the name, DeviceInfo and
 * Device in fields. onCreateView inflates the layout, wires both buttons, calls update and then
 * sizes the views from the screen height. update picks what to show from those fields and
 * DaemonBridge.isRunning, and a non-null mDevice shows Unshare instead of Share. Share picks a
 * free TCP port, builds a Device and hands it to the controller's localShare, while Unshare hands
 * the stored mDevice to localUnshare.
 */
package us.velvivan.usbng;

import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.net.ServerSocket;

import us.velvivan.eveusb.Device;
import us.velvivan.eveusb.DeviceInfo;

public class USBDeviceFragment extends Fragment {
    private DeviceInfo mDeviceInfo = null;
	private String mDeviceName = null;
	/**
	 * A non-null value makes update show Unshare and hide Share; set by newInstance,
	 * setDeviceNameAndInfo or a Share click.
	 */
	private Device mDevice = null;
	
	private TextView mTextTitle = null;
	private TextView mTextDescription = null;
	private ImageView mImageViewStatus = null;
	private Button mButtonShare = null;
	private Button mButtonUnshare = null;

	/**
	 * The values go straight into fields and are not put in an arguments Bundle.
	 */
	public static USBDeviceFragment newInstance(String name, DeviceInfo info, Device device) {
		USBDeviceFragment fragment = new USBDeviceFragment();
        
        fragment.mDeviceInfo = info;
        fragment.mDeviceName = name;
        fragment.mDevice = device;
		
		return fragment;
	}

	public String getDeviceName() {
		return mDeviceName;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.usbdevice_fragment, container,
				false);

		mTextTitle = root.findViewById(R.id.textViewTitle);
		mTextDescription = root.findViewById(R.id.textViewDescription);
		mImageViewStatus = root.findViewById(R.id.imageViewDeviceStatus);
		mButtonShare = root.findViewById(R.id.buttonShare);
		mButtonUnshare = root.findViewById(R.id.buttonUnshare);

		registerForContextMenu(mTextTitle);

		mTextTitle.setBackgroundColor(this.getResources().getColor(R.color.mainback));
		mTextDescription.setBackgroundColor(this.getResources().getColor(R.color.mainback));
		mImageViewStatus.setBackgroundColor(this.getResources().getColor(R.color.mainback));

		mButtonShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pages without DeviceInfo, such as the adapter's empty placeholder, ignore the
				// click.
				if (mDeviceInfo == null) { return; }

				// A true result only logs and ends the click, so no port is picked and no share
				// starts.
				if (DaemonBridge.markDeviceAsWaitingForSharing(mDeviceName))
				{
					Log.v("eveusb", "Device is WaitingForSharing");
					return;
				}

                int tcpPort = getUnusedTcpPort();
                // getUnusedTcpPort returns 0 when no port is free, and this check catches it,
                // along with any port of 1024 or below.
                if (tcpPort <= 1024)
                {
                    Log.v("eveusb", "No free tcp port available");
                    return;
                }

			    // The new Device is stored in mDevice before localShare, so a later Unshare click
			    // passes this same object.
			    Device device = new Device("", tcpPort, mDeviceName);
                
                App.getMainActivity().appendToLog(String.format("SHARE DEVICE!!!!\n"));
                
                mDevice = device;

				DaemonBridge.getController().localShare(mDevice);
			}
	        
	        // Scans 30000 to 65530 inclusive. It skips ports DaemonBridge reports as used, and
	        // returns the first port where opening and closing a ServerSocket succeeds. An
	        // IOException moves on to the next port, and 0 comes back after all ports fail.
	        private int getUnusedTcpPort()
	        {
	            for(int port = 30000; port <= 65530; ++port)
	            {
	                if (DaemonBridge.isPortUsed(port))
	                {
	                    continue;
	                }

	                try 
	                {
	                    (new ServerSocket(port)).close();
	                    return port;
	                }
	                catch (IOException e)
	                {
	                    continue;
	                }
	            }

	            return 0;
	        }
		});

		mButtonUnshare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDeviceInfo == null) { return; }

                App.getMainActivity().appendToLog(String.format("STOP SHARING DEVICE!!!!\n"));

				// Passes whichever Device was last stored, from the factory, setDeviceNameAndInfo
				// or the last Share click.
				DaemonBridge.getController().localUnshare(mDevice);
			}
		});

		// The views exist by now, so update does not stop at its null check on mImageViewStatus.
		update();

		Typeface typefaceRobotoRegular = Typeface.createFromAsset(App.mainActivity.getAssets(), "roboto-regular.ttf");

		// The inflated layout is wrapped in a full-size LinearLayout that centers it.
		LinearLayout linearLayoutRoot = new LinearLayout(this.getActivity());
		linearLayoutRoot.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		linearLayoutRoot.setGravity(Gravity.CENTER);

		linearLayoutRoot.addView(root);

		Display display = App.getMainActivity().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		float screenHeight = size.y;

		Resources mainContextResources = App.mainActivity.getResources();

		// getIdentifier returns 0 when the system has no such dimension, and then nothing is
		// subtracted.
		int navigationBarHeightId = mainContextResources.getIdentifier("navigation_bar_height", "dimen", "android");
		if (navigationBarHeightId > 0)
		{
			screenHeight -= mainContextResources.getDimensionPixelSize(navigationBarHeightId);
		}

		float scale;
		int statusBarHeightId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (statusBarHeightId > 0)
		{
			screenHeight -= getResources().getDimensionPixelSize(statusBarHeightId);
		}
		// Sizes below are relative to a 1701 px reference height
		scale = screenHeight / 1701.0f;

		// Example: a 1920 px display with a 126 px navigation bar and a 63 px status bar leaves
		// 1731 px, so scale is about 1.0176 and the title margins become (int)(114 × 1.0176) = 116
		// px.
		RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams)mTextTitle.getLayoutParams();
		titleLayoutParams.setMargins(0, (int)(114.0f*scale), 0, (int)(114.0f*scale));
		// The title spans the full display width, while the description gets a fixed fraction of
		// it.
		titleLayoutParams.width = size.x ;
		mTextTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 72.0f*scale);
		mTextTitle.setTypeface(typefaceRobotoRegular);

		
		RelativeLayout.LayoutParams descriptionLayoutParams = (RelativeLayout.LayoutParams)mTextDescription.getLayoutParams();
		descriptionLayoutParams.setMargins(0, (int)(90.0f*scale), 0, (int)(118.0f*scale));
		descriptionLayoutParams.width = (int) (size.x * 0.7916666666666666);
		mTextDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, 48.0f*scale);
		mTextDescription.setTypeface(typefaceRobotoRegular);		
		
		RelativeLayout.LayoutParams deviceStatusLayoutParams = (RelativeLayout.LayoutParams)mImageViewStatus.getLayoutParams();
		// The status image is square; at scale 1.0176 both sides are 521 px.
		deviceStatusLayoutParams.height = deviceStatusLayoutParams.width = (int) (512.0f*scale);

		RelativeLayout.LayoutParams shareButtonLayoutParams = (RelativeLayout.LayoutParams)mButtonShare.getLayoutParams();
		shareButtonLayoutParams.width = (int) (740.0f*scale);
		shareButtonLayoutParams.height = (int) (200.0f*scale);

		mButtonShare.setTextSize(TypedValue.COMPLEX_UNIT_PX, 72.0f*scale);
		mButtonShare.setTypeface(typefaceRobotoRegular);
		
		RelativeLayout.LayoutParams unshareButtonLayoutParams = (RelativeLayout.LayoutParams)mButtonUnshare.getLayoutParams();
		// The Unshare button copies Share's computed size, so both occupy the same box.
		unshareButtonLayoutParams.width = shareButtonLayoutParams.width;
		unshareButtonLayoutParams.height = shareButtonLayoutParams.height;

		mButtonUnshare.setTextSize(TypedValue.COMPLEX_UNIT_PX, 72.0f*scale);
		mButtonUnshare.setTypeface(typefaceRobotoRegular);
		
		return linearLayoutRoot;
	}

	public void setDeviceNameAndInfo(String deviceName, DeviceInfo deviceInfo, Device device) {
		mDeviceInfo = deviceInfo;
		mDeviceName = deviceName;
		mDevice = device;
	}

	/**
	 * Returns early when the fragment is not attached or its views are not yet created, which lets
	 * the adapter's refreshFragments call this at any time.
	 */
	public void update() {
		if (!isAdded() || mImageViewStatus == null) { return; }

		// The status image is selected only while a device name is present.
		mImageViewStatus.setSelected(mDeviceName != null);
		
		if (mDeviceName != null)
		{
			// The product string is the title unless DeviceInfo is missing or its product is
			// empty, in which case the fixed "USB Device" is shown.
			if (mDeviceInfo != null && !mDeviceInfo.getProduct().isEmpty())
				mTextTitle.setText(mDeviceInfo.getProduct());
			else
				mTextTitle.setText("USB Device");	
			
			if (mDeviceInfo == null)
				mTextDescription.setText("Device info" + "\n" + "info2" + "\n" + "info3");
			else
				mTextDescription.setText(getDeviceClassName(mDeviceInfo.getDeviceClass()));

			// INVISIBLE rather than GONE keeps each button's space, so the layout does not shift
			// when sharing toggles.
			mButtonShare.setVisibility(mDevice == null ? View.VISIBLE : View.INVISIBLE);
			mButtonUnshare.setVisibility(mDevice == null ? View.INVISIBLE: View.VISIBLE);
		} else
		{
			// With no device name, the text depends only on whether the daemon runs, and both
			// buttons are hidden.
			if (!DaemonBridge.isRunning())
			{
				mTextTitle.setText(App.mainActivity.getResources().getString(R.string.daemon_not_started_title));
				mTextDescription.setText(App.mainActivity.getResources().getString(R.string.daemon_not_started_description));				
			}
			else
			{
				mTextTitle.setText(App.mainActivity.getResources().getString(R.string.no_device_title));
				mTextDescription.setText(App.mainActivity.getResources().getString(R.string.no_device_description));
			}
			
			mButtonShare.setVisibility(View.INVISIBLE);
			mButtonUnshare.setVisibility(View.INVISIBLE);
		}
	}

	private CharSequence getDeviceClassName(int deviceClass)
	{
		// %02X formats in hexadecimal, as the names ending in h are: class 9 gives "USBClass09h",
		// class 14 gives "USBClass0Eh", and 255 gives "USBClassFFh".
		String resourceName = String.format("USBClass%02Xh", deviceClass);
		// getIdentifier returns 0 when the app has no string with that name, for example a class
		// with no matching USBClass string, and the unknown-class text is used instead.
		int resId = getResources().getIdentifier(resourceName, "string", App.mainActivity.getPackageName());

		if (resId == 0)
		{
			resId = R.string.USBClassUnknown;
		}

		return getString(resId);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
