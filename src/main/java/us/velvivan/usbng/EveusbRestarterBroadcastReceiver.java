package us.velvivan.usbng;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class EveusbRestarterBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // The instance is created only to name its class in the intent.
        EveusbService sensorRestarter = new EveusbService();

        Intent intent2 = new Intent(context, sensorRestarter.getClass());

        // From API 26 on, background apps may not call startService, so the service is started as
        // a foreground service there.
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(intent2);
        } else {
            context.startService(intent2);
        }

    }
}
