/*
 * Shows a web page whose URL arrives in the launching intent, inside a WebView built in code and
 * added to a panel from the layout. The WebView starts invisible with a small centered spinner on
 * top of it. When the page finishes loading, the spinner is hidden and the WebView is shown and
 * scrolled to the top. The navigation bar's back button closes the activity.
 */
package com.ixvero.android.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.ixvero.android.MPView.NavigationBar;
import com.ixvero.android.MPView.ViewHelper;
import com.ixvero.android.R;

public class WebsiteActivity extends FragmentActivity {
    /**
     * Intent extra key for the URL. The launching intent must carry extras, because onCreate calls
     * getExtras() without a null check.
     */
    public static final String RESTAURANT_WEBSITE = "RESTAURANT_WEBSITE";
    private WebView mWebView;
    private boolean mIsShowWebView;
    private ProgressBar mProgressSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stores this activity in the shared ViewHelper field, and onRestart stores it there
        // again.
        ViewHelper.activitySelect = this;
        setContentView(R.layout.activity_website);
        // Must run before loadUrl, because iniUI is what creates mWebView.
        iniUI();
        String restaurantWebsite = getIntent().getExtras().getString(RESTAURANT_WEBSITE);
        mWebView.loadUrl(restaurantWebsite);
        mWebView.setWebViewClient(new CustomWebViewClient());
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ViewHelper.activitySelect = this;
    }

    private void iniUI() {
        FrameLayout mainPanel = (FrameLayout) this.findViewById(R.id.website_act_infoPanel);
        mWebView = new WebView(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Pushes the page down by the dp16 dimension so it does not sit flush with the panel's top
        // edge.
        layoutParams.topMargin = (int) getResources().getDimension(R.dimen.dp16);
        mWebView.setLayoutParams(layoutParams);
        mWebView.setWebViewClient(new WebViewClient());
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // INVISIBLE rather than GONE, so the WebView keeps its layout space while the spinner
        // shows.
        mWebView.setVisibility(View.INVISIBLE);
        mainPanel.addView(mWebView);

        mProgressSpinner = new ProgressBar(this, null, android.R.attr.progressBarStyleSmall);
        int pWidth = (int) getResources().getDimension(R.dimen.dp50);
        int pHeight = (int) getResources().getDimension(R.dimen.dp50);
        FrameLayout.LayoutParams pLayoutParams = new FrameLayout.LayoutParams(pWidth, pHeight);
        // Centres the spinner in both directions over the hidden WebView.
        pLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        mProgressSpinner.setLayoutParams(pLayoutParams);
        mainPanel.addView(mProgressSpinner);

        NavigationBar navigationBar = (NavigationBar) this.findViewById(R.id.website_act_nv);
        navigationBar.setListener(new NavigationBar.OnBackButtonClickListener() {
            @Override
            public void onBackButtonClick() {
                finish();
            }
        });
    }

    private class CustomWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (mIsShowWebView) {
                view.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            mIsShowWebView = false;
            // The spinner is hidden only after the load completes, so it covers the whole load.
            mProgressSpinner.setVisibility(View.GONE);
            view.setVisibility(View.VISIBLE);
            super.onPageFinished(view, url);
            // Resets the scroll position so each finished page is shown from its top.
            mWebView.scrollTo(0, 0);
        }
    }
}
