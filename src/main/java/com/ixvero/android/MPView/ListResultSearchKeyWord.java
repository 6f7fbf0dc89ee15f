/*
 * Shows keyword-search suggestions in one RecyclerView. Its single backing list mixes marker
 * strings, search-history strings, SearchItem results, LocationSearch results and a recommendation
 * slot. setData rebuilds that list from the caller's results and search text. Short text shows
 * recommendations, results or recent searches; text of three or more characters shows results,
 * then asks NetworkingClient for matching locations and inserts them above the results. The inner
 * adapter maps each entry's class and marker value to a view type and holder, and the holders
 * start activities, record tracking and update the search history kept as JSON in default
 * SharedPreferences. Recommendations are fetched on creation and again whenever LocationClient
 * reports a different country.
 */
package com.ixvero.android.MPView;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.ixvero.android.MPView.ViewLib.ImgTransform;
import com.ixvero.android.MPView.ViewLib.MyCustomLayoutManager;
import com.ixvero.android.Models.Filter;
import com.ixvero.android.Models.LocationSearch;
import com.ixvero.android.Models.Recommendation;
import com.ixvero.android.Models.RecommendationRestaurant;
import com.ixvero.android.Models.SearchItem;
import com.ixvero.android.Models.Service.LocationClient;
import com.ixvero.android.Models.Service.NetworkingArrayListener;
import com.ixvero.android.Models.Service.NetworkingClient;
import com.ixvero.android.Models.Service.NetworkingObjectListener;
import com.ixvero.android.Models.Track;
import com.ixvero.android.R;
import com.ixvero.android.activity.LocationMapActivity;
import com.ixvero.android.activity.OffpeakApplication;
import com.ixvero.android.activity.RestaurantDetailActivity;
import com.ixvero.android.activity.SearchKeyWordActivity;
import com.ixvero.android.controller.TrackingController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class ListResultSearchKeyWord extends RecyclerView {
    private Context mContext;

    /* Recycler list */
    private ArrayList<Object> mData = new ArrayList<Object>();

    /**
     * Marker strings placed in mData to stand for header or placeholder rows; getItemViewType
     * compares each String entry against these values, and any other String is treated as a
     * search-history row.
     */
    private static final String PLACEHOLDER = "PLACEHOLDER";
    private static final String RESTAURANT = "RESTAURANT";
    private static final String LOCATION = "LOCATION";
    private static final String RECENT_SEARCH = "RECENT SEARCH";
    private static final String RECOMMENDATION = "RECOMMENDATION";

    /**
     * Kept as a field so onBindViewHolder can query the first and last visible positions; it is
     * created and attached in iniUI.
     */
    private MyCustomLayoutManager mLayoutManager;
    /**
     * Created once in setupAdapter; setData, the network callbacks and the click handlers all call
     * notifyDataSetChanged on it, so it must exist before setData first runs.
     */
    private Adapter<ViewHolder> mAdapter;
    /**
     * Run after a restaurant row is tapped, at which point getRestIDSelected and
     * getSearchItemSelected already return the tapped item.
     */
    public Runnable onItemClickListener;

    /* Image */
    private int mSizeImg;
    /**
     * Pixel value of dp10, used as the top margin of the row at position 0; mSizeImg above is the
     * dp32 thumbnail size in pixels.
     */
    private int mMargin;

    /* data */
    private ArrayList<SearchItem> mSearchItems;
    /**
     * Text from the latest setData call; ResultSearchHolder highlights it in titles, and the
     * location callback compares against it to drop replies for other text.
     */
    private String mSearchText;
    /**
     * Null until setSearchFilter is called; while null, result rows keep the range and discount
     * visibility chosen by ResultSearchHolder.setData.
     */
    private Filter mSearchFilter;

    /**
     * Values stored in ResultSearchHolder.mType by its setData; the cuisine, category and location
     * values are also sent as the TYPE extra when such a row opens SearchKeyWordActivity.
     */
    private static final int TYPE_RESTAURANT = 0;
    private static final int TYPE_CUISINE = 1;
    private static final int TYPE_CATEGORY = 2;
    private static final int TYPE_LOCATION = 3;
    private static final int TYPE_SEARCH_HISTORY = 4;

    public int getRestIDSelected() {
        return mRestIDSelected;
    }

    public SearchItem getSearchItemSelected() {
        return mSearchItemSelected;
    }

    /**
     * Both selections start empty (-1 and null) and are set only by the restaurant-row click
     * runnable, just before onItemClickListener runs.
     */
    private int mRestIDSelected = -1;
    private SearchItem mSearchItemSelected = null;

    // - recommendation
    private Recommendation mRecommendations;

    // show recent searches with data of search
    public void showRecentSearches(Boolean showRecentSearches) {
        // Stored before the rebuild because setData reads this flag when deciding whether to
        // append history rows.
        this.showRecentSearches = showRecentSearches;

        // Rebuilds with empty text, so the list falls into the short-text branch: recommendations
        // when enabled, the stored results, or recent searches.
        setData(mSearchItems, "");
    }

    /**
     * Defaults to true, so recent searches appear until showRecentSearches(false) is called.
     */
    private Boolean showRecentSearches = true;

    public void setSearchFilter(Filter searchFilter) {
        mSearchFilter = searchFilter;
    }

    /**
     * Shows recommendations for empty text unless SearchKeyWordActivity.mType equals 1.
     */
    public void setData(ArrayList<SearchItem> arr, String searchText) {
        setData(arr, searchText, SearchKeyWordActivity.mType != 1);
    }

    /**
     * Replaces the whole row list and refreshes the adapter. Text under three characters builds
     * the list here; with three or more characters and non-empty results, getSearchLocationResult
     * rebuilds it and adds locations when the reply arrives. Example: text "pi" with two results
     * whose first has a restaurant name gives [RESTAURANT, item1, item2]; text "piz" with no
     * results gives [PLACEHOLDER] followed by recent searches when any exist and
     * showRecentSearches is true.
     */
    public void setData(ArrayList<SearchItem> arr, String searchText, Boolean showRecommendations) {
        mData.clear();

        // History is reread from preferences on every rebuild, so terms added by taps appear the
        // next time the list is built.
        mSearchHistoryArrayString = getSearchHistory();

        // Stored as given; showRecentSearches and the fallback branch of onBindViewHolder read it
        // later.
        mSearchItems = arr;
        // True when the text has three or more characters; the negated check below handles shorter
        // text, including empty text.
        final Boolean searchEmpty = searchText.length() >= 3;
        if (!searchEmpty) {
            // Empty search => show recommendation
            if (searchText.isEmpty() && showRecommendations) {
                mData.add(RECOMMENDATION);
                // This Recommendation instance only marks the slot's view type; the bound row
                // shows mRecommendations, which getSearchRecommendations fills.
                mData.add(new Recommendation());
            }

            if (mSearchItems != null && !mSearchItems.isEmpty()) {
                // The header depends only on the first item's restaurantName; later items are not
                // checked.
                SearchItem searchItemObj = arr.get(0);
                if (searchItemObj.restaurantName != null && !searchItemObj.restaurantName.equals("")) {
                    mData.add(RESTAURANT);
                }

                // All results follow the optional header in the order given.
                mData.addAll(mSearchItems);
            } else {
                // To show recent search when user tap
                if (!mSearchHistoryArrayString.isEmpty() && showRecentSearches) {
                    // History rows come newest first, as getSearchHistory returns them.
                    mData.add(RECENT_SEARCH);
                    mData.addAll(mSearchHistoryArrayString);
                }
            }

        } else { // Getting search result
            if (mSearchItems != null && !mSearchItems.isEmpty()) {
                // Rebuilds mData itself; the PLACEHOLDER path below is used only when there are no
                // results.
                getSearchLocationResult(searchText);

            } else {
                // Adding to show placeholder when there are no more suitable results.
                mData.add(PLACEHOLDER);

                // To show recent search when user type
                if (!mSearchHistoryArrayString.isEmpty() && showRecentSearches) {
                    mData.add(RECENT_SEARCH);
                    mData.addAll(mSearchHistoryArrayString);
                }
            }

            // Applies only to text of three or more characters; shorter text keeps the current
            // scroll position.
            scrollToPosition(0);
        }

        // The location callback in getSearchLocationResult compares its own text with this field
        // and ignores the reply when they differ, for example after a newer setData call.
        mSearchText = searchText;

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Fetches the recommendation block, stores it in mRecommendations and logs one impression
     * Track per recommended restaurant before refreshing the list; errors are ignored, leaving any
     * earlier recommendations in place.
     */
    private void getSearchRecommendations() {
        NetworkingClient.sharedInstance().getRecommendation(new NetworkingObjectListener<Recommendation>() {
            @Override
            public void onSuccess(@NonNull Recommendation object) {
                mRecommendations = object;
                // Impressions are logged when the data arrives, not when the rows scroll into
                // view.
                for (int i = 0; i < object.getRestaurantList().size(); i++) {
                    RecommendationRestaurant restaurant = object.getRestaurantList().get(i);

                    TrackingController.INSTANCE
                            .addTracking(new Track(restaurant.getId(), Track.Category.Impression, Track.Impression.RecommendationRestaurant.getString(), null));
                }

                // The RECOMMENDATION row, if present, is rebound and then reads the new
                // mRecommendations.
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int responseCode, String error) {

            }
        });
    }

    /*
    show restaurant results and fetch the matching locations
     */
    private void getSearchLocationResult(String newSearch){
        // Clears the list again and rebuilds it from the current results, so nothing added earlier
        // in setData survives.
        mData.clear();

        // Reached only with a non-empty mSearchItems, so index 0 exists.
        SearchItem searchItemObj = mSearchItems.get(0);
        if (searchItemObj.restaurantName != null && !searchItemObj.restaurantName.equals("")) {
            mData.add(RESTAURANT);
        }

        mData.addAll(mSearchItems);


        // Results are shown right away, before the location request returns.
        mAdapter.notifyDataSetChanged();

        // getLocation is queried with the exact text that was passed to setData.
        NetworkingClient.sharedInstance().getLocation(newSearch, new NetworkingArrayListener<LocationSearch>() {
            @Override
            public void onSuccess(@NonNull ArrayList<LocationSearch> list) {
                // Replies for text other than the latest setData text are dropped, so an older
                // request cannot add stale locations.
                if (!newSearch.equals(mSearchText))
                    return;

                // The shared list is reset on each reply; it only feeds the insertion below.
                mLocationSearchList.clear();

                // Example: 5 locations keep the first 3; 2 locations keep both.
                if (list.size() > 3) {
                    for (int i = 0; i < 3; i++) { // only display 3 location in items
                        mLocationSearchList.add(list.get(i));
                    }
                } // get the entire location ( less than 3 items )
                else {
                    mLocationSearchList.addAll(list);
                }

                // location will be inserted on top of restaurant
                for (int i = 0; i < mLocationSearchList.size(); i++) {
                    // Inserting at index i keeps the server order: with 3 locations, mData starts
                    // [L1, L2, L3, RESTAURANT, ...].
                    mData.add(i, mLocationSearchList.get(i));
                }

                // The header goes to index 0 after the locations, giving [LOCATION, L1, L2, L3,
                // ...]; an empty reply adds no header.
                if (list.size() > 0)
                    mData.add(0, LOCATION);

                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int responseCode, String error) {
            }
        });
    }

    /**
     * Every constructor delegates to iniUI, so setup is the same whether the view is built in code
     * or inflated from XML.
     */
    public ListResultSearchKeyWord(Context context) {
        super(context);

        iniUI(context);
    }

    public ListResultSearchKeyWord(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        iniUI(context);
    }

    public ListResultSearchKeyWord(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        iniUI(context);
    }

    /**
     * Country whose recommendations are currently loaded; the listener compares against it to skip
     * refetching when the reported country is unchanged.
     */
    private LocationClient.Country mCountry = LocationClient.Country.MALAYSIA;
    private LocationClient.OnCountryChangeListener mCountryChangeListener;

    // The LocationClient singleton holds the country listener only while the view is in a window:
    // it is added here, not when the view is built, and removed when the view leaves.
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LocationClient.sharedInstance().addCountryChangeListener(mCountryChangeListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        LocationClient.sharedInstance().removeCountryChangeListener(mCountryChangeListener);
        super.onDetachedFromWindow();
    }

    /**
     * Order matters: the layout manager and adapter are set before the first setData, because
     * setData calls mAdapter.notifyDataSetChanged and the adapter's bind code reads mSearchItems,
     * which is created here first.
     */
    private void iniUI(Context context) {

        mCountry = LocationClient.sharedInstance().getCountry();
        getSearchRecommendations();
        // Created here but registered with LocationClient only in onAttachedToWindow.
        mCountryChangeListener = new LocationClient.OnCountryChangeListener() {
            @Override
            public void onCountryChange(LocationClient.Country country) {

                // Example: a switch from MALAYSIA to another country refetches once; repeated
                // reports of the same country do nothing.
                if (mCountry != country) {
                    mCountry = country;
                    getSearchRecommendations();
                }
            }
        };

        // getDimension returns pixels for the current density, and the int cast truncates any
        // fraction.
        mSizeImg = (int) getResources().getDimension(R.dimen.dp32);
        mMargin = (int) getResources().getDimension(R.dimen.dp10);

        mSearchItems = new ArrayList<>();

        mContext = context;

        // Tells RecyclerView that changes to the content do not change this view's own size.
        setHasFixedSize(true);

        mLayoutManager = new MyCustomLayoutManager(context);
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);

        setLayoutManager(mLayoutManager);

        setupAdapter();

        // Initial empty text shows only the recommendation block when enabled, or recent searches.
        setData(new ArrayList<SearchItem>(), "", SearchKeyWordActivity.mType != 1);
    }

    /**
     * Row kinds returned by getItemViewType; one VIEW_TYPE_RECOMMENDATION row holds three
     * horizontal lists.
     */
    private static final int VIEW_TYPE_LOADING = 0;
    private static final int VIEW_TYPE_ITEM = 1;
    private static final int VIEW_TYPE_HISTORY_HEADER = 2;
    private static final int VIEW_TYPE_PLACEHOLDER = 3;
    private static final int VIEW_TYPE_HISTORY = 4;
    private static final int VIEW_TYPE_LOCATION = 5;
    private static final int VIEW_TYPE_LOCATION_HEADER = 6;
    private static final int VIEW_TYPE_RESTAURANT_HEADER = 7;
    private static final int VIEW_TYPE_RECOMMENDATION_HEADER = 8;
    private static final int VIEW_TYPE_RECOMMENDATION = 9;

    /*
    setup adapter with no data
     */
    private void setupAdapter() {
        // Anonymous adapter that reads the outer mData directly, so every change to mData must be
        // followed by notifyDataSetChanged.
        mAdapter = new Adapter<ViewHolder>() {

            @Override
            @NonNull
            public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                if (viewType == VIEW_TYPE_ITEM) {
                    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.result_search, parent, false);

                    return new ResultSearchHolder(v);
                } else if (viewType == VIEW_TYPE_LOCATION) {
                    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.location_item, parent, false);
                    return new LocationViewHolder(v);
                } else if (viewType == VIEW_TYPE_HISTORY) {
                    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_history_viewholder, parent, false);

                    return new SearchHistoryViewHolder(v);
                } else if (viewType == VIEW_TYPE_LOADING) {
                    View v = View.inflate(parent.getContext(), R.layout.load_more_row, null);

                    ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.loadMore_progressBar);
                    progressBar.getIndeterminateDrawable().setColorFilter(ActivityCompat.getColor(getContext(), R.color.lightRed), PorterDuff.Mode.MULTIPLY);

                    return new RecyclerView.ViewHolder(v) {
                        @Override
                        public String toString() {
                            return super.toString();
                        }
                    };
                } else if (viewType == VIEW_TYPE_HISTORY_HEADER ||
                        viewType == VIEW_TYPE_RESTAURANT_HEADER ||
                        viewType == VIEW_TYPE_LOCATION_HEADER ||
                        viewType == VIEW_TYPE_RECOMMENDATION_HEADER) {

                    // All four header types share this layout; onBindViewHolder sets the title for
                    // each type.
                    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_title_viewholder, parent, false);
                    return new HeaderTitleViewHolder(v);
                } else if (viewType == VIEW_TYPE_RECOMMENDATION) {
                    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_recommendation_layout, parent, false);
                    return new RecommendationViewHolder(v);
                } else {
                    // The remaining type returned by getItemViewType here is
                    // VIEW_TYPE_PLACEHOLDER.
                    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.placeholder_viewholder, parent, false);

                    return new PlaceholderViewHolder(v);
                }
            }

            @Override
            public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {

                // A new 60dp-high layout is made on each bind; only VIEW_TYPE_ITEM rows use it,
                // with the dp10 top margin on the first row.
                RecyclerView.LayoutParams param =
                        new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.dp60) );

                if (position == 0)
                    param.topMargin = mMargin;
                else
                    param.setMargins(0, 0, 0, 0);

                int viewType = getItemViewType(position);
                // The same entry drives both the view type and the data, so the casts below match
                // what getItemViewType chose.
                final Object item = mData.get(position);
                switch (viewType) {
                    case VIEW_TYPE_ITEM:

                        final ResultSearchHolder view = (ResultSearchHolder) holder;
                        view.itemView.setLayoutParams(param);

                        // Rows whose entry is not a SearchItem are left unbound.
                        if (item instanceof SearchItem) {
                            view.setData((SearchItem) mData.get(position));

                            // Called after setData because it overrides the range and discount
                            // visibility that setData set.
                            if (mSearchFilter != null) {
                                view.checkSearchFilter(mSearchFilter);
                            }

                            // Attach click listener
                            if (view.onClickListener == null) {
                                // Created once per holder; it reads the holder's current item at
                                // tap time, so it stays correct after the holder is recycled for
                                // another item.
                                view.onClickListener = new Runnable() {
                                    @Override
                                    public void run() {
                                        // Selection is stored before onItemClickListener runs so
                                        // the listener can read it through the getters.
                                        mRestIDSelected = view.getRestaurantID();
                                        mSearchItemSelected = view.getSearchItem();

                                        // Only the restaurant name is saved; addSearchHistory
                                        // ignores it when empty or shorter than two characters.
                                        addSearchHistory(view.getSearchItem().restaurantName);

                                        mAdapter.notifyDataSetChanged();

                                        if (onItemClickListener != null) {
                                            onItemClickListener.run();
                                        }
                                    }
                                };
                            }
                        }

                        break;
                    case VIEW_TYPE_RESTAURANT_HEADER:
                        final HeaderTitleViewHolder restaurantHeader = (HeaderTitleViewHolder) holder;
                        // Header text comes from application resources and is upper-cased; the
                        // recent-searches header below keeps its case and uses 15sp.
                        restaurantHeader.mHeaderTitleTextView.setText(OffpeakApplication.getContext().getString(R.string.title_restaurant).toUpperCase());
                        break;
                    case VIEW_TYPE_LOCATION_HEADER:
                        final HeaderTitleViewHolder locationHeader = (HeaderTitleViewHolder) holder;
                        locationHeader.mHeaderTitleTextView.setText(OffpeakApplication.getContext().getString(R.string.title_autocomplete_location).toUpperCase());
                        break;
                    case VIEW_TYPE_RECOMMENDATION_HEADER:
                        final HeaderTitleViewHolder recommendationHeader = (HeaderTitleViewHolder) holder;
                        recommendationHeader.mHeaderTitleTextView.setText(OffpeakApplication.getContext().getString(R.string.title_suggested_for_you).toUpperCase());
                        break;
                    case VIEW_TYPE_HISTORY_HEADER:
                        final HeaderTitleViewHolder recentSearchesHeader = (HeaderTitleViewHolder) holder;
                        recentSearchesHeader.mHeaderTitleTextView.setText(OffpeakApplication.getContext().getString(R.string.title_recent_searches));
                        recentSearchesHeader.mHeaderTitleTextView.setTextSize(15f);
                        break;

                    case VIEW_TYPE_PLACEHOLDER:
                        final PlaceholderViewHolder placeholderHolder = (PlaceholderViewHolder) holder;

                        String message = OffpeakApplication.getContext().getString(R.string.title_no_results_found);
                        placeholderHolder.mMessageTitleText.setText(message);

                        // The placeholder layout's browse button is hidden in this list.
                        placeholderHolder.mBrowseNowButton.setVisibility(View.GONE);
                        break;
                    case VIEW_TYPE_HISTORY:
                        final SearchHistoryViewHolder searchHolder = (SearchHistoryViewHolder) holder;
                        // Any String that is not a marker reaches here, so the history text is the
                        // entry itself.
                        searchHolder.mSearchHistoryText.setText((String) item);

                        searchHolder.mView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // History is updated only when a listener is set; without one the
                                // tap does nothing. Re-adding the term moves it to the newest
                                // position.
                                if (onSearchHistoryTappedListener != null) {
                                    addSearchHistory((String) item);

                                    onSearchHistoryTappedListener.onSearchHistoryTapped((String) item);
                                }
                            }
                        });
                        break;
                    case VIEW_TYPE_LOCATION:
                        final LocationViewHolder locationItem = (LocationViewHolder) holder;
                        // A new click listener for the given location is set on every bind.
                        locationItem.setLocation((LocationSearch) item);

                        break;
                    case VIEW_TYPE_RECOMMENDATION:
                        final RecommendationViewHolder recommendationViewHolder = (RecommendationViewHolder) holder;

                        // Before the first successful fetch, the row keeps whatever its adapters
                        // already hold.
                        if (mRecommendations != null) {
                            recommendationViewHolder.setData(mRecommendations);
                        }

                        break;
                    case VIEW_TYPE_LOADING:
                    default:
                        // Give fake view to GONE last item not visible by scroll and display empty screen
                        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                        if (position == 0)
                            params.topMargin = mMargin;
                        else
                            params.setMargins(0, 0, 0, 0);
                        int firstVisiblePosition = mLayoutManager.findFirstVisibleItemPosition();
                        int lastVisiblePosition = mLayoutManager.findLastVisibleItemPosition();

                        if (lastVisiblePosition - firstVisiblePosition + 1 != mSearchItems.size() && mSearchItems.size() != 0) {
                            holder.itemView.setVisibility(View.VISIBLE);
                        } else {
                            holder.itemView.setVisibility(View.GONE);
                        }
                        holder.itemView.setLayoutParams(params);
                        break;
                }
            }

            @Override
            public int getItemViewType(int position) {
                // Strings are checked against the markers first, and a String matching none is a
                // history term. Among other objects, LocationSearch and Recommendation have their
                // own types and everything else is bound as a SearchItem result.
                Object obj = mData.get(position);

                if (obj instanceof String) {
                    if (obj.equals(PLACEHOLDER)) {
                        return VIEW_TYPE_PLACEHOLDER;
                    } else if (obj.equals(RECENT_SEARCH)) {
                        return VIEW_TYPE_HISTORY_HEADER;
                    } else if (obj.equals(RESTAURANT)) {
                        return VIEW_TYPE_RESTAURANT_HEADER;
                    } else if (obj.equals(LOCATION)) {
                        return VIEW_TYPE_LOCATION_HEADER;
                    } else if (obj.equals(RECOMMENDATION)) {
                        return VIEW_TYPE_RECOMMENDATION_HEADER;
                    } else {
                        return VIEW_TYPE_HISTORY;
                    }
                } else {
                    if (obj instanceof LocationSearch) {
                        return VIEW_TYPE_LOCATION;
                    } else if (obj instanceof Recommendation) {
                        return VIEW_TYPE_RECOMMENDATION;
                    } else {
                        return VIEW_TYPE_ITEM;
                    }
                }
            }

            @Override
            public int getItemCount() {
                return mData == null ? 0 : mData.size();
            }
        };

        setAdapter(mAdapter);
    }

    /**
     * The viewholder for a location search result.
     */
    private class LocationViewHolder extends ViewHolder {

        private ImageView mTypeImage;
        private TextView mInformationText;

        private LocationViewHolder(View itemView) {
            super(itemView);

            mTypeImage = itemView.findViewById(R.id.location_item_type_image);
            mInformationText = itemView.findViewById(R.id.location_item_information_tv);

        }

        /**
         * Fills the row and sets a click that logs a page-view Track with the location name, then
         * opens LocationMapActivity with AREA and LATLNG extras built from the location's name,
         * latitude and longitude.
         */
        public void setLocation(final LocationSearch location) {
            mInformationText.setText(location.getDisplayName());

            // The Glide load is skipped when the location has no image.
            if (location.getImage() != null) {
                Glide.with(itemView.getContext())
                    .load(location.getImage())
                    .into(mTypeImage);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tracking is recorded before the activity starts.
                    TrackingController.INSTANCE
                            .addTracking(new Track(null, Track.Category.PageView, Track.PageView.SearchNearbyRestaurant
                                    .getString(), location.getDisplayName()));


                    Intent mIntent = new Intent(getContext(), LocationMapActivity.class);
                    mIntent.putExtra("AREA", location.getDisplayName());
                    mIntent.putExtra("LATLNG", new LatLng(location.getLat(), location.getLon()));
                    getContext().startActivity(mIntent);

                }
            });
        }
    }

    // =============================
    // Search holder
    // =============================
    private class ResultSearchHolder extends RecyclerView.ViewHolder {
        public final View mView;
        private ImageView mImg;
        private TextView mSearchTitle;
        private TextView mSearchDescription;
        private TextView mRange;
        private View mSearchOthers;
        private TextView mNumber;
        private TextView mDiscountTextView;
        private LinearLayout mDiscountLayout;

        /**
         * Starts at -1 until setData picks a row kind; it decides what a tap does.
         */
        private int mType = -1;

        private SearchItem mSearchItemObj;

        /**
         * Set once by the outer adapter's bind; runs only for TYPE_RESTAURANT taps.
         */
        Runnable onClickListener;

        ResultSearchHolder(View view) {
            super(view);

            mView = view;
            mImg = view.findViewById(R.id.result_search_image);
            mSearchTitle = view.findViewById(R.id.result_search_title);
            mSearchDescription = view.findViewById(R.id.result_search_description);
            mRange = view.findViewById(R.id.result_search_range);
            mSearchOthers = view.findViewById(R.id.result_search_others);
            mNumber = itemView.findViewById(R.id.result_search_others_number);
            mDiscountTextView = itemView.findViewById(R.id.discount_textview);
            mDiscountLayout = itemView.findViewById(R.id.discount_layout);

            // Attached once in the constructor; it reads mType and mSearchItemObj at tap time, so
            // it reflects the latest bound item.
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mType == TYPE_RESTAURANT) {
                        if (onClickListener != null) {
                            onClickListener.run();
                        }
                    } else {
                        // Cuisine, category and location rows reopen SearchKeyWordActivity from
                        // ViewHelper.activitySelect, with the row's name as TITLE and mType as
                        // TYPE, and add that name to history.
                        Intent intent = new Intent(ViewHelper.activitySelect, SearchKeyWordActivity.class);
                        if (mType == TYPE_CUISINE) {
                            intent.putExtra("TITLE", mSearchItemObj.CuisineName);
                            addSearchHistory(mSearchItemObj.CuisineName);
                        } else if (mType == TYPE_CATEGORY) {
                            intent.putExtra("TITLE", mSearchItemObj.CategoryName);
                            addSearchHistory(mSearchItemObj.CategoryName);
                        } else if (mType == TYPE_LOCATION) {
                            intent.putExtra("TITLE", mSearchItemObj.state);
                            addSearchHistory(mSearchItemObj.state);
                        }
                        intent.putExtra("TYPE", mType);

                        ViewHelper.activitySelect.startActivity(intent);
                    }
                }
            });
        }

        /**
         * Valid only after setData has bound an item.
         */
        private int getRestaurantID() {
            return mSearchItemObj.restaurantId;
        }

        SearchItem getSearchItem() {
            return mSearchItemObj;
        }

        /**
         * Shows distance or discount depending on the sort of the filter.
         *
         * @param searchFilter current search filter
         */
        void checkSearchFilter(Filter searchFilter) {
            // Restaurant rows have a restaurantName that is non-empty and not the text "null". For
            // them, distance sort shows the range and hides the discount, and any other sort does
            // the reverse; other rows hide both.
            if (mSearchItemObj.restaurantName != null && !mSearchItemObj.restaurantName.equals("")
                    && !mSearchItemObj.restaurantName.equals("null")) {
                mRange.setVisibility(searchFilter.getSort() != Filter.Sort.distance ? GONE : VISIBLE);
                mDiscountLayout.setVisibility(searchFilter.getSort() != Filter.Sort.distance ? VISIBLE : GONE);
            } else {
                mDiscountLayout.setVisibility(View.GONE);
                mRange.setVisibility(GONE);
            }
        }

        /**
         * Picks the row kind in priority order: state, then restaurant, then cuisine, then
         * category, with the text "null" counting as a missing name. Then highlights mSearchText
         * in the title.
         */
        public void setData(SearchItem obj) {
            mSearchItemObj = obj;

            // State rows show the state name, the location icon and countResult, and hide the
            // range.
            if (mSearchItemObj.getIsState()) {
                mType = TYPE_LOCATION;
                mSearchTitle.setText(obj.state);
                if (mImg != null) {
                    mImg.setImageDrawable(null);
                }
                mImg.setImageResource(R.drawable.ic_search_location);
                mSearchDescription.setText(R.string.list_result_search_keyword_location_221);
                mNumber.setText(obj.countResult + "");

                mRange.setVisibility(View.GONE);
                mSearchOthers.setVisibility(View.VISIBLE);

            } else {

                if (!(obj.restaurantName == null || obj.restaurantName.equals("") || obj.restaurantName.equals("null"))) {
                    mType = TYPE_RESTAURANT;
                    mSearchTitle.setText(obj.getName());

                    // When either coordinate is zero or negative, the server-provided distance is
                    // shown; otherwise getRange computes it from the user's current position.
                    // Example: latitude 3.1 with longitude 0 uses obj.distance.
                    if (obj.latitude <= 0 || obj.longitude <= 0) {
                        mRange.setText(ViewHelper.getDistancedFull(obj.distance));
                    } else {
                        mRange.setText(getRange());
                    }
                    mSearchDescription.setText(obj.address);

                    if (mImg != null) {
                        mImg.setImageDrawable(null);
                    }

                    // An empty or "null" thumbnail URL shows the default image without a network
                    // load.
                    if (obj.imageThumbUrl.equals("null") || obj.imageThumbUrl.equals(""))
                        mImg.setImageResource(R.drawable.ic_img_default);
                    else
                        setAvatar(obj.imageThumbUrl);

                    mRange.setVisibility(View.VISIBLE);
                    mSearchOthers.setVisibility(View.GONE);

                    // best_offer is shown with a percent sign, e.g. 30 becomes "30%";
                    // checkSearchFilter decides whether it is visible.
                    mDiscountTextView.setText(obj.best_offer + "%");
                } else if (!(obj.CuisineName == null || obj.CuisineName.equals("") || obj.CuisineName.equals("null"))) {
                    mType = TYPE_CUISINE;
                    mSearchTitle.setText(obj.CuisineName);
                    if (mImg != null) {
                        mImg.setImageDrawable(null);
                    }
                    mImg.setImageResource(R.drawable.ic_search_cuisine);
                    mSearchDescription.setText(R.string.list_result_search_keyword_cuisine_222);
                    mNumber.setText(obj.countResult + "");

                    mRange.setVisibility(View.GONE);
                    mSearchOthers.setVisibility(View.VISIBLE);

                } else if (!(obj.CategoryName == null || obj.CategoryName.equals("") || obj.CategoryName.equals("null"))) {
                    mType = TYPE_CATEGORY;
                    mSearchTitle.setText(obj.CategoryName);
                    if (mImg != null) {
                        mImg.setImageDrawable(null);
                    }
                    mImg.setImageResource(R.drawable.ic_search_category);
                    mSearchDescription.setText(R.string.list_result_search_keyword_category_223);
                    mNumber.setText(obj.countResult + "");

                    mRange.setVisibility(View.GONE);
                    mSearchOthers.setVisibility(View.VISIBLE);

                }
            }
            // Runs after the title is set because setTextColor reads the title back from the
            // TextView.
            if (!mSearchText.equals(""))
                setTextColor(mSearchText);
        }

        /**
         * Loads a square thumbnail of mSizeImg pixels through ImgTransform with a dp3 inset on
         * each side, falling back to ic_img_default on error. The local mMargin hides the outer
         * field of the same name.
         */
        private void setAvatar(String urlImg) {
            final int mMargin = (int) getResources().getDimension(R.dimen.dp3);
            Glide.with(mContext)
                    .load(urlImg)
                    .override(mSizeImg, mSizeImg)
                    .transform(new ImgTransform(getContext(), mMargin, mMargin, mMargin, mMargin))
                    .error(R.drawable.ic_img_default)
                    .into(mImg);
        }

        /**
         * Colors the first occurrence of keyWord in the title. Only the title is lowercased, so
         * matching ignores case only when keyWord is already lowercase.
         */
        private void setTextColor(String keyWord) {
            String name = mSearchTitle.getText().toString().toLowerCase();
            int index = name.indexOf(keyWord);
            // No match leaves the plain title.
            if (index < 0)
                return;

            // A whole-title match colors every character.
            if (name.equals(keyWord)) {
                Spannable spannableText = new SpannableStringBuilder(mSearchTitle.getText().toString());
                final ForegroundColorSpan fcsHighlighter = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.darkBlueGrey));
                spannableText.setSpan(fcsHighlighter, 0, name.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                mSearchTitle.setText(spannableText);
            } else {
                // Example: title "Pizza Hut" and keyWord "hut" give index 6 and end 9, so "Hut" is
                // colored.
                int start = index;
                int end = start + keyWord.length();

                Spannable spannableText = new SpannableStringBuilder(mSearchTitle.getText().toString());
                final ForegroundColorSpan fcsBlack = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.steel));

                final ForegroundColorSpan fcsHighlighter = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.darkBlueGrey));
                if (index == 0) {
                    spannableText.setSpan(fcsHighlighter, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                } else {
                    spannableText.setSpan(fcsHighlighter, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                }
                mSearchTitle.setText(spannableText);
            }
        }

        /**
         * Distance from the user's current LatLng to this item's coordinates, formatted by
         * ViewHelper.getRangeFull.
         */
        private String getRange() {
            double currentLat = (LocationClient.sharedInstance().getUserLatLng()).latitude;
            double currentLng = (LocationClient.sharedInstance().getUserLatLng()).longitude;

            return ViewHelper.getRangeFull(LocationClient.getDistance(mSearchItemObj.latitude, mSearchItemObj.longitude, currentLat, currentLng));
        }
    }

    /**
     * Hosts three horizontal lists for restaurants, cuisines and areas that share one tap listener
     * and all receive the same Recommendation.
     */
    private class RecommendationViewHolder extends RecyclerView.ViewHolder {

        private RecommendationRestaurantRecyclerViewAdapter mRestaurantAdapter;
        private RecommendationCuisineRecyclerViewAdapter mCuisineAdapter;
        private RecommendationAreaRecyclerViewAdapter mAreaAdapter;

        private RecommendationViewHolder(View itemView) {
            super(itemView);

            mRestaurantAdapter = new RecommendationRestaurantRecyclerViewAdapter();
            mCuisineAdapter = new RecommendationCuisineRecyclerViewAdapter();
            mAreaAdapter = new RecommendationAreaRecyclerViewAdapter();

            // One listener serves all three adapters, and each method starts an activity from
            // mContext.
            OnRecommendationTappedListener listener = new OnRecommendationTappedListener() {


                /**
                 * Open restaurant detail page.
                 */
                @Override
                public void onRestaurantTapped(Long restaurantId) {
                    Intent restaurantDetail = new Intent(mContext, RestaurantDetailActivity.class);
                    restaurantDetail.putExtra("RESTAURANT_ID", restaurantId);
                    mContext.startActivity(restaurantDetail);
                }

                /**
                 * Open search result page for cuisine.
                 */
                @Override
                public void onCuisineTapped(String cuisineName, int cuisineId) {
                    Intent intent = new Intent(mContext, SearchKeyWordActivity.class);
                    intent.putExtra("TITLE", cuisineName);
                    // cuisineId travels under the same TYPE key that result rows use for their row
                    // kind.
                    intent.putExtra("TYPE", cuisineId);
                    mContext.startActivity(intent);
                }

                /**
                 * Open location map page for area.
                 *
                 * @param area Area name
                 * @param latlng Latitude & longitude value.
                 */
                @Override
                public void onLocationTapped(String area, LatLng latlng) {
                    Intent intent = new Intent(mContext, LocationMapActivity.class);
                    intent.putExtra("AREA", area);
                    intent.putExtra("LATLNG", latlng);
                    mContext.startActivity(intent);
                }
            };

            mRestaurantAdapter.setListener(listener);
            mCuisineAdapter.setListener(listener);
            mAreaAdapter.setListener(listener);

            RecyclerView restaurantList = itemView.findViewById(R.id.search_recommendation_layout_restaurant);
            RecyclerView cuisineList = itemView.findViewById(R.id.search_recommendation_layout_cusine);
            RecyclerView areaList = itemView.findViewById(R.id.search_recommendation_layout_area);

            restaurantList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayout.HORIZONTAL, false));
            // Restaurant and area lists get SpaceItemDecoration(20, 0); the cuisine list has none.
            restaurantList.addItemDecoration(new SpaceItemDecoration(20, 0));
            restaurantList.setAdapter(mRestaurantAdapter);

            cuisineList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayout.HORIZONTAL, false));
            cuisineList.setAdapter(mCuisineAdapter);

            areaList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayout.HORIZONTAL, false));
            areaList.addItemDecoration(new SpaceItemDecoration(20, 0));
            areaList.setAdapter(mAreaAdapter);
        }

        /**
         * Each adapter receives the whole Recommendation object.
         */
        private void setData(Recommendation recommendations) {
            mRestaurantAdapter.setData(recommendations);
            mCuisineAdapter.setData(recommendations);
            mAreaAdapter.setData(recommendations);
        }
    }

    // =============================
    // Interface
    // =============================
    public interface OnRecommendationTappedListener {
        /**
         * Callbacks from the recommendation adapters; RecommendationViewHolder implements them to
         * open restaurant detail, a cuisine search or the location map.
         */
        void onRestaurantTapped(Long restaurantId);

        void onCuisineTapped(String cuisineName, int cuisineId);

        void onLocationTapped(String area, LatLng latLng);
    }

    // =============================
    // Search historys
    // =============================

    private ArrayList<String> mSearchHistoryArrayString = new ArrayList<>();
    /**
     * Scratch list for the latest location reply; after each reply it holds at most 3 entries.
     */
    private ArrayList<LocationSearch> mLocationSearchList = new ArrayList<>();
    /**
     * Receives the tapped history term after it has been moved to the newest position in stored
     * history.
     */
    public OnSearchHistoryListener onSearchHistoryTappedListener;
    /**
     * SharedPreferences key whose value is a JSON string array, oldest term first.
     */
    private static final String SEARCH_HISTORY_PREF = "searchHistory";

    public interface OnSearchHistoryListener {
        void onSearchHistoryTapped(String searchTerm);
    }

    /**
     * Returns history newest first. A missing preference passes null to Gson, which returns null,
     * so an empty list comes back; stored JSON is oldest first, so the list is reversed.
     */
    public static ArrayList<String> getSearchHistory() {

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(OffpeakApplication.getContext());
        String jsonSearchHistory = prefs.getString(SEARCH_HISTORY_PREF, null);

        String[] myTypes = new Gson().fromJson(jsonSearchHistory, String[].class);

        if (myTypes == null)
            return new ArrayList<>();
        else {
            ArrayList<String> searchHistory = new ArrayList<String>(Arrays.asList(myTypes));
            Collections.reverse(searchHistory);
            return searchHistory;
        }
    }

    public static void addSearchHistory(String newItem) {
        // This list is newest first.
        ArrayList<String> list = getSearchHistory();

        if (!TextUtils.isEmpty(newItem)) {
            // One-character terms are ignored, as are null and empty ones.
            if (newItem.length() >= 2) {
                // An existing term is removed and re-added at the end, so it becomes the newest
                // without a duplicate. Example: stored [a, b, c] reads as [c, b, a]; adding b
                // gives [c, a], reversed to [a, c], then [a, c, b].
                if (list.contains(newItem)) {
                    list.remove(list.indexOf(newItem));
                    Collections.reverse(list);
                    list.add(newItem);
                } else {
                    // Caps history at 10: with 10 newest-first entries, index 9 is the oldest and
                    // is dropped before the new term is appended.
                    int size = 10;
                    if (list.size() >= size) {
                        list.remove(size - 1);
                    }

                    // Reversing back to oldest first before appending keeps the stored order that
                    // getSearchHistory expects.
                    Collections.reverse(list);
                    list.add(newItem);
                }

                final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(OffpeakApplication.getContext());
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(SEARCH_HISTORY_PREF, new Gson().toJson(list));
                // apply writes to disk in the background, but later getSearchHistory calls see the
                // new value at once because the preferences are updated in memory first.
                editor.apply();
            }
        }
    }

}
