/*
 * Starts EveusbService whenever a broadcast arrives, choosing the start call by Android version.
 */
package us.velvivan.usbng;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class EveusbRestarterBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Intent serviceIntent = new Intent(context, EveusbService.class);

        // From Android 8.0 on, startForegroundService is used, and the service it starts must call
        // startForeground soon afterwards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(serviceIntent);
        } else {
            context.startService(serviceIntent);
        }

    }
}
