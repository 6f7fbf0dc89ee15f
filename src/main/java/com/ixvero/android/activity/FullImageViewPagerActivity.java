/*
 * Shows the images of one section of a restaurant in a swipeable full-screen pager. onCreate
 * builds the pager over an empty URL list, then asks NetworkingClient for the restaurant's
 * details. When they arrive, getImageUrls picks the section's URLs, the adapter is told of the
 * change and the pager jumps to the page whose URL equals URL_SELECT. The navigation bar shows a
 * "current/total" counter and hides itself through a delayed Runnable, which showTopBar re-arms on
 * a shared Handler. Subclasses change the page type and the URL source by overriding getPageType
 * and getImageUrls.
 */
package com.ixvero.android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.ixvero.android.MPView.FullImageItem;
import com.ixvero.android.MPView.NavigationBar;
import com.ixvero.android.MPView.ViewHelper;
import com.ixvero.android.Models.Banner;
import com.ixvero.android.Models.Gallery;
import com.ixvero.android.Models.MenuImage;
import com.ixvero.android.Models.Restaurant.Restaurant;
import com.ixvero.android.Models.Service.NetworkingClient;
import com.ixvero.android.Models.Service.NetworkingObjectListener;
import com.ixvero.android.R;

import java.util.ArrayList;

/**
 * Full-screen pager over one section of a restaurant's gallery, the one named by MENU, opened at
 * URL_SELECT. A tap on a page shows the top bar for a few seconds.
 */
public class FullImageViewPagerActivity extends FragmentActivity {
    /**
     * Intent extra key for the restaurant id; a missing extra gives 0, which is still passed to
     * getRestaurantDetails.
     */
    public static final String RESTAURANT_ID = "RESTAURANT_ID";
    public static final String MENU = "MENU";
    /**
     * Extra holding the URL of the image to open on, matched by equality against the URLs
     * getImageUrls builds.
     */
    public static final String URL_SELECT = "URL_SELECT";
    /**
     * Milliseconds the top bar stays up, so the bar hides three seconds after the last showTopBar
     * call.
     */
    private static final int TOP_BAR_TIME = 3000;

    /**
     * Points at the live instance for other classes to reach; onDestroy clears it only if no newer
     * instance has replaced it.
     */
    public static FullImageViewPagerActivity ins;

    private NavigationBar mNavigationBar;
    private ViewPager mViewPager;
    /**
     * Starts empty, so the adapter has zero pages until the details load; onSuccess replaces the
     * list rather than filling it.
     */
    private ArrayList<String> mUrls = new ArrayList<>();
    /**
     * Created with the activity on the main thread, so mHideTopBar runs on the UI thread.
     */
    private Handler mHandler = new Handler();
    private Runnable mHideTopBar = new Runnable() {
        @Override
        public void run() {
            mNavigationBar.setVisibility(View.GONE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ViewHelper.activitySelect tracks the foreground activity; it is set here and again in
        // onRestart when the user returns.
        ViewHelper.activitySelect = this;
        ins = this;
        setContentView(R.layout.activity_full_image_pager);
        iniUI();
        // The request starts after iniUI, so mViewPager and its adapter exist when the callback
        // fires.
        getRestaurantDetails(getIntent().getLongExtra(RESTAURANT_ID, 0));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ViewHelper.activitySelect = this;
    }

    @Override
    protected void onDestroy() {
        // Drops a pending hide so it does not run against the views of a destroyed activity.
        mHandler.removeCallbacks(mHideTopBar);
        if (ins == this) ins = null;
        // Frees Glide's memory cache of full-size images once the viewer closes.
        Glide.get(this).clearMemory();
        super.onDestroy();
    }

    private void iniUI() {
        mNavigationBar = (NavigationBar) findViewById(R.id.full_image_act_nv);
        mNavigationBar.setListener(new NavigationBar.OnBackButtonClickListener() {
            @Override
            public void onBackButtonClick() {
                finish();
            }
        });
        mViewPager = (ViewPager) findViewById(R.id.full_image_act_pager);
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Reads mUrls at each call, so swapping the list and calling notifyDataSetChanged
                // changes the page count.
                return mUrls.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // Each page object is the FullImageItem view itself, as instantiateItem returns
                // it.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // Each page is sized to the full app width and height and given the page type,
                // which decides how the page handles taps.
                FullImageItem item = new FullImageItem(FullImageViewPagerActivity.this, ViewHelper.getAppWidth(), ViewHelper.getAppHeight(), getPageType());
                item.setData(mUrls.get(position));
                container.addView(item);
                return item;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                ((FullImageItem) object).clearGlide();
                // clearGlide runs before the view leaves the container, so the page's image load
                // is released along with it.
                container.removeView((View) object);
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the counter in step with swipes; the first value is set after loading, in
                // onSuccess.
                showPageNumber();
            }
        });
        // The bar starts visible and hides after TOP_BAR_TIME unless showTopBar is called again.
        showTopBar();
    }

    public void showTopBar() {
        mNavigationBar.setVisibility(View.VISIBLE);
        // Removing the pending hide before posting restarts the timer, so repeated taps keep the
        // bar up for a full 3000 ms after the last one.
        mHandler.removeCallbacks(mHideTopBar);
        mHandler.postDelayed(mHideTopBar, TOP_BAR_TIME);
    }

    private void showPageNumber() {
        // Shows a one-based position; for example, the third of eight images reads "3/8".
        mNavigationBar.setText((mViewPager.getCurrentItem() + 1) + "/" + mUrls.size());
    }

    /**
     * 1 for gallery pages; FullImageItem tells the two viewers apart by it.
     */
    protected int getPageType() {
        return 1;
    }

    /**
     * The images of the section that the gallery grid titled MENU, in the grid's order and with
     * the same URLs, so URL_SELECT is found among them.
     */
    protected ArrayList<String> getImageUrls(@NonNull Restaurant restaurant) {
        // MENU is compared with localized string resources, so the caller must pass the same
        // resource text the grid used.
        String menu = getIntent().getStringExtra(MENU);
        ArrayList<String> urls = new ArrayList<>();
        // Each branch needs both a matching title and a non-null list; an unknown title or a null
        // list gives an empty list and no pages.
        if (getString(R.string.activity_full_image_overview_60).equals(menu) && restaurant.listRestaurant_Banner != null) {
            for (Banner banner : restaurant.listRestaurant_Banner)
                urls.add(banner.mImageFullUrl);
        } else if (getString(R.string.activity_full_image_food_61).equals(menu) && restaurant.listRestaurant_Gallery != null) {
            // Food gallery pages use thumbnailURL, while banners and menu images use their
            // full-size URL fields.
            for (Gallery gallery : restaurant.listRestaurant_Gallery)
                urls.add(gallery.thumbnailURL);
        } else if (getString(R.string.activity_full_image_pager_menu_44).equals(menu) && restaurant.listRestaurant_MenuImage != null) {
            for (MenuImage menuImage : restaurant.listRestaurant_MenuImage)
                urls.add(menuImage.imageFullUrl);
        }
        return urls;
    }

    private void getRestaurantDetails(long restaurantId) {
        NetworkingClient.sharedInstance().getDetailsForRestaurant(restaurantId, new NetworkingObjectListener<Restaurant>() {
            @Override
            public void onSuccess(@Nullable Restaurant restaurant) {
                // Ignores a reply that comes after the user has left, and a null restaurant.
                if (isFinishing() || restaurant == null) return;
                mUrls = getImageUrls(restaurant);
                mViewPager.getAdapter().notifyDataSetChanged();
                // indexOf gives -1 when URL_SELECT is missing or not found, and Math.max turns
                // that into the first page; false skips the scroll animation.
                int selected = mUrls.indexOf(getIntent().getStringExtra(URL_SELECT));
                mViewPager.setCurrentItem(Math.max(selected, 0), false);
                // Sets the counter once the total is known, whichever page was opened.
                showPageNumber();
            }

            @Override
            public void onError(int code, String message) {
            }
        });
    }
}
