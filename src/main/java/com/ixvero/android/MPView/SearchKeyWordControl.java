/*
 * Wraps a ListResultSearchKeyWord in a FrameLayout, flattening a SearchKeyWord reply into one list
 * for it and passing its click and history-tap events outward. Every constructor inflates the
 * layout through iniUI. On an item click the selected id and item are copied before
 * onItemClickListener runs, so getRestaurantID and getCountryCode called from that runnable
 * describe the clicked entry.
 */
package com.ixvero.android.MPView;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.ixvero.android.Models.SearchItem;
import com.ixvero.android.Models.SearchKeyWord;
import com.ixvero.android.R;

import java.util.ArrayList;

public class SearchKeyWordControl extends FrameLayout {
    public ListResultSearchKeyWord mListResultSearchKeyWord;
    private int mRestIDSelected;
    private View mParentView;
    public Runnable onItemClickListener;
    private String mSearchText;
    /**
     * Stays null until the first item click.
     */
    private SearchItem mSearchItemSelected = null;

    public ListResultSearchKeyWord.OnSearchHistoryListener onSearchHistoryListener;

    public SearchKeyWordControl(Context context) {
        super(context);
        iniUI(context);
    }

    public SearchKeyWordControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniUI(context);
    }

    public SearchKeyWordControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        iniUI(context);
    }

    @TargetApi(21)
    public SearchKeyWordControl(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        iniUI(context);
    }

    public void showRecentSearches(Boolean value) {
        mListResultSearchKeyWord.showRecentSearches(value);
    }

    /**
     * Passes the list through unchanged, with an explicit choice of whether recent searches are
     * shown.
     */
    public void setData(ArrayList<SearchItem> items, String text, Boolean isShowRecentSearch) {
        mSearchText = text;
        mListResultSearchKeyWord.setData(items, mSearchText, isShowRecentSearch);
    }

    public void setData(SearchKeyWord arr, String searchText) {
        mSearchText = searchText;
        ArrayList<SearchItem> items = new ArrayList<>();
        // Items are appended in a fixed order: restaurants, categories, cuisines, locations; 2
        // restaurants, 1 category, no cuisines and 3 locations give 6 items in that order.
        if (arr.listRestaurant != null && arr.listRestaurant.size() > 0) {
            items.addAll(arr.listRestaurant);
        }
        if (arr.listCategory != null && arr.listCategory.size() > 0) {
            for (int i = 0; i < arr.listCategory.size(); i++) {
                SearchItem item = arr.listCategory.get(i);
                // Each category item gets its title copied into CategoryName before it is added;
                // cuisines below get CuisineName the same way.
                item.CategoryName = item.title;
                items.add(item);
            }
        }

        if (arr.listCuisine != null && arr.listCuisine.size() > 0) {
            for (int i = 0; i < arr.listCuisine.size(); i++) {
                SearchItem item = arr.listCuisine.get(i);
                item.CuisineName = item.title;
                items.add(item);
            }
        }

        if (arr.listLocation != null && arr.listLocation.size() > 0) {
            items.addAll(arr.listLocation);
        }
        mListResultSearchKeyWord.setData(items, mSearchText);
    }

    private void iniUI(Context context) {
        // Inflating with this as root attaches the layout directly under the control.
        mParentView = inflate(context, R.layout.search_key_word_control, this);
        mListResultSearchKeyWord = (ListResultSearchKeyWord) mParentView.findViewById(R.id.search_keyword_list_restaurant);
        mListResultSearchKeyWord.onItemClickListener = new Runnable() {
            @Override
            public void run() {
                mRestIDSelected = mListResultSearchKeyWord.getRestIDSelected();
                mSearchItemSelected = mListResultSearchKeyWord.getSearchItemSelected();
                // Outer listeners are optional; events are dropped when none is set.
                if(onItemClickListener != null) {
                    onItemClickListener.run();
                }
            }
        };
        mListResultSearchKeyWord.onSearchHistoryTappedListener = new ListResultSearchKeyWord.OnSearchHistoryListener() {
            @Override
            public void onSearchHistoryTapped(String keyword) {
                if(onSearchHistoryListener != null) {
                    onSearchHistoryListener.onSearchHistoryTapped(keyword);
                }
            }
        };
    }

    public int getRestaurantID() {
        return mRestIDSelected;
    }

    public String getCountryCode() {
        // Reads the item stored by the last click.
        return mSearchItemSelected.countryCode;
    }
}
