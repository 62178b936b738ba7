package us.velvivan.usbng;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.util.HashMap;

/**
 * Hands the phone's USB devices to the daemon while it runs: every device already attached and
 * each later attach through MainActivity.NotifyUsbDeviceAttached, each detach through
 * NotifyUsbDeviceDetached. A device the app may not open yet is reported once the user grants it.
 */
public class UsbBroadcastReceiver extends BroadcastReceiver {
    private static final String ACTION_USB_PERMISSION = "us.velvivan.usbng.USB_PERMISSION";

    private final Activity mActivity;
    private final UsbManager mUsbManager;
    /** Connections opened for the daemon, by device name. */
    private final HashMap<String, UsbDeviceConnection> mConnections = new HashMap<String, UsbDeviceConnection>();

    public UsbBroadcastReceiver(Activity activity) {
        mActivity = activity;
        mUsbManager = (UsbManager) activity.getSystemService(Context.USB_SERVICE);

        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(ACTION_USB_PERMISSION);
        activity.registerReceiver(this, filter);

        for (UsbDevice device : mUsbManager.getDeviceList().values()) {
            attach(device);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
        if (device == null) {
            return;
        }

        if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(intent.getAction())) {
            UsbDeviceConnection connection = mConnections.remove(device.getDeviceName());
            if (connection != null) {
                connection.close();
            }
            MainActivity.NotifyUsbDeviceDetached(device.getDeviceName());
        } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())
                || intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
            attach(device);
        }
    }

    /** Reports the device, or asks for the permission to open it; the answer comes back here. */
    private void attach(UsbDevice device) {
        if (!mUsbManager.hasPermission(device)) {
            PendingIntent permissionIntent = PendingIntent.getBroadcast(mActivity, 0, new Intent(ACTION_USB_PERMISSION), 0);
            mUsbManager.requestPermission(device, permissionIntent);
            return;
        }

        UsbDeviceConnection connection = mUsbManager.openDevice(device);
        if (connection == null) {
            return;
        }
        mConnections.put(device.getDeviceName(), connection);

        boolean hasAudioControl = false;
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_AUDIO && usbInterface.getInterfaceSubclass() == 1) {
                hasAudioControl = true;
            }
        }
        boolean hasLogitechC615 = device.getVendorId() == 0x046d && device.getProductId() == 0x082c;

        // Android gives no speed, so 0 is passed.
        MainActivity.NotifyUsbDeviceAttached(connection.getFileDescriptor(), device.getDeviceName(),
                device.getVendorId(), device.getProductId(), getBusNumber(device.getDeviceName()),
                device.getSerialNumber(), device.getDeviceClass(), device.getDeviceSubclass(),
                device.getDeviceProtocol(), 0, device.getManufacturerName(), device.getProductName(),
                hasAudioControl, hasLogitechC615);
    }

    /** The bus number BBB of a device name /dev/bus/usb/BBB/DDD, or 0 for any other name. */
    private static int getBusNumber(String deviceName) {
        String[] parts = deviceName.split("/");
        try {
            return Integer.parseInt(parts[parts.length - 2]);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public void unregisterReceiver() {
        mActivity.unregisterReceiver(this);
        for (UsbDeviceConnection connection : mConnections.values()) {
            connection.close();
        }
        mConnections.clear();
    }
}
