/*
 * Runs the search screen: each edit of the text field, unless the text is empty and the filter is
 * inactive, sends an autocomplete request built from the text, the current Filter and the user's
 * location, and the reply fills a keyword result list. The network callback stores the reply in
 * the shared ServiceHost.searchKeyWord and hands the keyword to setSearchKeyWordResult. That
 * method displays it on the main thread only if the keyword still equals mLastSearchStr and no
 * result has been shown since the last activeSearchResMode. Filters picked in MainActivity's
 * filter fragment come back through onFilterApply, which searches again with them.
 */
package com.ixvero.android.MPView;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvero.android.IPresenter.IContentItem;
import com.ixvero.android.Models.Filter;
import com.ixvero.android.Models.SearchItem;
import com.ixvero.android.Models.SearchKeyWord;
import com.ixvero.android.Models.Service.LocationClient;
import com.ixvero.android.Models.Service.NetworkingClient;
import com.ixvero.android.Models.Service.NetworkingObjectListener;
import com.ixvero.android.Models.Service.ServiceHost;
import com.ixvero.android.Models.Track;
import com.ixvero.android.R;
import com.ixvero.android.activity.MainActivity;
import com.ixvero.android.activity.RestaurantDetailActivity;
import com.ixvero.android.activity.RestaurantFilterActivity;
import com.ixvero.android.activity.SearchKeyWordActivity;
import com.ixvero.android.controller.FirebaseTracking;
import com.ixvero.android.controller.TrackingController;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class SearchFragment extends Fragment implements SearchFilterFragment.OnSearchFilterInteractionListener {
    /**
     * Inflated layout root; every findViewById in the setup methods searches under it.
     */
    private View mRootView;
    /**
     * Non-null while a keyboard layout listener is registered; showKeyboard registers one only
     * when this is null, and the listener clears it when the keyboard goes away.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;
    private EditText mSearchText;
    /**
     * Guards showKeyboard and hideKeyboard so each acts once per keyboard state; it is reset only
     * after a delay.
     */
    public boolean isShowKeyboard = false;
    /**
     * True once a result has been displayed for the current search; activeSearchResMode clears it
     * before each new request so the next matching reply is shown.
     */
    private boolean mSearchResFlag = false;
    private ImageView mClearIcon;
    private SearchRestaurantControl mSearchRestaurantControl;
    private SearchKeyWordControl mSearchKeyWord;
    private TextView mNoDataTxt;
    private TextView mCityTxt;
    private TextView filterOnIndicator;
    private Filter currentFilter;
    /**
     * Horizontal margin reapplied each time the result views get new LayoutParams, because fresh
     * params carry no margins.
     */
    private int mMargin;
    /**
     * Makes the keyboard-shrink resize run once per keyboard appearance rather than on every
     * layout pass.
     */
    private boolean mHaveHeightKeyboard = false;
    /**
     * Input type read at setup, restored on touch after the filter button switched the field to
     * TYPE_NULL.
     */
    private int mSearchInputType;

    /**
     * Latest text typed; replies for any other keyword are discarded as stale.
     */
    private String mLastSearchStr = "";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.search_fragment, container, false);
        // All views and listeners are wired before the view is returned, so the fields the
        // listeners use are set before any event can arrive.
        iniUI();
        return mRootView;
    }









    /*** Methods **/
    public void setSearchKeyWordResult(String keyword) {
        // Drops stale replies: if "pi" was sent and the text is now "piz", the reply for "pi" no
        // longer matches mLastSearchStr and is ignored.
        if (!keyword.equals(mLastSearchStr)) {
            return;
        }
        // Only the first accepted reply per search is displayed until activeSearchResMode clears
        // the flag.
        if (mSearchResFlag) {
            return;
        }

        mSearchResFlag = true;
        // The shared result is captured now, so a later reply overwriting
        // ServiceHost.searchKeyWord cannot change what the posted runnable shows.
        final SearchKeyWord result = ServiceHost.searchKeyWord;
        // Posted to the main looper because this is reached from the network callback, and views
        // must be touched on the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The no-result text is shown only when all four lists are null; an empty but
                // non-null list still shows the list view.
                if (result.listRestaurant == null && result.listCategory == null
                        && result.listLocation == null && result.listCuisine == null) {
                    mNoDataTxt.setVisibility(View.VISIBLE);
                    mSearchKeyWord.setVisibility(View.GONE);
                } else {
                    mNoDataTxt.setVisibility(View.GONE);
                    mSearchKeyWord.setVisibility(View.VISIBLE);
                }
                // Resets the static mType shared with SearchKeyWordActivity before the list is
                // refilled.
                SearchKeyWordActivity.mType = 0;
                mSearchKeyWord.setData(result, keyword);
            }
        });
    }

    public void hideKeyboard() {
        if (!isShowKeyboard) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearchText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        // isShowKeyboard stays true for 500 ms after the hide request, so a showKeyboard call
        // inside that window returns early.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                mSearchText.setCursorVisible(false);
                isShowKeyboard = false;
            }
        }, 500);
    }

    public void setKeywords(final String keywords) {
        mSearchText.setCursorVisible(true);
        // Setting the text fires the TextWatcher, which starts a search for this keyword.
        mSearchText.setText(keywords);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The caret is moved to the end 200 ms later, after the text change has been
                // processed.
                mSearchText.setSelection(keywords.length());
            }
        }, 200);

    }

    /*** Events **/
    public void goRestaurantDetail(int restID, String countryCode) {
        // Logs the click to analytics and Firebase, then opens the detail screen; the id is
        // widened to long under the "RESTAURANT_ID" extra, and countryCode is not used.
        ServiceHost.handleEventTrackingAnalytics("SearchFragment", "Search-Restaurant-Click",
                "Go-Restaurant-Detail-Activity-" + restID);

        Map<String, Object> dict = new HashMap<>();
        dict.put("restaurant_id", restID);
        FirebaseTracking.INSTANCE.addEvent("search_restaurant_view", dict);

        Intent intent = new Intent(ViewHelper.activitySelect, RestaurantDetailActivity.class);
        intent.putExtra("RESTAURANT_ID", (long) restID);
        startActivity(intent);
    }

    public void goRestaurantFilter(int type, String title) {
        // The type goes only into the analytics label; the filter screen receives just the title.
        ServiceHost.handleEventTrackingAnalytics("SearchFragment", "Search-Restaurant-Filter-Click",
                "Go-Restaurant-Filter-Activity-" + type + "-" + title);

        Intent intent = new Intent(getActivity(), RestaurantFilterActivity.class);
        intent.putExtra("TITLE", title);
        startActivity(intent);
    }

    /**
     * SearchItem entries open the restaurant; other items map id 2, 3 and 4 to BEST_BOOKING,
     * BEST_OFFER and BEST_FAVOURITE, so id 2 passes type 1; any other id does nothing.
     */
    public void itemClick(IContentItem item) {
        if (item instanceof SearchItem) {
            goRestaurantDetail(item.getItemId(), "");
        } else {
            switch (item.getItemId()) {
                case 2:
                    goRestaurantFilter(BEST_BOOKING, item.getName());
                    return;
                case 3:
                    goRestaurantFilter(BEST_OFFER, item.getName());
                    return;
                case 4:
                    goRestaurantFilter(BEST_FAVOURITE, item.getName());
                    return;
                default:
                    return;
            }

        }
    }

    /*** Private Methods **/
    private void iniUI() {
        // A fresh search-type Filter, the same default resetCurrentFilter builds, is created on
        // every view creation.
        currentFilter = new Filter(getActivity());
        currentFilter.setType(Filter.DisplayType.searchFilter);
        mMargin = (int) getResources().getDimension(R.dimen.dp20);
        filterOnIndicator = mRootView.findViewById(R.id.filter_on_indicator);
        // Tapping the active-filter indicator reopens the filter fragment with the current filter
        // and this fragment as listener.
        filterOnIndicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)Objects.requireNonNull(getActivity())).showSearchFilterFragment(currentFilter, SearchFragment.this);
            }
        });
        mCityTxt = mRootView.findViewById(R.id.search_frag_city_txt);
        mCityTxt.setText(R.string.fragment_search_all_states_186);
        mNoDataTxt = mRootView.findViewById(R.id.search_frag_noResult);
        iniSearchTxt();
        iniSearchContent();
        iniSearchKeyWord();
    }

    private void iniSearchTxt() {
        mSearchText = mRootView.findViewById(R.id.search_frag_searchEditText);
        mSearchInputType = mSearchText.getInputType();
        mClearIcon = mRootView.findViewById(R.id.imageview_clear_search_icon);
        mSearchText.setCursorVisible(false);
        mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
                // The search key hides the keyboard and records the text in history; the search
                // itself already ran on text change, and returning true consumes the action.
                if (keyCode == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard();
                    ListResultSearchKeyWord.addSearchHistory(mSearchText.getText().toString());
                    return true;
                }
                return false;
            }
        });

        mSearchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mClearIcon.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);

                mLastSearchStr = s.toString();
                // Empty text with no active filter leaves result mode; anything else clears the
                // shown flag and sends a new request.
                if (mLastSearchStr.length() < 1 && !currentFilter.isActive()) {
                    deActiveSearchResMode();
                } else {
                    activeSearchResMode();
                    searchKeyword(mLastSearchStr, currentFilter);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        mSearchText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Touches are swallowed while MainActivity shows its loading state, so the field
                // cannot be focused then.
                if (((MainActivity)Objects.requireNonNull(getActivity())).isShowLoading) {
                    return true;
                }
                // Restores the input type the filter button disabled, so typing works again;
                // returning false lets the EditText handle the touch normally.
                if (mSearchText.getInputType() == InputType.TYPE_NULL) {
                    mSearchText.setInputType(mSearchInputType);
                }
                return false;
            }
        });

        LinearLayout clearButton = mRootView.findViewById(R.id.clear_button_layout);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing goes through the TextWatcher, which calls deActiveSearchResMode for the
                // empty text.
                mSearchText.setText("");
            }
        });

        LinearLayout filterButton = mRootView.findViewById(R.id.filter_button_layout);
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                ((MainActivity)Objects.requireNonNull(getActivity())).showSearchFilterFragment(currentFilter, SearchFragment.this);
                mSearchText.setInputType(InputType.TYPE_NULL);
            }
        });
    }

    /**
     * Filter kinds passed to goRestaurantFilter by itemClick.
     */
    private static final int BEST_OFFER = 0;
    private static final int BEST_BOOKING = 1;
    private static final int BEST_FAVOURITE = 2;

    private void showKeyboard() {
        if (isShowKeyboard) {
            return;
        }
        isShowKeyboard = true;
        mSearchText.setCursorVisible(true);
        // The keyboard is requested 50 ms later on the field's queue, and the layout listener is
        // registered at most once.
        mSearchText.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mSearchText, InputMethodManager.SHOW_IMPLICIT);
                if (mGlobalLayoutListener == null) {
                    iniGlobalLayoutListener();
                    mSearchText.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
                }
            }
        }, 50);
    }

    private void iniGlobalLayoutListener() {
        mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                Rect r = new Rect();
                mSearchText.getWindowVisibleDisplayFrame(r);
                // Keyboard height is app height minus the bottom of the visible frame: an app
                // height of 1920 and r.bottom of 1100 gives 820.
                int screenHeight = ViewHelper.getAppHeight();
                int keypadHeight = screenHeight - r.bottom;
                int parentHeight = mSearchKeyWord.getHeight();

                // Differences of 150 px or less are treated as no keyboard.
                if (keypadHeight > 150) {
                    if (mHaveHeightKeyboard) {
                        return;
                    }

                    mHaveHeightKeyboard = true;
                    // The list is shrunk by the keyboard height: a list 1400 tall with an 820
                    // keyboard gets 580; if the list is 600, it gets -220 and the no-result text
                    // then uses its own height minus 820.
                    int height = parentHeight - keypadHeight;
                    LinearLayout.LayoutParams _params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
                    _params.setMargins(mMargin, 0, mMargin, 0);
                    mSearchKeyWord.setLayoutParams(_params);
                    if (height < 0) {
                        height = mNoDataTxt.getHeight() - keypadHeight;

                    }
                    LinearLayout.LayoutParams _params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
                    _params2.setMargins(mMargin, 0, mMargin, 0);
                    mNoDataTxt.setLayoutParams(_params2);
                    Log.d("_height",String.valueOf(height));
                } else {
                    // Keyboard gone: both views return to MATCH_PARENT with margins, the listener
                    // unregisters itself and the field is cleared so the next showKeyboard
                    // registers a new one.
                    LinearLayout.LayoutParams _params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    _params.setMargins(mMargin, 0, mMargin, 0);
                    mSearchKeyWord.setLayoutParams(_params);
                    LinearLayout.LayoutParams _params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    _params2.setMargins(mMargin, 0, mMargin, 0);
                    mNoDataTxt.setLayoutParams(_params2);

                    // keyboard probably just became hidden
                    if (Build.VERSION.SDK_INT > 15) {
                        // removeOnGlobalLayoutListener exists from API 16; older releases only
                        // have removeGlobalOnLayoutListener.
                        mSearchText.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
                    } else {
                        mSearchText.getViewTreeObserver().removeGlobalOnLayoutListener(mGlobalLayoutListener);
                    }

                    mSearchText.setCursorVisible(false);
                    mGlobalLayoutListener = null;
                    // Both flags are cleared 300 ms later, so for that time showKeyboard still
                    // returns early.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isShowKeyboard = false;
                            mHaveHeightKeyboard = false;
                        }
                    }, 300);

                }
            }
        };
    }

    private void iniSearchContent() {
        // Clicks in the restaurant control read the selected id and country code back from it and
        // open the detail screen.
        mSearchRestaurantControl = (SearchRestaurantControl) mRootView.findViewById(R.id.search_frag_contentFrame);
        mSearchRestaurantControl.onItemClickListener = new Runnable() {
            @Override
            public void run() {
                int restID = mSearchRestaurantControl.getRestaurantID();
                String countryCode = mSearchRestaurantControl.getCountryCode();
                goRestaurantDetail(restID, countryCode);
            }
        };
    }

    private void iniSearchKeyWord() {
        mSearchKeyWord = (SearchKeyWordControl) mRootView.findViewById(R.id.search_frag_searchKeyWord);
        mSearchKeyWord.onItemClickListener = new Runnable() {
            @Override
            public void run() {
                int restID = mSearchKeyWord.getRestaurantID();
                String countryCode = mSearchKeyWord.getCountryCode();
                goRestaurantDetail(restID, countryCode);
            }
        };
        // Tapping a history entry is tracked as an interaction and then put into the field, which
        // searches it again.
        mSearchKeyWord.onSearchHistoryListener = new ListResultSearchKeyWord.OnSearchHistoryListener() {
            @Override
            public void onSearchHistoryTapped(String keyword) {
                TrackingController.INSTANCE.addTracking(new Track( null, Track.Category.Interaction, Track.Interaction.RecentSearchSelection.getString(), keyword));
                setKeywords(keyword);
            }
        };
    }

    private void deActiveSearchResMode() {
        String text = mSearchText.getText().toString();
        // Empty text: if a result was shown, the list is emptied, the no-result text hidden, the
        // flag cleared and the 16sp size restored; with nothing shown, nothing changes.
        if (text.equals("")) {
            if (mSearchResFlag) {
                mSearchKeyWord.setData(new SearchKeyWord(), "");
                mNoDataTxt.setVisibility(View.GONE);
                mSearchResFlag = false;
                mSearchText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(R.dimen.text_size_16sp));
            }
            return;
        }
        // Non-empty text switches to the 20sp size and either empties the list while keeping the
        // text or sets the flag.
        mSearchText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(R.dimen.text_size_20sp));
        if (mSearchResFlag) {
            mSearchKeyWord.setData(new SearchKeyWord(), text);
        } else {
            mSearchResFlag = true;
        }
    }

    private void activeSearchResMode() {
        // Clearing the flag lets the next reply whose keyword matches be displayed.
        if (!mSearchResFlag) {
            return;
        }
        mSearchResFlag = false;
    }

    private void hideSearchRestaurant() {
        mRootView.findViewById(R.id.search_frag_contentFrame02).setVisibility(View.VISIBLE);
        mSearchRestaurantControl.setVisibility(View.GONE);
    }

    public void resetCurrentFilter() {
        // Replaces the filter with a fresh search-type default.
        currentFilter = new Filter(getActivity());
        currentFilter.setType(Filter.DisplayType.searchFilter);
    }

    /*** Interactions */
    @Override
    public void onFilterApply(@NotNull Filter currentFilter) {
        this.currentFilter = currentFilter;
        searchKeyword(mLastSearchStr, this.currentFilter);

        // The indicator is visible only while the filter has an active criterion.
        filterOnIndicator.setVisibility(this.currentFilter.isActive() ? View.VISIBLE : View.GONE);

        // No filter and no text means there is nothing to search, so result mode is left;
        // otherwise the flag is cleared and the search sent.
        if (!this.currentFilter.isActive() && TextUtils.isEmpty(mSearchText.getText())) {
            deActiveSearchResMode();
        }
        else {
            activeSearchResMode();
            searchKeyword(mLastSearchStr, this.currentFilter);
        }

        // The list receives the applied filter before MainActivity hides the filter fragment.
        mSearchKeyWord.mListResultSearchKeyWord.setSearchFilter(this.currentFilter);
        ((MainActivity)Objects.requireNonNull(getActivity())).hideSearchFilterFragment(true);

    }

    private void searchKeyword(String keyword, Filter filter) {
        // Nothing is sent for empty text with an inactive filter, so a filter alone is enough to
        // search.
        if (!filter.isActive() && keyword.length() < 1) {
            return;
        }
        // Longitude and latitude are sent as strings built from the location LocationClient
        // currently reports.
        Location location = LocationClient.sharedInstance().getUserLocation();
        String defaultLong = String.valueOf(location.getLongitude());
        String defaultLat = String.valueOf(location.getLatitude());

        //Autocomplete Search
        NetworkingClient.sharedInstance().autocompleteSearch(keyword, defaultLong, defaultLat, filter, new NetworkingObjectListener<SearchKeyWord>() {
            @Override
            public void onSuccess(SearchKeyWord arr) {
                // One search impression is tracked per returned restaurant, tagged with the
                // keyword.
                if(arr.listRestaurant != null) {
                    for(int i = 0; i < arr.listRestaurant.size(); i++) {
                        SearchItem restaurant = arr.listRestaurant.get(i);
                        TrackingController.INSTANCE.addTracking(new Track(restaurant.restaurantId, Track.Category.Impression, Track.Impression.Search.getString(), keyword));
                    }
                }

                ServiceHost.searchKeyWord = arr;
                // A null reply is replaced by an empty SearchKeyWord so the checks below and the
                // display code see non-null lists holder.
                if (ServiceHost.searchKeyWord == null) {
                    ServiceHost.searchKeyWord = new SearchKeyWord();
                }
                if (ServiceHost.searchKeyWord.listRestaurant != null && ServiceHost.searchKeyWord.listRestaurant.size() > 0) {
                    // Restaurants are passed to orderByMyLocation before display.
                    LocationClient.sharedInstance().orderByMyLocation(ServiceHost.searchKeyWord.listRestaurant);
                }
                if (ServiceHost.searchKeyWord.listLocation != null && ServiceHost.searchKeyWord.listLocation.size() > 0) {
                    for (int i = 0; i < ServiceHost.searchKeyWord.listLocation.size(); i++) {
                        // Every location entry is flagged as a state before display.
                        ServiceHost.searchKeyWord.listLocation.get(i).setIsState(true);
                    }
                }

                // The keyword travels with the reply so setSearchKeyWordResult can drop it if the
                // text has changed.
                setSearchKeyWordResult(keyword);
            }

            // Errors are ignored and the list keeps what it showed before.
            @Override
            public void onError(int code, String msg) {
            }
        });
    }

}
