/*
 * Asks the user to turn on location services, with an agree button and a deny button, and closes
 * itself once location is on. Agree opens the system location settings; when the user comes back,
 * onRestart and onResume check the setting and finish the screen if location is now on. Deny
 * reports RESULT_OK and finishes. When opened from the main page, both buttons set static flags on
 * MainActivity, and mOnClick blocks repeat taps until onRestart finds location still off.
 */
package com.ixvero.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import com.ixvero.android.MPView.ViewHelper;
import com.ixvero.android.Models.Service.LocationClient;
import com.ixvero.android.Models.Service.ServiceHost;
import com.ixvero.android.R;
import com.ixvero.android.controller.FirebaseTracking;

public class NotifyOpenGPSAct extends Activity {

    /**
     * Boolean extra keys. MAIN_PAGE decides whether the MainActivity flags are touched, and
     * CHECK_PERMISSION_GPS is stored but not read later.
     */
    public static final String MAIN_PAGE = "MAIN_PAGE";
    public static final String CHECK_PERMISSION_GPS = "CHECK_PERMISSION_GPS";
    private boolean mIsMainPage = false;
    private boolean mIsPermissionGPS = false;
    /**
     * Set by the first tap on either button so that repeat taps are ignored; cleared only in
     * onRestart when no provider is on.
     */
    private boolean mOnClick = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewHelper.activitySelect = this;
        setContentView(R.layout.act_notify_open_gps);
        Intent intent = getIntent();
        mIsMainPage = intent.getExtras().getBoolean(MAIN_PAGE);
        mIsPermissionGPS = intent.getExtras().getBoolean(CHECK_PERMISSION_GPS);

        Button okButton = (Button) findViewById(R.id.act_notify_open_gps_agreeBtn);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnClick) return;
                mOnClick = true;
                if (mIsMainPage) {
                    // MainActivity.refeshGPS is set to true here and set back to false in
                    // onRestart if the user returns without enabling location.
                    MainActivity.refeshGPS = true;
                }
                ServiceHost.handleEventTrackingAnalytics("NotifyOpenGPSActivity", "Agree-Button-Click", "Allow-GPS-Enable");
                FirebaseTracking.INSTANCE.addEvent("gps_allow", null);
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });

        Button cancelButton = (Button) findViewById(R.id.act_notify_open_gps_denyBtn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnClick) return;
                mOnClick = true;
                if (mIsMainPage) {
                    MainActivity.isCountryUnavailable = true;
                }
                ServiceHost.handleEventTrackingAnalytics("NotifyOpenGPSActivity", "No-Button-Click", "Not-Allow-GPS-Enable");
                FirebaseTracking.INSTANCE.addEvent("gps_not_allow", null);
                Intent intent = new Intent();
                // Deny returns RESULT_OK with an empty data intent, so the caller gets no extra
                // data.
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        ServiceHost.handleScreenTrackingAnalytics("Main-GetLocation");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs when the screen first appears, so if location is already on, the
        // client reconnects and the screen closes at once.
        if (LocationClient.isLocationServicesEnabled()) {
            LocationClient.sharedInstance().reconnectGoogleAPIClient();
            finish();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ViewHelper.activitySelect = this;
        // A null or empty providers setting means no location provider is on, so both buttons are
        // enabled again; any other value closes the screen.
        String locationProvider = Settings.System.getString(getContentResolver(),
                Settings.System.LOCATION_PROVIDERS_ALLOWED);
        if (locationProvider == null || locationProvider.isEmpty()) {
            mOnClick = false;
            if (mIsMainPage)
                MainActivity.refeshGPS = false;
        } else {
            finish();
        }
    }

    /**
     * The user must leave through one of the two buttons or by enabling location.
     */
    @Override
    public void onBackPressed() {
        // Back is disabled on this screen.
    }
}
