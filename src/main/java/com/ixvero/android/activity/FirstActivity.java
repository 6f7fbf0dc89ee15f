/*
 * Startup activity that prepares app-wide services and then hands off to MainActivity. onCreate
 * registers itself with ViewHelper, logs any deferred app-link promotion code, creates the
 * notification channel, optionally wipes stored user data, wraps the default crash handler, and
 * checks Google Play services availability. Both outcomes of that check lead to
 * checkReadPermission. Its callback, or onRequestPermissionsResult for request code 0, reaches
 * goMainPage, which forwards notification extras to MainActivity and finishes this activity.
 */
package com.ixvero.android.activity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.ixvero.android.MPView.LanguageAssistant;
import com.ixvero.android.MPView.ViewHelper;
import com.ixvero.android.Models.Service.KeyDatabase;
import com.ixvero.android.Models.Service.OffpeakMessagingService;
import com.ixvero.android.Models.Service.Permission;
import com.ixvero.android.Models.Service.ServiceHost;
import com.ixvero.android.Models.StorageFacade;
import com.ixvero.android.R;

import io.fabric.sdk.android.Fabric;

import java.security.MessageDigest;
import java.util.TimerTask;

public class FirstActivity extends AppCompatActivity {

	/**
	 * Default handler captured in setupAppService before the wrapper below is installed; static so
	 * it outlives a single activity instance.
	 */
	private static Thread.UncaughtExceptionHandler mDefaultUEH;
	/**
	 * Wrapper installed as the process-wide default handler; it passes every uncaught exception
	 * straight on to the handler saved in mDefaultUEH.
	 */
	private static Thread.UncaughtExceptionHandler mCaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {
		@Override
		public void uncaughtException(Thread thread, Throwable e) {
			mDefaultUEH.uncaughtException(thread, e);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set View helper
		ViewHelper.activitySelect = this;

		// Main view
		setContentView(R.layout.activity_first);

		// Deferred App links
		AppLinkData.fetchDeferredAppLinkData(this,
				new AppLinkData.CompletionHandler() {
					@Override
					public void onDeferredAppLinkDataFetched(
							AppLinkData appLinkData) {
						// Only a deferred link with data is logged; when no link exists the
						// callback receives null and nothing happens.
						if (appLinkData != null) {
							Log.d("_promotionCode",
									appLinkData.getPromotionCode());
						}
					}
				});

		// Language assistant
		LanguageAssistant.sharedInstance();

		// Notification channel
		createNotificationChannel();
		// A forced logout wipes the stored login, notifications, favourites and bookings on a
		// background thread. onCreate waits for it, so the main page opens only after the wipe
		// completes.
		if (StorageFacade.checkForceLogout(this)) {
			// TimerTask is used here only as a Runnable for the thread; it is never scheduled on a
			// Timer.
			Thread thread = new Thread(new TimerTask() {
				@Override
				public void run() {
					KeyDatabase.removeUserLogin(FirstActivity.this);
					KeyDatabase.deleteAllNotification(FirstActivity.this);
					KeyDatabase.deleteAllFav(FirstActivity.this);
					KeyDatabase.deleteAllRestaurantFav(FirstActivity.this);
					KeyDatabase.deleteAllBooking(FirstActivity.this);
					KeyDatabase.saveIsLogout(FirstActivity.this, true);

					// Resets the messaging service's static unread counter, so no unread count
					// survives the logout.
					OffpeakMessagingService.unReadMessage = 0;
				}
			});

			thread.start();
			try {
				thread.join();
			} catch (InterruptedException e) {
				// Restores the interrupt flag, then startup continues even if the wipe may not
				// have finished.
				Thread.currentThread().interrupt();
			}
		}
		// Setup all service
		setupAppService();

		// Any result other than SUCCESS, such as missing, disabled or outdated services, shows the
		// non-cancelable dialog below. Its OK button still continues to the permission check, so
		// startup is not blocked.
		int result = GoogleApiAvailability.getInstance()
				.isGooglePlayServicesAvailable(OffpeakApplication.getContext());
		if (result == ConnectionResult.SUCCESS) {
			// Check READ permission for first run
			checkReadPermission();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.google_play_outdated));
			builder.setMessage(getString(R.string.update_google_play));
			builder.setCancelable(false);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					checkReadPermission();
				}
			});
			builder.show();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Set View helper
		ViewHelper.activitySelect = this;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only request code 0 is handled here. Permission.response is called only on a grant, but
		// navigation to the main page happens whether or not the permission was granted.
		if(requestCode == 0) {

			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Permission.response(true);
			}
			checkOpenWelcomeOrMainPage();
		}
	}

	private void setupAppService() {
		// Screen parameter
		ViewHelper.calculateScreenParameter(this);

		// Facebook SDK
		AppEventsLogger.activateApp(getApplication());

		// Setup key fabric
		Fabric.with(this, new Crashlytics());
		Crashlytics crashlytics = Crashlytics.getInstance();

		// Comparing against the wrapper keeps a second onCreate from saving the wrapper as the
		// default. Otherwise mDefaultUEH would point at mCaughtExceptionHandler, and forwarding
		// would call itself without end.
		if (Thread.getDefaultUncaughtExceptionHandler() != mCaughtExceptionHandler) {
			mDefaultUEH = Thread.getDefaultUncaughtExceptionHandler();
		}
		Thread.setDefaultUncaughtExceptionHandler(mCaughtExceptionHandler);
	}

	/**
	 * Hashes each signing certificate with SHA, Base64-encodes and logs it, and returns the last
	 * hash. On any lookup or digest failure it returns an empty string. Base64.DEFAULT appends a
	 * line break to the encoded text.
	 */
	private String getKeyHash() {
		String hashKey = "";
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					"com.ixvero.android", PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest messageDigest = MessageDigest.getInstance("SHA");
				messageDigest.update(signature.toByteArray());
				hashKey = Base64.encodeToString(messageDigest.digest(),
						Base64.DEFAULT);
				Log.d("KeyHash", hashKey);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return hashKey;
	}

	private void checkReadPermission() {
		Permission.checkReadExternalStorage(new Runnable() {
			@Override
			public void run() {
				checkOpenWelcomeOrMainPage();
			}
		}, this);
	}

	/**
	 * Currently always routes to the main page; no welcome-page branch is taken.
	 */
	private void checkOpenWelcomeOrMainPage() {
		goMainPage();
	}

	private void goMainPage() {
		Intent originIntent = getIntent();

		Intent mainIntent = new Intent(this, MainActivity.class);
		mainIntent.putExtra("IS_FIRST_RUN", false);
		mainIntent.putExtra("COUNTRY", "");


		// These extras arrive when the app is opened from a notification; with none present, type
		// defaults to 0 and no destination is forwarded.
		String destinationId = originIntent.getStringExtra("destinationId");
		int type = originIntent.getIntExtra("type", 0);

		if (destinationId != null) {
			mainIntent.putExtra("DESTINATION_ID", destinationId);

			// For example, type 2 with destinationId "abc" produces "Type-2-DestinationID-abc".
			String content = "Type-" + type + "-DestinationID-" + destinationId;
			ServiceHost.handleEventTrackingAnalytics("FirstActivity", "PushNotification-Click", content);
		}

		mainIntent.putExtra("NOTIFICATION_TYPE", type);

		startActivity(mainIntent);
		// Zero animation resources suppress the transition, and finish removes this screen from
		// the back stack so Back does not return to it.
		overridePendingTransition(0, 0);
		finish();
	}

	private void createNotificationChannel() {
		// Create the NotificationChannel, but only on API 26+ because
		// the NotificationChannel class is new and not in the support library
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			CharSequence name = getString(R.string.channel_name);
			String description = getString(R.string.channel_description);
			// High importance lets notifications on this channel appear as heads-up alerts.
			int importance = NotificationManager.IMPORTANCE_HIGH;
			// The channel id comes from the messaging service, so notifications it posts under
			// that id use this channel's settings.
			NotificationChannel channel = new NotificationChannel(
					OffpeakMessagingService.CHANNEL_ID, name, importance);
			channel.setLightColor(ResourcesCompat.getColor(getResources(),
					R.color.colorAccent, null));
			channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
			channel.setDescription(description);

			// Register the channel with the system; you can't change the importance
			// or other notification behaviors after this
			NotificationManager notificationManager = getSystemService(NotificationManager.class);
			notificationManager.createNotificationChannel(channel);
		}
	}
}
