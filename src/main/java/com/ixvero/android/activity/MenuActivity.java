/*
 * Builds a restaurant's menu as a scrolling list created in code rather than from layout rows.
 * onCreate reads the row heights, looks up the views in iniUI, then takes the serialized
 * Restaurant from the intent, sets its name as the title and calls addListMenu. addListMenu walks
 * main categories, then food categories, then items, appending a title row from iniTitleDiv for
 * each food category and a row from iniMenuItemDiv for each item to mInfoPanel in that order. Each
 * row's container overrides onDraw to draw a thin pale-grey line along its bottom edge.
 */
package com.ixvero.android.activity;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixvero.android.MPView.NavigationBar;
import com.ixvero.android.MPView.ViewHelper;
import com.ixvero.android.Models.Restaurant.Restaurant;
import com.ixvero.android.Models.Restaurant.RestaurantMenu;
import com.ixvero.android.Models.Service.ServiceHost;
import com.ixvero.android.R;

import java.util.ArrayList;

public class MenuActivity extends FragmentActivity {
    /**
     * Intent extra keys: RESTAURANT holds a Serializable Restaurant, RESTAURANT_ID a long and
     * COUNTRY_CODE a string. RESTAURANT_NAME is not read in this class.
     */
    public static final String RESTAURANT = "RESTAURANT";
    public static final String RESTAURANT_ID = "RESTAURANT_ID";
    public static final String RESTAURANT_NAME = "RESTAURANT_NAME";
    public static final String COUNTRY_CODE = "COUNTRY_CODE";
    private Restaurant mRestaurant;
    /**
     * mTitleH and mItemH are fixed pixel heights for title rows and item rows. mRestId is used
     * only for the analytics screen name.
     */
    private int mTitleH, mItemH, mRestId;
    /**
     * Vertical container inside the scroll view; every row is appended here.
     */
    private LinearLayout mInfoPanel;
    private NavigationBar mNavigationBar;
    private String mCountryCode = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewHelper.activitySelect = this;
        setContentView(R.layout.activity_menu);

        // Both heights must be read before addListMenu, because every row takes its height from
        // them.
        mTitleH = (int) getResources().getDimension(R.dimen.dp40);
        mItemH = (int) getResources().getDimension(R.dimen.dp75);

        // iniUI must come before the intent is read, because the title text goes on mNavigationBar
        // and the rows go into mInfoPanel, both of which it looks up.
        iniUI();

        Intent intent = getIntent();
        // The id is sent as a long and cast to int, so values outside the int range wrap; a
        // missing id reads as 0.
        mRestId = (int) intent.getExtras().getLong(RESTAURANT_ID);
        mCountryCode = intent.getExtras().getString(COUNTRY_CODE);
        // The intent must carry a non-null Restaurant, since its name and menu are used at once.
        mRestaurant = (Restaurant) intent.getSerializableExtra(RESTAURANT);
        mNavigationBar.setText(mRestaurant.getName());
        addListMenu();

        // For example, id 12 gives the screen name "Restaurant-Menu-12".
        ServiceHost.handleScreenTrackingAnalytics("Restaurant-Menu-" + mRestId);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ViewHelper.activitySelect = this;
    }

    private void iniUI() {
        mNavigationBar = (NavigationBar) findViewById(R.id.menu_act_nv);
        mNavigationBar.setListener(new NavigationBar.OnBackButtonClickListener() {
            @Override
            public void onBackButtonClick() {
                finish();
            }
        });

        ScrollView scrollView = (ScrollView) findViewById(R.id.menu_scroll_view);
        scrollView.setVerticalScrollBarEnabled(false);
        mInfoPanel = (LinearLayout) findViewById(R.id.menu_act_infoPanel);
    }

    private void iniTitleDiv(String categoryName, String typeMenu) {
        // Title row, transparent and mTitleH tall. The category name sits bottom-left, and the
        // menu type sits in a right-aligned column that is 80dp wide by its resource. The name's
        // 90dp right margin keeps it clear of that column.
        FrameLayout frameLayout = new FrameLayout(MenuActivity.this) {
            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);

                int w = getWidth();
                int h = getHeight();

                Paint paint = new Paint();
                paint.setStrokeWidth((int) getResources().getDimension(R.dimen.dp1));
                paint.setAntiAlias(true);
                paint.setColor(ContextCompat.getColor(MenuActivity.this, R.color.paleGrey));
                paint.setStyle(Paint.Style.STROKE);

                Path path = new Path();
                // The divider runs across the full width at y equal to the view height.
                path.moveTo(w, h);
                path.lineTo(0, h);

                canvas.drawPath(path, paint);
            }
        };
        FrameLayout.LayoutParams frameParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mTitleH);
        frameLayout.setLayoutParams(frameParam);
        frameLayout.setBackgroundColor(Color.TRANSPARENT);
        mInfoPanel.addView(frameLayout);

        TextView category = new TextView(MenuActivity.this, null);
        // The typeface is loaded from the assets folder on every call, so the font file must be in
        // assets.
        Typeface medium = Typeface.createFromAsset(MenuActivity.this.getAssets(), "fonts/Roboto-Medium.ttf");
        category.setTypeface(medium);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.rightMargin = (int) getResources().getDimension(R.dimen.dp90);
        category.setLayoutParams(params);
        category.setText(categoryName);
        category.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_14sp));
        category.setTextColor(ContextCompat.getColor(this, R.color.lightRed));
        category.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        category.setPadding((int) getResources().getDimension(R.dimen.dp12), 0, 0, (int) getResources().getDimension(R.dimen.dp5));
        category.setSingleLine();
        frameLayout.addView(category);

        TextView menuType = new TextView(MenuActivity.this, null);
        Typeface light = Typeface.createFromAsset(MenuActivity.this.getAssets(), "fonts/Roboto-Light.ttf");
        menuType.setTypeface(light);
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams((int) getResources().getDimension(R.dimen.dp80), FrameLayout.LayoutParams.MATCH_PARENT);
        params2.gravity = Gravity.RIGHT;
        menuType.setLayoutParams(params2);
        menuType.setText(typeMenu);
        menuType.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_12sp));
        menuType.setTextColor(ContextCompat.getColor(this, R.color.darkBlueGrey));
        menuType.setGravity(Gravity.BOTTOM | Gravity.RIGHT);

        menuType.setPadding(0, 0, (int) getResources().getDimension(R.dimen.dp12), (int) getResources().getDimension(R.dimen.dp5));
        menuType.setSingleLine();
        frameLayout.addView(menuType);
    }

    private void iniMenuItemDiv(String itemName, String itemPrice, String itemDescription) {
        // Item row: a white vertical layout mItemH tall with a divider inset 8dp from each side.
        // Its top frame holds the name on the left and the price on the right, and the description
        // goes below.
        LinearLayout productLayout = new LinearLayout(MenuActivity.this) {
            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);

                int w = getWidth();
                int h = getHeight();

                Paint paint = new Paint();
                paint.setStrokeWidth((int) getResources().getDimension(R.dimen.dp1));
                paint.setAntiAlias(true);
                paint.setColor(ContextCompat.getColor(MenuActivity.this, R.color.paleGrey));
                paint.setStyle(Paint.Style.STROKE);

                int margin8dp = (int) getResources().getDimension(R.dimen.dp8);

                Path path = new Path();
                path.moveTo(w - margin8dp, h);
                path.lineTo(margin8dp, h);

                canvas.drawPath(path, paint);
            }
        };
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemH);
        productLayout.setLayoutParams(layoutParams);
        productLayout.setGravity(Gravity.CENTER);
        productLayout.setOrientation(LinearLayout.VERTICAL);
        productLayout.setBackgroundColor(Color.WHITE);
        mInfoPanel.addView(productLayout);

        FrameLayout menuItemDiv = new FrameLayout(MenuActivity.this);
        menuItemDiv.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        productLayout.addView(menuItemDiv);

        int devWidth = ViewHelper.getAppWidth();
        int margin12dp = (int) getResources().getDimension(R.dimen.dp12);
        int margin100dp = (int) getResources().getDimension(R.dimen.dp100);
        // The name column is the app width minus 24dp, minus the 100dp price column. For example,
        // a 1080 px app where dp24 is 72 px and dp100 is 300 px gives 1008 − 300 = 708 px.
        int paddingItem = devWidth - (int) getResources().getDimension(R.dimen.dp24);
        int nameWidth = paddingItem - margin100dp;

        // A price that is the literal text "null" is shown as "-". itemPrice itself must not be
        // null, or equals throws.
        if (itemPrice.equals("null")) {
            itemPrice = "-";
        }

        TextView menuName = new TextView(MenuActivity.this, null);
        Typeface medium = Typeface.createFromAsset(MenuActivity.this.getAssets(), "fonts/Roboto-Medium.ttf");
        menuName.setTypeface(medium);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(nameWidth, FrameLayout.LayoutParams.MATCH_PARENT);
        menuName.setLayoutParams(params);
        menuName.setText(itemName);
        menuName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_14sp));
        menuName.setTextColor(ContextCompat.getColor(this, R.color.darkBlueGrey));
        menuName.setPadding(margin12dp, 0, (int) getResources().getDimension(R.dimen.dp5), 0);
        // The name may wrap to a second line and is cut with an ellipsis after two lines.
        menuName.setSingleLine(false);
        menuName.setMaxLines(2);
        menuName.setEllipsize(TextUtils.TruncateAt.END);
        menuItemDiv.addView(menuName);

        TextView menuPrice = new TextView(MenuActivity.this, null);
        medium = Typeface.createFromAsset(MenuActivity.this.getAssets(), "fonts/Roboto-Medium.ttf");
        menuPrice.setTypeface(medium);
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(margin100dp, FrameLayout.LayoutParams.MATCH_PARENT);
        params2.gravity = Gravity.RIGHT;
        menuPrice.setLayoutParams(params2);
        menuPrice.setText(itemPrice);
        menuPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_14sp));
        menuPrice.setTextColor(ContextCompat.getColor(this, R.color.darkBlueGrey));
        menuPrice.setGravity(Gravity.RIGHT);

        menuPrice.setPadding(0, 0, (int) getResources().getDimension(R.dimen.dp12), 0);
        menuPrice.setSingleLine();
        // The price stays on one line in the 100dp column and is ellipsized when it is too long.
        menuPrice.setMaxLines(1);
        menuPrice.setEllipsize(TextUtils.TruncateAt.END);
        menuItemDiv.addView(menuPrice);

        TextView menuDes = new TextView(MenuActivity.this, null);
        Typeface light = Typeface.createFromAsset(MenuActivity.this.getAssets(), "fonts/Roboto-Light.ttf");
        menuDes.setTypeface(light);
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The description is indented 22dp on both sides and shows at most two lines before the
        // ellipsis.
        params3.rightMargin = params3.leftMargin = (int) getResources().getDimension(R.dimen.dp22);
        params3.topMargin = (int) getResources().getDimension(R.dimen.dp5);
        menuDes.setLayoutParams(params3);
        menuDes.setText(itemDescription);
        menuDes.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_12sp));
        menuDes.setTextColor(ContextCompat.getColor(this, R.color.slateGrey));
        menuDes.setGravity(Gravity.LEFT);

        menuDes.setSingleLine(false);
        menuDes.setMaxLines(2);
        menuDes.setEllipsize(TextUtils.TruncateAt.END);
        productLayout.addView(menuDes);

    }

    private void addListMenu() {
        // The menu, its main-category list and each nested list must be non-null. A food category
        // with no items still gets its title row, and an empty main category adds nothing.
        RestaurantMenu restaurantMenu = mRestaurant.restaurantMenu;
        ArrayList<RestaurantMenu.MainCategory> listmainCategories = restaurantMenu.getMainCategories();
        for (RestaurantMenu.MainCategory mainCategory : listmainCategories) {
            String mainCatename = mainCategory.getName();
            ArrayList<RestaurantMenu.FoodCategory> listFoodCategory = mainCategory.getFoodCategories();
            for (RestaurantMenu.FoodCategory foodCategory : listFoodCategory) {
                String foodName = foodCategory.getName();
                // Each title shows the food category name on the left and its main category name
                // on the right.
                iniTitleDiv(foodName, mainCatename);
                ArrayList<RestaurantMenu.MenuItem> listMenuItems = foodCategory.getMenuItems();
                for (RestaurantMenu.MenuItem menuItems : listMenuItems) {
                    String menuName = menuItems.getName();
                    String menuPrice = menuItems.getPrice();
                    String menuDes = menuItems.getDescription();
                    iniMenuItemDiv(menuName, menuPrice, menuDes);
                }
            }
        }
    }
}
