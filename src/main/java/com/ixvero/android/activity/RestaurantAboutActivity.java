/*
 * Shows a restaurant's name in the navigation bar and its about-us HTML as formatted text, both
 * read from intent extras under the two public keys. The back button closes the screen.
 */
package com.ixvero.android.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.widget.TextView;

import com.ixvero.android.MPView.NavigationBar;
import com.ixvero.android.MPView.ViewHelper;
import com.ixvero.android.R;

public class RestaurantAboutActivity extends FragmentActivity {
    public final static String RESTAURANT_NAME = "RESTAURANT_NAME";
    public final static String RESTAURANT_ABOUT_US = "RESTAURANT_ABOUT_US";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this screen as the current activity in the shared `ViewHelper` field, as every
        // screen here does on create and restart.
        ViewHelper.activitySelect = this;
        setContentView(R.layout.activity_intro);

        Typeface robotoLightFont = Typeface.createFromAsset(this.getAssets(), "fonts/Roboto-Regular.ttf");
        NavigationBar navigationBar = (NavigationBar) findViewById(R.id.activity_about_content_nv);
        navigationBar.setListener(new NavigationBar.OnBackButtonClickListener() {
            @Override
            public void onBackButtonClick() {
                finish();
            }
        });
        TextView contentTxt = (TextView) findViewById(R.id.activity_about_content_tv);
        contentTxt.setTypeface(robotoLightFont);

        // `getExtras` returns null for an intent without extras, and the next line then throws, so
        // callers must always supply these keys.
        Bundle bundle = getIntent().getExtras();
        navigationBar.setText(bundle.getString(RESTAURANT_NAME));
        // `Html.fromHtml` turns the HTML markup into styled text, so tags show as formatting
        // rather than literally.
        contentTxt.setText(Html.fromHtml(bundle.getString(RESTAURANT_ABOUT_US)));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ViewHelper.activitySelect = this;
    }
}
