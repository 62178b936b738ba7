/*
 * Holds process-wide static references to the application context, the current activity and the
 * main activity, and routes daemon state events to the main activity. The context is set in
 * onCreate. The two activity references stay null until their setters run, so the event methods
 * depend on setMainActivity having been called first. showMessageBox builds a one-button alert
 * dialog that cannot be cancelled.
 */
package us.velvivan.usbng;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;

public class App extends Application {
    private static Context context = null;

    @Override
    public void onCreate() {
        super.onCreate();
        App.context = getApplicationContext();
    }

    static public Context getAppContext() {
        return App.context;
    }

    private static Activity currentActivity = null;

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    static MainActivity mainActivity = null;

     public static void setMainActivity(MainActivity activity) {
         mainActivity = activity;
     }

     public static MainActivity getMainActivity() {
         return mainActivity;
     }

    public static void showMessageBox(Activity context, String title, String message, String cancelButtonTitle) {
     showMessageBox(context, title, message, cancelButtonTitle, null);
    }

      public static void showMessageBox(Activity context, String title, String message, String cancelButtonTitle,
                                    DialogInterface.OnClickListener cancelButtonCallback) {

        // A null context falls back to the activity last passed to setCurrentActivity.
        if (context == null) {
            context = getCurrentActivity();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title)
                .setMessage(message)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(
                        cancelButtonTitle,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The listener argument may be null; the button then only
                                // dismisses the dialog, as AlertDialog buttons do by default.
                                if (cancelButtonCallback != null)
                                    cancelButtonCallback.onClick(dialog, which);
                            }
                        });

        AlertDialog dialog = builder.create();
        // With cancelable off, the back key and touches outside cannot close the dialog, so the
        // single button is the only way to close it.
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void daemonStateWillChanged() {
    }

    public static void daemonStateDidChanged(Boolean state, Boolean animated) {
        if (state) {
            
        }
    }

     public static void onDaemonStopped() {
         // Each daemon event uses the result of getMainActivity() without a null check, so
         // setMainActivity must have been called before the daemon reports anything.
         getMainActivity().updateDaemonStatus();
     }

    public static void onDaemonRemoved() {
        getMainActivity().updateDaemonStatus();
    }

     public static void onDaemonInstalled() {
         getMainActivity().updateDaemonStatus();
     }

     public static void onDaemonStarted() {
         getMainActivity().updateDaemonStatus();
     }

     public static void onPendingOperationStarted() {
        // The started and finished events set and clear the busy state, so every started event
        // needs a matching finished event or the activity stays busy.
        getMainActivity().setBusyState(true);
     }

     public static void onPendingOperationFinished() {
         getMainActivity().setBusyState(false);
     }
}
