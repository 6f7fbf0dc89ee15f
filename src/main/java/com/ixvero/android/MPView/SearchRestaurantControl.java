/*
 * Wraps a ListRestaurantSearch inflated from the search_restaurant_control layout and passes its
 * selections on to the caller. Callers push results in through setData. The inner list reports a
 * click through its own Runnable, and this control copies the chosen restaurant ID and search item
 * before running its public onItemClickListener, so getRestaurantID and getCountryCode answer from
 * the latest click.
 */
package com.ixvero.android.MPView;

import android.content.Context;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.ixvero.android.Models.SearchItem;
import com.ixvero.android.R;

import java.util.ArrayList;

public class SearchRestaurantControl extends FrameLayout {

    //region private stuff
    private Context mContext;
    /**
     * Every constructor sets this once in iniUI, and both setData and the click relay rely on it
     * being found in the inflated layout.
     */
    private ListRestaurantSearch mListRestaurantSearch;

    private View mRootView;
    private ArrayList<SearchItem> mListData;
    private String mSearchText;
    /**
     * Stays 0 until the first item click copies the inner list's selection.
     */
    private int restaurantIDSelected;

    private SearchItem mSearchItemSelected  = null;
    //endregion

    //region public stuff

    public Runnable onItemClickListener;

    public int getRestaurantID(){
        return  this.restaurantIDSelected;
    }
    /**
     * Reads the item stored by the last click. Before any click mSearchItemSelected is still null,
     * so call this only after onItemClickListener has fired.
     */
    public String getCountryCode(){
        return mSearchItemSelected .countryCode;
    }

    /**
     * Keeps the list and the query and hands both to the inner list for display. The selected ID
     * and item keep their previous values.
     */
    public void setData(ArrayList<SearchItem> listSearchItems, String searchText){
        mListData = listSearchItems;
        mSearchText = searchText;

        mListRestaurantSearch.setRestaurants(mListData,mSearchText);
    }
    //endregion

    //region override java constructor
    public SearchRestaurantControl(@NonNull Context context) {
        super(context);
        iniUI(context);
    }

    public SearchRestaurantControl(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        iniUI(context);
    }

    public SearchRestaurantControl(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        iniUI(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SearchRestaurantControl(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        iniUI(context);
    }
    //endregion

    //region private function
    private void iniUI(Context context){
        this.mContext = context;

        mRootView = inflate(mContext,R.layout.search_restaurant_control, this);
        mListRestaurantSearch = (ListRestaurantSearch)mRootView.findViewById(R.id.search_rest_control_list_restaurant);
        // Replacing the inner list's listener routes each click through here, so both fields are
        // updated before the outer listener runs and can read them.
        mListRestaurantSearch.onItemClickListener = new Runnable() {
            @Override
            public void run() {
                restaurantIDSelected = mListRestaurantSearch.getRestaurantIDSelected();
                mSearchItemSelected  = mListRestaurantSearch.getSearchItemSelected();
                if (onItemClickListener != null) onItemClickListener.run();
            }
        };
    }
    //endregion
}
