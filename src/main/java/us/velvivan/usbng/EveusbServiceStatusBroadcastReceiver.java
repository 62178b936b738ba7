/*
 * Maps three broadcast actions onto EveusbService's static helpers: START_ACTION runs Start,
 * STOP_ACTION runs Stop, and QUIT_ACTION runs Quit and then closes the main activity's task if App
 * holds one. The service's notification quit button sends QUIT_ACTION here, and any other action
 * or a null action does nothing.
 */
package us.velvivan.usbng;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class EveusbServiceStatusBroadcastReceiver extends BroadcastReceiver {
    public static final String START_ACTION = "START_ACTION";
    public static final String STOP_ACTION = "STOP_ACTION";
    public static final String QUIT_ACTION = "QUIT_ACTION";

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        if (action != null && action.equals(START_ACTION))
        {
            EveusbService.Start(context);
        }
        else if (action != null && action.equals(STOP_ACTION))
        {
            EveusbService.Stop(context);
        }
        else if (action != null && action.equals(QUIT_ACTION))
        {
            EveusbService.Quit(context);

            MainActivity mainActivity = App.getMainActivity();
            if (mainActivity != null)
            {
                // finishAndRemoveTask exists only from API 21, so older versions use
                // finishAffinity.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                    mainActivity.finishAffinity();
                else
                    mainActivity.finishAndRemoveTask();
            }
        }
    }
}
