/*
 * Hosts the app's one screen: a pager of attached USB devices plus activation panels chosen
 * through a ViewFlipper, and it drives the background daemon through DaemonBridge. onCreate wires
 * the views and copies the bundled config into the data directory. It then starts EveusbService if
 * that service is absent and keeps calling connectToDaemon until the daemon runs. Methods such as
 * refreshDeviceList, updateDaemonStatus, setActivated, setExpired and setActivationError post
 * their view work to the main looper, so background threads can call them. The activation panels
 * follow a current/previous state pair that setScreenBack swaps. Static helpers forward analytics
 * events and USB attach/detach events to native code.
 */
package us.velvivan.usbng;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.viewpagerindicator.IconPageIndicator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import us.velvivan.eveusbd.eveusbd_java;

public class MainActivity extends FragmentActivity {
	/**
	 * Selects the panel updateWindow shows: Activated maps to flipper child 0 with the action bar
	 * visible, and Default, TrialOver and Activating map to children 1, 2 and 3 with the action
	 * bar hidden.
	 */
	private enum ActivationState {
		Default,
		TrialOver,
		Activated,
		Activating
	}

	public enum NotificationStyle {
		LightBlue,
		DarkGray
	}

	private UsbBroadcastReceiver mUsbBroadcastReceiver;

	/**
	 * Key in the default shared preferences; getShareCount reads 0 when the key is absent.
	 */
	private static final String PREFERENCE_SHARE_COUNT = "shareCount";
	/**
	 * Read as true when absent; only the hint dialog's never-show button in refreshDeviceList sets
	 * it to false.
	 */
	private static final String PREFERENCE_NEED_TO_SHOW_HINT_MANY_DEVICES = "manyDevicesHint";

	/**
	 * Both fields start as Activated, so the device pager shows until a setter changes the state;
	 * setScreenBack restores mPrevActivationState.
	 */
	private ActivationState mActivationState = ActivationState.Activated;
	private ActivationState mPrevActivationState = ActivationState.Activated;
	/**
	 * The first back press sets this, and it is cleared when the quit notification auto-hides
	 * after 3000 ms, so quitting needs two presses within that window.
	 */
	private boolean mQuitOnBack = false;

	// Views
	USBDeviceAdapter mAdapter = null;
	ViewPager mPager = null;
	IconPageIndicator mIndicator = null;

	TextView mTextCopyRight = null;
	Button buttonDemoTrialPurchase = null;
	Button buttonDemoTrialActivate = null;
	TextView linkRequestTrial = null;
	Button buttonDemoOverPurchase = null;
	Button buttonDemoOverActivate = null;
	EditText editDemoActivationCode = null;
	TextView textDemoActivateError = null;
	TextView textDemoActivateErrorStub = null;
	ImageButton buttonActivateBack = null;
	Button buttonDemoActivate = null;
	Button buttonDemoUpdateHID = null;
	TextView linkRecoverCode = null;

	EditText logOutput = null;
	Button buttonClearLog = null;
	Button buttonShowLog = null;

	/**
	 * Non-null exactly while the busy dialog is showing; setBusyState checks it so a second dialog
	 * is never stacked on the first.
	 */
	ProgressDialog mBusyDialog = null;
	/**
	 * Non-null while the multi-device hint is on screen; every button and the cancel path reset
	 * it, so the hint can appear again later.
	 */
	AlertDialog mAlertMoreThanOneDevice = null;

	/**
	 * Static, so both instances outlive a re-created activity; onCreate fills them only when null,
	 * and onDestroy clears the analytics one so events queued after it are dropped.
	 */
	private static FirebaseAnalytics mFirebaseAnalytics;
	private static FirebaseCrashlytics mCrashlytics;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (mFirebaseAnalytics == null) {
        	mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		}

		if (mCrashlytics == null) {
			mCrashlytics = FirebaseCrashlytics.getInstance();
		}

		// Checked before this instance registers itself on the next lines, so the launch event is
		// logged only while App has no main activity recorded.
		if (App.getMainActivity() == null) {
			Bundle bundle = new Bundle();
			LogAnalyticsEvent("app_launched", bundle);
		}

		App.setCurrentActivity(this);
		App.setMainActivity(this);

		getActionBar().setBackgroundDrawable(null);

		PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
		
		setContentView(R.layout.main_activity);

		// Create an adapter that when requested, will return a fragment representing an object in the collection.
		mAdapter = new USBDeviceAdapter(getSupportFragmentManager());
		// Starts with no device data; the indicator stays hidden until refreshDeviceList delivers
		// a non-empty list.
		mAdapter.setData(null);

		mPager = findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
	
		mIndicator = findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
		mIndicator.setBackgroundColor(Color.TRANSPARENT);
		mIndicator.setVisibility(View.INVISIBLE);

		mTextCopyRight = findViewById(R.id.textViewCopyright);

		// Set buttons

		buttonDemoTrialPurchase = findViewById(R.id.buttonDemoTrialPurchase);

		// Both purchase buttons open the same purchase page in a browser through ACTION_VIEW.
		buttonDemoTrialPurchase.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/products/usb-over-ethernet/purchase/"));
				startActivity(intent);
			}
		});

		buttonDemoTrialActivate = findViewById(R.id.buttonDemoTrialActivate);

		buttonDemoTrialActivate.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// Both activate buttons only switch to the Activating panel; setActivating already
				// calls updateWindow(true), so the next line queues the same refresh a second
				// time.
				setActivating();
				updateWindow(true);
			}
		});

		linkRequestTrial = findViewById(R.id.linkRequestTrial);
		// Depends on setMainActivity having run above; the string's {link} placeholder is replaced
		// with the page address and rendered as HTML, so LinkMovementMethod can open it on tap.
		linkRequestTrial.setText(Html.fromHtml(App.getMainActivity().getString(R.string.demo_request_trial).replace("{link}", "https://www.vendor.example/products/usb-over-ethernet/request-trial/")));
		linkRequestTrial.setMovementMethod(LinkMovementMethod.getInstance());

		buttonDemoOverPurchase = findViewById(R.id.buttonDemoOverPurchase);
		buttonDemoOverPurchase.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/products/usb-over-ethernet/purchase/"));
				startActivity(intent);
			}
		});

		buttonDemoOverActivate = findViewById(R.id.buttonDemoOverActivate);
		buttonDemoOverActivate.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				setActivating();
				updateWindow(true);
			}
		});

		editDemoActivationCode = findViewById(R.id.editDemoActivationCode);
		
		// Any edit to the code clears an error already shown, which restores the blue tint and
		// hides the update button.
		editDemoActivationCode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				resetActivationError();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		textDemoActivateError = findViewById(R.id.textDemoActivateError);
		textDemoActivateError.setVisibility(View.GONE);

		textDemoActivateErrorStub = findViewById(R.id.textDemoActivateErrorStub);
		textDemoActivateErrorStub.setVisibility(View.VISIBLE);

		findViewById(R.id.buttonActivateBack).setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				setScreenBack();
			}
		});

		buttonDemoActivate = findViewById(R.id.buttonDemoActivate);
		buttonDemoActivate.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// Swaps the button for a spinning progress image; updateWindow later brings the
				// button back, including on the invalid-code path through setActivationError.
				ImageView progressView = findViewById(R.id.progressActivate);
				buttonDemoActivate.setVisibility(View.GONE);
				progressView.setVisibility(View.VISIBLE);
				progressView.startAnimation(AnimationUtils.loadAnimation(App.getAppContext(), R.anim.progress_white));

				// Trimmed so spaces picked up while pasting don't fail the format check.
				String code = editDemoActivationCode.getText().toString().trim();

				if (isCodeValid(code)) {
					// Only codes that pass isCodeValid reach the daemon; this handler does not
					// process the outcome.
					DaemonBridge.getInstance().Activate(code);
				} else {
					setActivationError(App.getMainActivity().getString(R.string.error_activation_invalid_code));
				}
			}
		});

		buttonDemoUpdateHID = findViewById(R.id.buttonDemoUpdateHID);
		buttonDemoUpdateHID.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://activate.vendor.example/changehid"));
				startActivity(intent);
			}
		});
		// Made visible only by setActivationError for NO_AVAILABLE_ACTIVATIONS and hidden again by
		// resetActivationError.
		buttonDemoUpdateHID.setVisibility(View.GONE);

		linkRecoverCode = findViewById(R.id.linkRecoverCode);
		linkRecoverCode.setText(Html.fromHtml(App.getMainActivity().getString(R.string.demo_recover_code).replace("{link}", "https://activate.vendor.example/recover")));
		linkRecoverCode.setMovementMethod(LinkMovementMethod.getInstance());

		// Posts the first panel selection for the initial Activated state.
		updateWindow(true);

		// True only for debuggable builds. Those builds wire the log panel and its two buttons;
		// other builds hide them and null the fields, which makes appendToLog skip its on-screen
		// part.
		boolean debug = (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
		if (debug)
		{
			logOutput = findViewById(R.id.logOutput);
			buttonClearLog = findViewById(R.id.buttonClearLog);
			buttonShowLog = findViewById(R.id.buttonShowLog);

			buttonClearLog.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					logOutput.setText("");
				}
			});

			buttonShowLog.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					logOutput.setVisibility(logOutput.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
				}
			});
			// Without a key listener the log cannot be typed into.
			logOutput.setKeyListener(null);
		}
		else
		{
			logOutput = findViewById(R.id.logOutput);
			buttonClearLog = findViewById(R.id.buttonClearLog);
			buttonShowLog = findViewById(R.id.buttonShowLog);

			logOutput.setVisibility(View.INVISIBLE);
			buttonClearLog.setVisibility(View.INVISIBLE);
			buttonShowLog.setVisibility(View.INVISIBLE);

			logOutput = null;
			buttonClearLog = null;
			buttonShowLog = null;
		}

		// Copy configs to dataDir

		HashMap<String, String> assetsMap = new HashMap<String, String>();

		// Maps an asset name to the directory it is copied into under the app's data directory;
		// installAssets never overwrites a copy that already exists.
		assetsMap.put("main.conf", App.getAppContext().getApplicationInfo().dataDir + "/etc/ElectronicTeam/eveusb");

		installAssets(assetsMap);
		// Order matters: the bridge is initialised and the config is in place before the service
		// starts and before the first connection attempt.
		DaemonBridge.getInstance().init();
		
		if (!isEveusbServiceRunning(EveusbService.class)) {
			EveusbService.Start(App.getAppContext());
		}

		// Passing true keeps retrying every 500 ms until the daemon runs or DaemonBridge reports
		// it was stopped.
		connectToDaemon(true);
	}

	/**
	 * Compares fully qualified class names across the running services reported by
	 * ActivityManager, and returns false when none matches.
	 */
	private boolean isEveusbServiceRunning(Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1; neither stream is closed here, so closing
	 * them is the caller's job.
	 */
	private static void copyFile(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int read;

		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	/**
	 * Returns false only when the asset list cannot be read. Failures for single files are logged
	 * and the loop moves on, so true does not mean every file was copied.
	 */
	private boolean installAssets(HashMap<String, String> assetsMap) {
		String[] assetFileList;
		AssetManager assets = App.getAppContext().getAssets();

		try {
			assetFileList = assets.list("");
		} catch (IOException e) {
			Log.e(MainActivity.class.getName(), "Failed to get asset file list.", e);
			return false;
		}

		for(Map.Entry<String, String> asset : assetsMap.entrySet()) {
			String filename = asset.getKey();
			String dir = asset.getValue();
			try {
				// Names that are not among the root-level assets are skipped without a log entry.
				if (Arrays.asList(assetFileList).contains(filename)) {
					File path = new File(dir);
					if (!path.exists())
					{
						if (!path.mkdirs()) {
							Log.e(MainActivity.class.getName(), "failed to create directory");
							continue;
						}
					}
					File fullPathFile = new File(path, filename);
					// An existing file is left as it is, so a config already in place stays
					// unchanged on later launches.
					if (fullPathFile.exists())
					{
						continue;	
					}
					InputStream in = assets.open(filename);
					OutputStream out = new FileOutputStream(fullPathFile);
					copyFile(in, out);
					in.close();
					out.flush();
					out.close();
				}
			} catch (IOException e) {
				Log.e(MainActivity.class.getName(), "Failed to copy asset file: " + filename, e);
			}
		}
		return true;
	}

	/**
	 * Returns true when the daemon is already running or starts on this call, and
	 * App.onDaemonStarted runs only in the second case. On failure with forced set, the method
	 * schedules itself again after 500 ms on the main looper unless DaemonBridge.wasStopped() is
	 * true. onResume passes false, so it makes one attempt only.
	 */
	public static Boolean connectToDaemon(final Boolean forced) {
		// Runs on every attempt, including each 500 ms retry.
		DaemonBridge.getInstance().init();

		if (DaemonBridge.getInstance().isRunning()) {
			return true;
		}

		if (DaemonBridge.getInstance().run()) {
			App.onDaemonStarted();
			return true;
		} 
		
		if (forced && !DaemonBridge.wasStopped()) {
			Handler h = new Handler(App.getAppContext().getMainLooper());

			h.postDelayed(new Runnable() {
				public void run() {
					connectToDaemon(true);
				}
			}, 500);
		}

		return false;
	}

	/**
	 * Both branches post to the main looper, so calls from any thread run in order. Showing twice,
	 * or hiding when nothing is shown, does nothing: true, true, false shows one dialog and then
	 * dismisses it.
	 */
	public void setBusyState(final boolean isBusy) {
		if (isBusy) {
			new Handler(App.getAppContext().getMainLooper()).post(new Runnable() {
				public void run() {
					if (mBusyDialog != null) {
						return;
					}
	
					mBusyDialog = new ProgressDialog(MainActivity.this);
					mBusyDialog.setMessage("Please wait...");
					// Not cancelable, so only setBusyState(false) can dismiss it.
					mBusyDialog.setCancelable(false);
					mBusyDialog.show();
				}
			});
		}
		else {
			new Handler(App.getAppContext().getMainLooper()).post(new Runnable() {
				public void run() {
					if (mBusyDialog == null) {
						return;
					}

					mBusyDialog.dismiss();
					mBusyDialog = null;
				}
			});
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Refreshes the device list before super handles the change, and only while the daemon
		// runs.
		if (DaemonBridge.getInstance().isRunning()) {
			DaemonBridge.getInstance().refreshDeviceList();
		}

		super.onConfigurationChanged(newConfig);
	}

	public int getShareCount() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
		return prefs.getInt(PREFERENCE_SHARE_COUNT, 0);
	}

	public void setShareCount(int count) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
		// commit writes synchronously, so the caller blocks until the value is stored.
		prefs.edit().putInt(PREFERENCE_SHARE_COUNT, count).commit();
	}

	/**
	 * Accepts the literal words demo and reactivate, or five groups of five ASCII letters or
	 * digits joined by four hyphens, 29 characters in all. An empty string is rejected.
	 * Pattern.matches must match the whole string, so a trailing space or a sixth group fails.
	 */
	public boolean isCodeValid(String code) {
		boolean isValid = false;

		if (!code.isEmpty()) {
			if (code.equals("demo") || code.equals("reactivate")) {
				isValid = true;
			} else {
				String regex = "[a-zA-Z0-9]{5}-[a-zA-Z0-9]{5}-[a-zA-Z0-9]{5}-[a-zA-Z0-9]{5}-[a-zA-Z0-9]{5}";
				isValid = Pattern.matches(regex, code);
			}
		}

		return isValid;
	}

	/**
	 * Posting lets background threads call this. Events are dropped while the static instance is
	 * null, which holds after onDestroy until the next onCreate.
	 */
	public static void LogAnalyticsEvent(final String event, final Bundle params) {
		// Logged on the main thread
		new Handler(App.getAppContext().getMainLooper()).post(new Runnable() {
			public void run() {
				if (mFirebaseAnalytics != null) {
					mFirebaseAnalytics.logEvent(event, params);
				}
			}
		});
	}

	/**
	 * Uses the same posting rule as LogAnalyticsEvent; onDestroy does not clear the Crashlytics
	 * instance, so it drops events only before onCreate has first run.
	 */
	public static void LogCrashlyticsEvent(final Exception e) {
		new Handler(App.getAppContext().getMainLooper()).post(new Runnable() {
			public void run() {
				if (mCrashlytics != null) {
					mCrashlytics.recordException(e);
				}
			}
		});
	}

	public void appendToLog(String line) {
		// Passes level 0, and appendToLog(int, String) returns at once on level 0, so nothing is
		// written.
		appendToLog(0, line);
	}

	/**
	 * Any non-zero level is appended with a timestamp to the private log file. In debuggable
	 * builds the line also goes to the log panel and the system log.
	 */
	public void appendToLog(int level, String line) {
		if (level == 0) {
			return;
		}

		// Locks on the activity so concurrent callers append their entries to the file one at a
		// time.
		synchronized (this) {
			try {
				// MODE_APPEND keeps earlier entries; openFileOutput places the file in
				// getFilesDir() under getLogFileName(), the directory getLogFilePath reports.
				FileOutputStream fOut = openFileOutput(getLogFileName(), MODE_PRIVATE | MODE_APPEND);
				OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);

				// Local time in 24-hour form with seconds.
				String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

				myOutWriter.append(date + ": " + line);

				myOutWriter.flush();
				myOutWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Null in builds that are not debuggable, because onCreate clears the field there.
		if (logOutput == null) {
			return;
		}

		new Handler(App.getAppContext().getMainLooper()).post(new Runnable() {
			public void run() {
				// The whole text is read and set again on each line, so the cost grows with the
				// log's length until Clear empties it.
				String allLines = logOutput.getText().toString() + line;
				logOutput.setText(allLines);
				Log.i("USBGUI", line);
			}
		});
	}

	public String getLogFilePath() {
		return getFilesDir().toString();
	}

	public String getLogFileName() {
		return "eveusb.txt";
	}

	/**
	 * Only entries with a non-null KEY_INFO value are kept. Each kept map is a shallow HashMap
	 * clone, so later changes to the caller's maps do not alter what the adapter holds.
	 */
	public void refreshDeviceList(ArrayList<HashMap<String, Object>> allDeviceList) {
		// Filtering and copying run on the caller's thread; only the adapter and dialog work is
		// posted to the main looper.
		final ArrayList<HashMap<String, Object>> datas = new ArrayList<HashMap<String, Object>>();

		for(HashMap<String, Object> device : allDeviceList)
		{
			if(device.get(DaemonBridge.KEY_INFO) != null)
			{
				datas.add((HashMap<String, Object>) device.clone());
			}
		}

		new Handler(App.getAppContext().getMainLooper()).post(new Runnable() {
			public void run() {
				int prevCount = mAdapter.getCount();
				int newCount = datas.size();

				// The page indicator is hidden when no device carries info.
				mIndicator.setVisibility(newCount == 0 ? View.INVISIBLE : View.VISIBLE);

				mAdapter.setData(datas);
				mIndicator.notifyDataSetChanged();

				// The hint appears only when the count goes from at most one device to more than
				// one, while no hint is open and the preference allows it. For example, 1 to 2 or
				// 0 to 3 devices shows it, and 2 to 3 does not.
				if(null == mAlertMoreThanOneDevice && prevCount <= 1 && newCount > 1 && PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).getBoolean(PREFERENCE_NEED_TO_SHOW_HINT_MANY_DEVICES, true)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(App.mainActivity);

					builder.setTitle(App.mainActivity.getResources().getString(R.string.alert_many_devices_title))
					.setMessage(App.mainActivity.getResources().getString(R.string.alert_many_devices_description))
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(App.mainActivity.getResources().getString(R.string.alert_many_devices_buton_ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mAlertMoreThanOneDevice = null;
						}
					});

					builder.setNegativeButton(App.mainActivity.getResources().getString(R.string.alert_many_devices_buton_never_show), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Storing false blocks every later hint through the preference check
							// above.
							PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).edit().putBoolean(PREFERENCE_NEED_TO_SHOW_HINT_MANY_DEVICES, false).commit();
							mAlertMoreThanOneDevice = null;
						}
					});

					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							mAlertMoreThanOneDevice = null;
						}
					});

					mAlertMoreThanOneDevice = builder.create();
					mAlertMoreThanOneDevice.show();
				}
			}
		});
	}
	
	/**
	 * Resets the screen to the current activation panel with an empty device list. It then creates
	 * a USB receiver if the daemon is running, or unregisters the existing one if the daemon is
	 * not. The posted runnable lets any thread call it.
	 */
	public void updateDaemonStatus() {
		 Handler handler = new Handler(App.getAppContext().getMainLooper());
		 handler.post(new Runnable() {
			public void run() {
				// Show main window and clear devices
				updateWindow(true);
				mIndicator.setVisibility(View.INVISIBLE);
				mAdapter.setData(new ArrayList<HashMap<String, Object>>());
				mIndicator.notifyDataSetChanged();

				if (DaemonBridge.getInstance().isRunning()) {
					mUsbBroadcastReceiver = new UsbBroadcastReceiver(App.getMainActivity());
				} else {
					if (mUsbBroadcastReceiver != null) {
						mUsbBroadcastReceiver.unregisterReceiver();
						mUsbBroadcastReceiver = null;
					}
				}
			}
		});		
	}
	
	/**
	 * Takes the window token from the root content view. It falls back to the focused view and
	 * then to a new View, which is not attached and has no token.
	 */
	public void hideKeyboard()
	{
		InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);

		View focus = findViewById(android.R.id.content);

		if(null == focus)
		{
			focus = getCurrentFocus();
		}

		if(null == focus)
		{
			focus = new View(this);
		}

		inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
	}

	/**
	 * Every call also stops the activation spinner and brings the activate button back, whatever
	 * the state.
	 */
	public void updateWindow(final boolean clearError) {
		Handler handler = new Handler(App.getAppContext().getMainLooper());
		handler.post(new Runnable() {
			public void run() {
				ImageView progress = findViewById(R.id.progressActivate);

				// setActivationError passes false so the error it has just shown stays visible.
				if(clearError)
				{
					resetActivationError();
				}

				progress.clearAnimation();
				progress.setVisibility(View.GONE);
				buttonDemoActivate.setVisibility(View.VISIBLE);

				ViewFlipper switcher = findViewById(R.id.mainWindowSwitcher);

				// Any state not listed falls through to the Activated case, which shows the device
				// pager.
				switch(mActivationState) {
					case Default:
						getActionBar().hide();
						switcher.setDisplayedChild(1);
						break;
					case TrialOver:
						getActionBar().hide();
						switcher.setDisplayedChild(2);
						break;
					case Activating:
						getActionBar().hide();
						switcher.setDisplayedChild(3);
						break;
					case Activated:
					default:
						getActionBar().show();
						switcher.setDisplayedChild(0);
						break;
				}
			}
		});
	}

	/**
	 * true selects Activated and false selects Default; the prior state is saved so setScreenBack
	 * can return to it.
	 */
	public void setActivated(boolean demo) {
		mPrevActivationState = mActivationState;
		mActivationState = demo ? ActivationState.Activated : ActivationState.Default;
		hideKeyboard();
		updateWindow(true);
	}

	public void setExpired() {
		mPrevActivationState = mActivationState;
		mActivationState = ActivationState.TrialOver;
		hideKeyboard();
		updateWindow(true);
	}

	public void setActivating() {
		mPrevActivationState = mActivationState;
		mActivationState = ActivationState.Activating;
		hideKeyboard();
		updateWindow(true);
	}

	/**
	 * Swaps the two states instead of popping one, so a second call returns to the state before
	 * the first. Example: from Activated, setActivating gives current Activating and previous
	 * Activated; setScreenBack then gives current Activated and previous Activating.
	 */
	public void setScreenBack()	{
		ActivationState curActivationState = mActivationState;
		mActivationState = mPrevActivationState;
		mPrevActivationState = curActivationState;

		hideKeyboard();
		updateWindow(true);
	}

	/**
	 * Known daemon codes map to their own strings, and any other code is inserted into the generic
	 * message at {error}. For example, an unrecognised code TIMEOUT yields the generic text with
	 * TIMEOUT in place of {error}.
	 */
	public void setActivationError(final String error) {
		Handler handler = new Handler(App.getAppContext().getMainLooper());
		handler.post(new Runnable() {
			public void run() {
				// The orange tint marks the field; resetActivationError restores the blue tint.
				editDemoActivationCode.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(App.getAppContext(), R.color.demoOrange)));
				textDemoActivateErrorStub.setVisibility(View.GONE);
				textDemoActivateError.setVisibility(View.VISIBLE);

				String result;

				if(error.equals("+BADTIME")) {
					result = App.mainActivity.getResources().getString(R.string.error_activation_BADTIME);
				}
				else if(error.equals("+OFFLINE")) {
					result = App.mainActivity.getResources().getString(R.string.error_activation_OFFLINE);
				} 
				else if (error.equals("NO_AVAILABLE_ACTIVATIONS")) {
					result = App.mainActivity.getResources().getString(R.string.error_activation_NO_AVAILABLE_ACTIVATIONS);
				}
				else if(error.equals("KEY_BANNED")) {
					result = App.mainActivity.getResources().getString(R.string.error_activation_KEY_BANNED);
				}
				else if(error.equals("CANT_FIND_KEY_CODE")) {
					result = App.mainActivity.getResources().getString(R.string.error_activation_CANT_FIND_KEY_CODE);
				}
				else if(error.equals("UNKNOWN_PRODUCT") || error.equals("KEY_NOT_FOR_THIS_VERSION")) {
					result = App.mainActivity.getResources().getString(R.string.error_activation_KEY_NOT_FOR_THIS_VERSION);
				}				
				else {
					result = App.mainActivity.getResources().getString(R.string.error_activation_GENERIC).replace("{error}", error);
				}

				textDemoActivateError.setText(result);

				hideKeyboard();
				// This is the only code that reveals the update button.
				if(error.equals("NO_AVAILABLE_ACTIVATIONS")) {
					buttonDemoUpdateHID.setVisibility(View.VISIBLE);
				}
				// false keeps the error visible while the spinner stops and the activate button
				// returns.
				updateWindow(false);
			}
		});
	}

	/**
	 * Posted, so it runs after view work already queued, such as an error display still pending.
	 */
	public void resetActivationError() {
		Handler handler = new Handler(App.getAppContext().getMainLooper());
		handler.post(new Runnable() {
			public void run() {
				editDemoActivationCode.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(App.getAppContext(), R.color.demoLightBlue)));
				textDemoActivateError.setVisibility(View.GONE);
				textDemoActivateErrorStub.setVisibility(View.VISIBLE);
				buttonDemoUpdateHID.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Built with the no-argument constructor, so they bind to the looper of the thread that
	 * constructs the activity; mNotificationTimer holds the pending auto-hide.
	 */
	private Handler mServiceTimer = new Handler();
	private Handler mNotificationTimer = new Handler();
	
	public void showNotification(final String message, final NotificationStyle style) {
		Handler handler = new Handler(App.getAppContext().getMainLooper());
		handler.post(new Runnable() {
			public void run() {
				// Cancels any pending auto-hide, so each new notification stays for a full 3000
				// ms.
				mNotificationTimer.removeCallbacksAndMessages(null);
				TextView textViewNotification = findViewById(style == NotificationStyle.LightBlue ? R.id.textViewNotificationLightBlue : R.id.textViewNotificationDarkGray );
		    	textViewNotification.setText(message);
		    	textViewNotification.setVisibility(View.VISIBLE);
		    	// Slides the view back to its resting position and clears any listener left from a
		    	// hide animation, which would otherwise set the view GONE when it ends.
		    	textViewNotification.animate().translationY(0).setListener(null);
		    	Runnable hideRunnable = new Runnable() {
		            @Override
		            public void run() {
		                    // The auto-hide also clears the flag that the first back press set.
		                    mQuitOnBack = false;
		                    hideNotification();
		            }
		    	};
		    	mNotificationTimer.postDelayed(hideRunnable, 3000);
			}
		});
	}

	/**
	 * Hides at most one view: the light blue one if visible, otherwise the dark gray one if
	 * visible, otherwise none.
	 */
	public void hideNotification() {
		Handler handler = new Handler(App.getAppContext().getMainLooper());
		handler.post(new Runnable() {
			public void run() {
				TextView textViewNotification = findViewById(R.id.textViewNotificationLightBlue);

				TextView textViewNotificationDarkGray = findViewById(R.id.textViewNotificationDarkGray);

				if (textViewNotification.getVisibility() != View.VISIBLE) {
					if (textViewNotificationDarkGray.getVisibility() == View.VISIBLE) {
						textViewNotification = textViewNotificationDarkGray;
					} else {
						textViewNotification = null;
					}
				}

				if(textViewNotification != null) {
					final TextView textViewNotificationFinal = textViewNotification;
					// Slides the view down by its own height, then sets it GONE when the animation
					// ends.
					textViewNotification.animate().translationY(textViewNotification.getHeight()).setListener(new AnimatorListenerAdapter() {   
						@Override  
						public void onAnimationEnd(Animator animation) {  
							super.onAnimationEnd(animation);  
							textViewNotificationFinal.setVisibility(View.GONE);        
						}  
					});
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// false makes a single attempt without scheduling retries; the device list is refreshed
		// only if the daemon is running afterwards.
		connectToDaemon(false);

		if(DaemonBridge.getInstance().isRunning())
		{
			DaemonBridge.getInstance().refreshDeviceList();
		}
	}

	@Override
	protected void onStop() {
		if(DaemonBridge.getInstance().isRunning()) {
			// Device state is saved on each stop while the daemon runs.
			DaemonBridge.getInstance().saveDevices();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Clearing the static instance drops analytics events whose posted runnables execute after
		// this point.
		mFirebaseAnalytics = null;

		if (mUsbBroadcastReceiver != null) {
			mUsbBroadcastReceiver.unregisterReceiver();
			mUsbBroadcastReceiver = null;
		}

		if(DaemonBridge.getInstance().isRunning()) {
			DaemonBridge.getInstance().saveDevices();
		}

		// Stops the dummy service, only if it is running, by sending it STOP_ACTION through
		// startService.
		if(isEveusbServiceRunning(EveusbDummyService.class)) {
			Intent dummyListenerService = new Intent(App.getAppContext(), EveusbDummyService.class);
			dummyListenerService.setAction(EveusbServiceStatusBroadcastReceiver.STOP_ACTION);
			startService(dummyListenerService);
		}

		super.onDestroy();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt on each prepare, so these four items replace whatever
		// onCreateOptionsMenu inflated; quit sits in a group of its own.
		menu.clear();

		menu.add(0, R.id.action_activate, 0, R.string.action_activate);
		menu.add(0, R.id.action_help_center, 0, R.string.action_help_center);
		menu.add(0, R.id.action_send_feedback, 0, R.string.action_send_feedback);

		menu.add(1, R.id.action_quit, 0, R.string.action_quit);

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		int id = -1;

		// A null item leaves id at -1, which matches no branch.
		if(item != null)
		{
			id = item.getItemId();
		}

		if(id == R.id.action_activate) {
			setActivating();
			updateWindow(true);
		} else if(id == R.id.action_help_center) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/products/usb-over-ethernet/android/user-guides/"));
			startActivity(browserIntent);
		} else if(id == R.id.action_send_feedback) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/contacts.html?product=151"));
			startActivity(browserIntent);
		} else if(id == R.id.action_stop_daemon) {		
			Intent intent = new Intent(App.getAppContext(), EveusbServiceStatusBroadcastReceiver.class);
			intent.setAction(EveusbServiceStatusBroadcastReceiver.STOP_ACTION);
			sendBroadcast(intent);
		} else if(id == R.id.action_start_daemon) {
			Intent intent = new Intent(App.getAppContext(), EveusbServiceStatusBroadcastReceiver.class);
			intent.setAction(EveusbServiceStatusBroadcastReceiver.START_ACTION);
			sendBroadcast(intent);

			// Connects with retries right after the broadcast asking for the daemon to start.
			connectToDaemon(true);
		} else if(id == R.id.action_quit) {
			Intent intent = new Intent(App.getAppContext(), EveusbServiceStatusBroadcastReceiver.class);
			intent.setAction(EveusbServiceStatusBroadcastReceiver.QUIT_ACTION);
			sendBroadcast(intent);
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the left and right D-pad keys, so they never reach the default key handling.
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// Back on the activation form returns to the previous panel. Otherwise the first press
		// shows the quit hint and sets mQuitOnBack, and a second press within 3000 ms broadcasts
		// QUIT_ACTION.
		if (mActivationState == ActivationState.Activating) {
			setScreenBack();
		} else if (!mQuitOnBack) {
			mQuitOnBack = true;
			showNotification(App.mainActivity.getResources().getString(R.string.popup_quit), NotificationStyle.DarkGray);
		}
		else {
			Intent intent = new Intent(App.getAppContext(), EveusbServiceStatusBroadcastReceiver.class);
			intent.setAction(EveusbServiceStatusBroadcastReceiver.QUIT_ACTION);
			sendBroadcast(intent);
		}
	}

    /**
     * Logs the IDs, names, class/subclass/protocol and speed to analytics, then passes fd, device
     * name and product name to native code; busnum, serial and the two boolean flags are not used
     * here.
     */
    public static void NotifyUsbDeviceAttached(int fd, String devName, int vendorId, int productId, int busnum, String serial, int devclass, int devsubclass, int devprotocol, int speed, String manufacturerName, String productName, boolean hasAudioControl, boolean hasLogitechC615) {
		Bundle bundle = new Bundle();
		bundle.putInt("idVendor", vendorId);
		bundle.putInt("idProduct", productId);
		bundle.putString("vendor", manufacturerName);
		bundle.putString("product", productName);
		bundle.putInt("class", devclass);
		bundle.putInt("subclass", devsubclass);
		bundle.putInt("protocol", devprotocol);
		bundle.putInt("speed", speed);
		
		MainActivity.LogAnalyticsEvent("usb_device_attached", bundle);

		eveusbd_java.NotifyUsbDevice(fd, devName, productName);
	}

	public static void NotifyUsbDeviceDetached(String devName) {
		// Detachment reuses NotifyUsbDevice with fd -1 and an empty product name.
		eveusbd_java.NotifyUsbDevice(-1, devName, "");
	}
}
