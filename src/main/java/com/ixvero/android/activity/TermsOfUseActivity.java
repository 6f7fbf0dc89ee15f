/*
 * Displays the terms of use. On create and restart it records itself as the current activity in
 * `ViewHelper`, and the back button finishes it. It requests the TNC information from
 * `NetworkingClient` and loads the returned HTML string into a `WebView`, or toasts the error
 * message when the request fails.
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

public class TermsOfUseActivity extends AppCompatActivity {
    private WebView mContentWebView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewHelper.activitySelect = this;
        setContentView(R.layout.activity_terms);
        // `iniUI` must come before `setContent`, because the success callback needs
        // `mContentWebView` to be assigned.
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
        mContentWebView = (WebView) findViewById(R.id.terms_act_webView);
    }

    private void iniTitle() {
        NavigationBar policy_navigationBar = (NavigationBar) findViewById(R.id.terms_act_nv);
        policy_navigationBar.setListener(new NavigationBar.OnBackButtonClickListener() {
            @Override
            public void onBackButtonClick() {
                finish();
            }
        });
    }

    private void setContent() {
        NetworkingClient.sharedInstance().getInfo(NetworkingClient.InformationType.TNC, new NetworkingObjectListener() {
            @Override
            public void onSuccess(@Nullable Object object) {
                // Assumes the TNC response object is a `String`; any other type throws
                // `ClassCastException` here.
                String content = (String)(object);
                // With a null base URL the page loads as `about:blank`, and the explicit utf-8
                // encoding keeps non-ASCII text intact.
                mContentWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
            }

            @Override
            public void onError(int errorCode, String message) {
                // `TermsOfUseActivity.this` is needed for the `Context`, since plain `this` here
                // refers to the anonymous listener.
                Toast.makeText(TermsOfUseActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
