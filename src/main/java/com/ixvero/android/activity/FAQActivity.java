/*
 * Shows the FAQ page. On create it registers itself in ViewHelper.activitySelect, logs a faq_show
 * event and wires the navigation bar's back button to finish. It then asks NetworkingClient for
 * the FAQ HTML, which it loads into a WebView or reports in a toast on error.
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
import com.ixvero.android.controller.FirebaseTracking;

public class FAQActivity extends AppCompatActivity {
    private WebView mContentWebView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewHelper.activitySelect = this;
        setContentView(R.layout.activity_faq);
        FirebaseTracking.INSTANCE.addEvent("faq_show", null);

        iniUI();
        setContent();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Registers this screen again in the shared ViewHelper.activitySelect when it restarts
        // after being stopped, since onCreate does not run then.
        ViewHelper.activitySelect = this;
    }

    private void iniUI() {
        iniTitle();
        mContentWebView = (WebView) findViewById(R.id.faq_act_webView);
    }

    private void iniTitle() {
        NavigationBar navigationBar = (NavigationBar) findViewById(R.id.faq_act_nv);
        navigationBar.setListener(new NavigationBar.OnBackButtonClickListener() {
            @Override
            public void onBackButtonClick() {
                finish();
            }
        });
    }

    private void setContent() {
        NetworkingClient.sharedInstance().getInfo(NetworkingClient.InformationType.FAQ, new NetworkingObjectListener() {
            @Override
            public void onSuccess(@Nullable Object object) {
                // The result is cast to String and loaded as HTML with no base URL, so relative
                // links and resources in it have nothing to resolve against.
                mContentWebView.loadDataWithBaseURL(null, (String) object, "text/html", "utf-8", null);
            }

            @Override
            public void onError(int errorCode, String message) {
                Toast.makeText(FAQActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
