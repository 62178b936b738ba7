/*
 * Runs a foreground service that keeps a daemon alive for as long as the service exists. onCreate
 * starts the daemon through DaemonBridge, takes a partial CPU wake lock and a full Wi-Fi lock, may
 * ask the user to exempt the app from battery optimization, and posts an ongoing notification with
 * a quit button. The static Start, Stop and Quit helpers switch between this service and
 * EveusbDummyService: they send STOP_ACTION to whichever one its sRunning flag marks as running,
 * and Start and Stop then start the other. onStartCommand handles STOP_ACTION by clearing
 * mNeedRestart and stopping itself. onDestroy releases both locks, broadcasts a restart request
 * unless STOP_ACTION came first, and stops the daemon.
 */
package us.velvivan.usbng;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

public class EveusbService extends Service
{
    /**
     * Acquired in onCreate with no timeout and released in onDestroy, so the CPU stays awake with
     * the screen off for the whole life of the service.
     */
    private PowerManager.WakeLock mWakeLock = null;
    private WifiManager.WifiLock mWifiLock = null;
    
    /**
     * Set in onCreate and cleared only by STOP_ACTION in onStartCommand; onDestroy sends the
     * restart broadcast only while this is still true, for example when the system destroys the
     * service without a STOP_ACTION.
     */
    private boolean mNeedRestart = false;

    /** True from onCreate to onDestroy, so that STOP_ACTION goes only to a running service. */
    static boolean sRunning = false;

    /**
     * Stops the dummy service if it runs, then starts this one; onCreate then creates the daemon,
     * the locks and the notification.
     */
    public static void Start(Context context)
    {
        if (EveusbDummyService.sRunning)
        {
            context.startService(new Intent(context, EveusbDummyService.class).setAction(EveusbServiceStatusBroadcastReceiver.STOP_ACTION));
        }

        Intent intent = new Intent(context, EveusbService.class);

        // startForegroundService exists only from API 26, and a service started that way must call
        // startForeground soon, which onCreate does.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        {
            context.startService(intent);
        }
        else
        {
            context.startForegroundService(intent);
        }
    }
    
    public static void Stop(Context context)
    {
        // Sent only while this service runs: the intent would otherwise create it first, and
        // onCreate would start the daemon and take the locks before onStartCommand stops it again.
        if (sRunning)
        {
            context.startService(new Intent(context, EveusbService.class).setAction(EveusbServiceStatusBroadcastReceiver.STOP_ACTION));
        }

        // The dummy service takes this one's place and is started the same way Start starts this
        // service, foreground on API 26 and later.
        Intent intent = new Intent(context, EveusbDummyService.class);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        {
            context.startService(intent);
        }
        else
        {
            context.startForegroundService(intent);
        }
    }
    
    public static void Quit(Context context)
    {
        // Each running service gets STOP_ACTION and nothing is started afterwards.
        if (sRunning)
        {
            context.startService(new Intent(context, EveusbService.class).setAction(EveusbServiceStatusBroadcastReceiver.STOP_ACTION));
        }
        if (EveusbDummyService.sRunning)
        {
            context.startService(new Intent(context, EveusbDummyService.class).setAction(EveusbServiceStatusBroadcastReceiver.STOP_ACTION));
        }
    }
    
    @Override
    public void onCreate()
    {
        super.onCreate();
        // Set before the daemon starts, so a Stop or Quit issued from now on sends its STOP_ACTION
        // here.
        sRunning = true;
        DaemonBridge.startDaemon(true);
        mNeedRestart = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            PowerManager pm = (PowerManager) getApplicationContext().getSystemService(POWER_SERVICE);

            // Opens the system exemption dialog only when the app is not already exempt; the
            // activity needs FLAG_ACTIVITY_NEW_TASK because a Service context has no task to start
            // it in.
            if(!pm.isIgnoringBatteryOptimizations(App.getAppContext().getPackageName()))
            {
                Intent intent = new Intent();
                
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // The "package:" URI tells the dialog which app the exemption is for.
                intent.setData(Uri.parse("package:" + App.getAppContext().getPackageName()));
                
                startActivity(intent);
            }
        }
        
        mWakeLock = ((PowerManager) getApplicationContext().getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,  "us.velvivan.usbng:EveusbCpuWakeLock");
        mWakeLock.acquire();

        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        mWifiLock = wifi.createWifiLock(WifiManager.WIFI_MODE_FULL, "us.velvivan.usbng:EveusbWifiLock");
        mWifiLock.acquire();
        
        Notification notification = null;

        final Intent rightButtonIntent = new Intent(this, EveusbServiceStatusBroadcastReceiver.class).setAction(EveusbServiceStatusBroadcastReceiver.QUIT_ACTION);
        // The request code comes from the current time truncated to int, so each onCreate gets a
        // fresh broadcast PendingIntent; FLAG_CANCEL_CURRENT drops an older one with the same
        // code.
        PendingIntent rightButtonPendingIntent = PendingIntent.getBroadcast(this, (int) System.currentTimeMillis(), rightButtonIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        final NotificationCompat.Action actionRightButton = new NotificationCompat.Action.Builder(R.drawable.service_icon_stop,
                        getResources().getString(R.string.action_quit),
                        rightButtonPendingIntent).build();
        
        String title = getResources().getString(R.string.notification_running_title);
        String description = getResources().getString(R.string.notification_running_text);

        NotificationChannel notificationChannel;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // The channel id "1" must match the id given to the builder below, or the notification
            // has no channel on API 26 and later.
            notificationChannel = new NotificationChannel("1", "Eveusb notification channel", NotificationManager.IMPORTANCE_DEFAULT);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.createNotificationChannel(notificationChannel);
        }
        else
        {
            notificationChannel = null;
        }

        // Tapping the notification starts MainActivity as the launcher would, bringing an existing
        // task to the front instead of stacking a new one.
        final Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setAction(Intent.ACTION_MAIN);
     
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        // A fixed request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent on each
        // creation.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);     

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "1")
            .setContentTitle(title)
            .setContentText(description)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setSmallIcon(R.drawable.ic_notification_small)
            .setContentIntent(pendingIntent)
            .addAction(actionRightButton)
            .setOngoing(true);

        // On API 21 and below, the large icon and MediaStyle show action 0, the quit button, in
        // the compact view; newer versions use BigTextStyle so the full description can expand.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP)
        {
            Bitmap largeIconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_notification_large);

            builder
                .setLargeIcon(largeIconBitmap)
                .setStyle(new androidx.media.app.NotificationCompat.MediaStyle().setShowActionsInCompactView(0));
        }
        else
        {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(description));
        }

        notification = builder.build();
        
        if (notification != null)
        {
            // Notification id 1 satisfies the startForegroundService contract and stays shown
            // until stopForeground(true) in onStartCommand.
            startForeground(1, notification);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        if (intent != null)
        {
            // The flag is cleared before stopSelf so that onDestroy skips the restart broadcast;
            // other intents, including the null intent a sticky restart delivers, change nothing.
            if (intent.getAction() != null && intent.getAction().equals(EveusbServiceStatusBroadcastReceiver.STOP_ACTION))
            {
                mNeedRestart = false;
                stopForeground(true);
                stopSelf();
            }
        }

        // START_STICKY asks the system to recreate the service after it kills it, and
        // onStartCommand then gets a null intent.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared first, so a Stop or Quit made during teardown starts no STOP_ACTION delivery
        // that would create this service again.
        sRunning = false;
        
        mWakeLock.release();
        mWifiLock.release();
        
        if (mNeedRestart)
        {
            // Broadcasts the restart action only when destruction was not requested through
            // STOP_ACTION.
            sendBroadcast(new Intent("us.velvivan.usbng.RestartEveusbService"));
        }
        
        DaemonBridge.stopDaemon(true);
    }
}
