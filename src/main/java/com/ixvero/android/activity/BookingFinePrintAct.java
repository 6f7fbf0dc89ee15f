/*
 * Fetches one restaurant by id and shows its fine print as styled text. onCreate builds the views
 * in code inside the layout's info panel, then asks the shared NetworkingClient for the
 * restaurant's details. Both callbacks post to the main looper, where either the fine-print HTML
 * or the error message is written into a text view inside a scroll view and the spinner is hidden.
 * The view fields are set in iniUI and read by the callbacks, so iniUI must run before the request
 * starts. A posted update is dropped if the activity is already finishing.
 */
package com.ixvero.android.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixvero.android.MPView.NavigationBar;
import com.ixvero.android.MPView.ViewHelper;
import com.ixvero.android.MPView.ViewLib.UITagHandler;
import com.ixvero.android.Models.Restaurant.Restaurant;
import com.ixvero.android.Models.Service.NetworkingClient;
import com.ixvero.android.Models.Service.NetworkingObjectListener;
import com.ixvero.android.R;

public class BookingFinePrintAct extends AppCompatActivity {
    private WebView mWebView;
    private ProgressBar mProgressSpiner;
    private ScrollView mScrollView;
    private TextView mAboutUsTxt;
    /**
     * Intent extra key for the int restaurant id; getInt yields 0 when the key is absent, and that
     * 0 is still sent as the id.
     */
    public static final String RESTAURANT_ID ="RESTAURANT_ID";
    public static final String COUNTRY_CODE ="COUNTRY_CODE";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stores this activity in ViewHelper's static field; onRestart repeats it so the field
        // points here again after this screen is restarted.
        ViewHelper.activitySelect=this;
        setContentView(R.layout.act_booking_fine_print);
        // Must precede the request, since the callbacks touch the fields built here.
        iniUI();
        Intent intent = getIntent();
        int _restaurantId = intent.getExtras().getInt(RESTAURANT_ID);
        intent.getExtras().getString(COUNTRY_CODE);
        getDetailForRestaurant(_restaurantId);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ViewHelper.activitySelect=this;
    }

    /**
     * Adds three children to the FrameLayout panel in this order: a hidden WebView, a spinner
     * centered at the dp50 size, then a full-size ScrollView holding a vertical LinearLayout with
     * the text view. In a FrameLayout, children added later draw above earlier ones.
     */
    private void iniUI(){
        FrameLayout panel = (FrameLayout) findViewById(R.id.booking_fine_print_infoPanel);
        mWebView = new WebView(this);
        FrameLayout.LayoutParams webParm = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(webParm);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setVisibility(View.INVISIBLE);
        panel.addView(mWebView);
        mProgressSpiner = new ProgressBar(this,null, android.R.attr.progressBarStyleSmall);
        int size = (int) getResources().getDimension(R.dimen.dp50);
        FrameLayout.LayoutParams progressParm = new FrameLayout.LayoutParams(size, size);
        progressParm.gravity = Gravity.CENTER;
        mProgressSpiner.setLayoutParams(progressParm);
        panel.addView(mProgressSpiner);
        NavigationBar nv = (NavigationBar) findViewById(R.id.booking_fine_print_nv);
        nv.setListener(new NavigationBar.OnBackButtonClickListener() {
            @Override
            public void onBackButtonClick() {
                finish();
            }
        });

        mScrollView = new ScrollView(this);
        FrameLayout.LayoutParams scrollParm = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mScrollView.setLayoutParams(scrollParm);
        mScrollView.setVerticalScrollBarEnabled(false);
        panel.addView(mScrollView);

        LinearLayout menu = new LinearLayout(this);
        FrameLayout.LayoutParams menuParm = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        menu.setLayoutParams(menuParm);
        menu.setOrientation(LinearLayout.VERTICAL);
        mScrollView.addView(menu);

        mAboutUsTxt = new TextView(this,null);
        // Loads the font from the app's assets each time the screen is built; the path must exist
        // in assets or createFromAsset throws.
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        mAboutUsTxt.setTypeface(font);
        FrameLayout.LayoutParams txtParm = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mAboutUsTxt.setLayoutParams(txtParm);
        // getDimension already converts the sp resource to pixels, so the size is applied as
        // COMPLEX_UNIT_PX to avoid scaling it twice.
        mAboutUsTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) getResources().getDimension(R.dimen.text_size_16sp));
        mAboutUsTxt.setTextColor(ContextCompat.getColor(this, R.color.slateGrey));
        mAboutUsTxt.setPadding((int) getResources().getDimension(R.dimen.dp16),(int) getResources().getDimension(R.dimen.dp10),(int) getResources().getDimension(R.dimen.dp16),0);
        menu.addView(mAboutUsTxt);
    }

    /**
     * Runs from the network success callback, which may arrive off the main thread, so all view
     * changes are posted to the main looper.
     */
    public void getRestaurantDetails(final Restaurant restaurant){
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(isFinishing()) return;
                // If the restaurant or its fine print is null, nothing changes and the spinner
                // stays visible.
                if(restaurant != null && restaurant.getFinePrint()!=null){
                    String url =restaurant.getFinePrint();
                    mWebView.setVisibility(View.INVISIBLE);
                    mProgressSpiner.setVisibility(View.GONE);
                    // Despite the variable name, the fine print is parsed as HTML markup; with no
                    // image getter, img tags get no drawable, and UITagHandler receives tags that
                    // Html does not handle itself.
                    mAboutUsTxt.setText(Html.fromHtml(url, null, new UITagHandler()));
                    mScrollView.setVisibility(View.VISIBLE);
                }
            }
        });
    }
    /**
     * Success passes the result on to getRestaurantDetails; onError hides the spinner and shows
     * the error message.
     */
    private void getDetailForRestaurant(int id){
        NetworkingClient.sharedInstance().getDetailsForRestaurant(id, new NetworkingObjectListener<Restaurant>() {
            @Override
            public void onSuccess(@Nullable Restaurant restaurant) {
                getRestaurantDetails(restaurant);
            }

            @Override
            public void onError(int i, final String s) {
                // Also posts to the main looper; the numeric code is ignored and only the message
                // text is shown in place of the fine print.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if(isFinishing()) return;
                        mProgressSpiner.setVisibility(View.GONE);
                        mAboutUsTxt.setText(s);
                        mScrollView.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }
}
