/*
 * On create, the service sets sRunning and builds a broadcast PendingIntent that sends
 * START_ACTION to EveusbServiceStatusBroadcastReceiver. It then makes notification channel "1" on
 * Android O and later and goes foreground with an ongoing notification that carries the start
 * action. A later STOP_ACTION start command removes the notification and stops the service, and
 * onDestroy clears sRunning.
 */
package us.velvivan.usbng;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

/**
 * Foreground service that runs while EveusbService does not. Its notification says the daemon is
 * stopped and offers the only way to send START_ACTION.
 */
public class EveusbDummyService extends Service
{
    /** True from onCreate to onDestroy, so that STOP_ACTION goes only to a running service. */
    static boolean sRunning = false;

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Set here and cleared in onDestroy, so the flag follows the service's real lifetime.
        sRunning = true;

        final Intent startIntent = new Intent(this, EveusbServiceStatusBroadcastReceiver.class).setAction(EveusbServiceStatusBroadcastReceiver.START_ACTION);
        // The request code is the current time truncated to int, so each creation gets a new code,
        // and FLAG_CANCEL_CURRENT replaces any earlier intent with the same code.
        PendingIntent startPendingIntent = PendingIntent.getBroadcast(this, (int) System.currentTimeMillis(), startIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        final NotificationCompat.Action actionStart = new NotificationCompat.Action.Builder(R.drawable.service_icon_start,
                        getResources().getString(R.string.action_start),
                        startPendingIntent).build();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // The same channel "1" as EveusbService.
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist only from Android O on; calling this again with an existing id
            // doesn't add a second channel.
            notificationManager.createNotificationChannel(new NotificationChannel("1", "Eveusb notification channel", NotificationManager.IMPORTANCE_DEFAULT));
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "1")
            .setContentTitle(getResources().getString(R.string.notification_stopped_title))
            .setContentText(getResources().getString(R.string.notification_stopped_text))
            .setSmallIcon(R.drawable.ic_notification_small)
            .addAction(actionStart)
            .setOngoing(true);

        // Goes foreground under notification id 2, which stays up until STOP_ACTION arrives.
        startForeground(2, builder.build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused; the service is driven only by start intents.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // A null intent, or any action other than STOP_ACTION, leaves the service running.
        if (intent != null && EveusbServiceStatusBroadcastReceiver.STOP_ACTION.equals(intent.getAction()))
        {
            // Removes the notification first, so it doesn't stay behind after stopSelf.
            stopForeground(true);
            stopSelf();
        }

        // The system won't recreate this service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Cleared after super.onDestroy, so the flag stays true until teardown completes.
        sRunning = false;
    }
}
