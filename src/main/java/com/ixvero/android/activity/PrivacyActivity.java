/*
 * Shows the privacy text. On create it records itself in `ViewHelper.activitySelect`, makes the
 * back button finish, asks `NetworkingClient` for the PRIVACY information and renders the returned
 * HTML string in a `WebView`. On failure the server message is shown as a long toast. `onRestart`
 * registers the screen again as the current activity when the user comes back to it.
 */
package com.ixvero.android.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.widget.Toast;

import com.ixvero.android.MPView.NavigationBar;
import com.ixvero.android.MPView.ViewHelper;
import com.ixvero.android.Models.Service.NetworkingClient;
import com.ixvero.android.Models.Service.NetworkingObjectListener;
import com.ixvero.android.R;

public class PrivacyActivity extends AppCompatActivity {
    private WebView mContentWebView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewHelper.activitySelect = this;
        setContentView(R.layout.activity_privacy);
        // Must run before `setContent`, because the success callback writes into
        // `mContentWebView`, which this assigns.
        iniUI();
        setContent();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ViewHelper.activitySelect = this;
    }

    private void iniUI() {
        iniTitle();
        mContentWebView = (WebView) findViewById(R.id.privacy_act_webView);
    }

    private void iniTitle() {
        NavigationBar privacy_navigationBar = (NavigationBar) findViewById(R.id.privacy_act_nv);
        privacy_navigationBar.setListener(new NavigationBar.OnBackButtonClickListener() {
            @Override
            public void onBackButtonClick() {
                finish();
            }
        });
    }

    private void setContent() {
        NetworkingClient.sharedInstance().getInfo(NetworkingClient.InformationType.PRIVACY, new NetworkingObjectListener() {
            @Override
            public void onSuccess(@Nullable Object object) {
                // Assumes the PRIVACY response object is a `String`; any other type throws
                // `ClassCastException` here.
                String content = (String)(object);
                // With a null base URL the `WebView` uses `about:blank`, so relative links in the
                // content have nothing to resolve against.
                mContentWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
            }

            @Override
            public void onError(int errorCode, String message) {
                // `PrivacyActivity.this` is needed because plain `this` inside the listener is the
                // listener, not a `Context`.
                Toast.makeText(PrivacyActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
