/*
 * Displays restaurants in a scrolling list, either vertically as full cards or horizontally as map
 * cards, with optional filter-indicator and "no results" rows. Callers load data through
 * setRestaurants, which rebuilds the shared mData list of mixed entries (marker strings and
 * Restaurant objects) and refreshes the anonymous adapter that iniUI builds. The adapter picks a
 * view type for each entry, binds restaurants into holders, and asks the load-more listener for
 * another page when the last vertical restaurant is bound while more remain. Taps on the filter
 * indicator or the placeholder go to the filter listener, and scroll requests either jump to a
 * matching restaurant or go to the scrolled listener.
 */
package com.ixvero.android.MPView;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.google.android.gms.maps.model.LatLng;
import com.ixvero.android.Models.Filter;
import com.ixvero.android.Models.Restaurant.Restaurant;
import com.ixvero.android.R;

import java.util.ArrayList;

public class ListRestaurant extends RecyclerView {
    private LinearLayoutManager mLayoutManager;
    private Adapter mAdapter;
    /**
     * Shared by reference with the adapter: getItemCount and getItemViewType read it directly, so
     * every change must be followed by a notify call on the adapter.
     */
    public ArrayList<Object> mData;

    private boolean isLoading;
    private boolean mHideLoading;

    /**
     * Boxed flags that iniUI and the adapter unbox; a null value would throw when read.
     */
    private Boolean mIsVertical;
    private Boolean mIsAllRestaurantLoaded;

    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder; any code
     * other than the item, filter and placeholder types gets the load-more row.
     */
    private final int VIEW_TYPE_LOADING = 0;
    private final int VIEW_TYPE_ITEM = 1;
    private final int VIEW_TYPE_FILTER_INDICATOR = 2;
    private final int VIEW_TYPE_PLACEHOLDER = 3;
    // Marker entries placed in mData alongside restaurants
    private final String FILTER_INDICATOR_DATA_KEY = "filter indicator";
    private final String PLACEHOLDER_DATA_KEY = "placeholder";
    public Runnable notifyLastItemHit;
    private OnLoadMore loadMoreListener;
    private OnFilterIndicatorTapped filterListener;
    private OnRestaurantScrolled onRestaurantScrolledListener;
    /**
     * Passed to every restaurant holder on bind; may be null.
     */
    private LatLng mCustomCentreCoordinate;

    /**
     * Each constructor sets vertical mode and "all loaded" before iniUI, because iniUI reads
     * mIsVertical to choose the orientation.
     */
    public ListRestaurant(Context context) {
        super(context);
        mData = new ArrayList<>();
        isLoading = false;
        mHideLoading = false;
        mIsVertical = true;
        mIsAllRestaurantLoaded = true;
        iniUI();
    }

    public ListRestaurant(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mData = new ArrayList<>();
        isLoading = false;
        mHideLoading = false;
        mIsVertical = true;
        mIsAllRestaurantLoaded = true;
        iniUI();
    }

    public ListRestaurant(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mData = new ArrayList<>();
        isLoading = false;
        mHideLoading = false;
        mIsVertical = true;
        mIsAllRestaurantLoaded = true;
        iniUI();
    }

    public void resetTimeTableData(){
        for (int i = mLayoutManager.findFirstVisibleItemPosition() ; i <= mLayoutManager.findLastVisibleItemPosition() ; i++) {
            if (getChildAt(i) instanceof RestaurantDisplayItem){
                RestaurantDisplayItem temp = (RestaurantDisplayItem) getChildAt(i);
            }
        }
    }

    public void setFilterListener(OnFilterIndicatorTapped filterListener) {
        this.filterListener = filterListener;
    }
    public void setLoadMoreListener(OnLoadMore loadMoreListener){
        this.loadMoreListener = loadMoreListener;
    }
    public void setOnRestaurantScrolledListener(OnRestaurantScrolled onRestaurantScrolledListener){
        this.onRestaurantScrolledListener = onRestaurantScrolledListener;
    }

    /**
     * Jumps to the first entry whose latitude and longitude both compare equal with ==, without
     * animation. Marker strings fail the cast, and the exception is swallowed, so they are
     * skipped: with mData = [filter indicator, A, B] and a match on B, index 0 is skipped, index 1
     * does not match and the list scrolls to 2.
     */
    public void setSmoothScrollToPosition(Restaurant restaurant){
        for (int i=0; i<mData.size(); i++){
            try {
                Restaurant temp = (Restaurant)mData.get(i);
                if (restaurant.getLatitude() == temp.getLatitude()
                        && restaurant.getLongitude() == temp.getLongitude()){
                    scrollToPosition(i);
                    break;
                }
            } catch (Exception e){
            }
        }
    }

    /**
     * Does not scroll the list itself; it only hands the restaurant at that position to the
     * scrolled listener, and does nothing when no listener is set. Passing the index of a marker
     * entry throws a ClassCastException.
     */
    public void setSmoothScrollToPosition(int position){
        if (onRestaurantScrolledListener !=null)
            onRestaurantScrolledListener.scrollToRestaurant((Restaurant) mData.get(position));
    }

    public void setRestaurants(ArrayList<Restaurant> remoteRestaurants,
                               @Nullable Filter filter,
                               Boolean isVertical, Boolean isAllRestaurantLoaded,
                               @Nullable LatLng customCentreCoordinate){
        mIsVertical = isVertical;
        mIsAllRestaurantLoaded = isAllRestaurantLoaded;
        mCustomCentreCoordinate = customCentreCoordinate;
        // Horizontal mode rebuilds the layout manager and adapter so the new orientation and map
        // holders apply; vertical mode keeps the existing ones.
        if (!mIsVertical) iniUI();
        mHideLoading = true;
        isLoading = false;
        mData.clear();
        // The indicator is added first, so in vertical mode with an active filter every restaurant
        // sits one index later than in remoteRestaurants.
        if (filter != null && mIsVertical && filter.isActive()){
            mData.add(FILTER_INDICATOR_DATA_KEY);
        }
        mData.addAll(remoteRestaurants);
        // An empty result becomes a single placeholder row, or [indicator, placeholder] when the
        // filter row is shown.
        if (remoteRestaurants.isEmpty()){
            mData.add(PLACEHOLDER_DATA_KEY);
        }
        mAdapter.notifyDataSetChanged();
    }

    private void iniUI(){
        this.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getContext());
        if (mIsVertical) mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        else mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        this.setLayoutManager(mLayoutManager);
        mAdapter = new Adapter() {
            @NonNull
            @Override
            public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // The holder class depends on mIsVertical at creation time, which is why
                // setRestaurants rebuilds the adapter when switching to horizontal.
                if (viewType == VIEW_TYPE_ITEM && mIsVertical){
                    RestaurantDisplayItem restShortView = new RestaurantDisplayItem(getContext());
                    return new RestaurantHolder(restShortView);
                } else if (viewType == VIEW_TYPE_ITEM && !mIsVertical){
                    MapRestaurantDisplayItem restShortView = new MapRestaurantDisplayItem(getContext());
                    return new MapRestaurantHolder(restShortView);
                } else if (viewType == VIEW_TYPE_FILTER_INDICATOR){
                    View view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.viewholder_filter_indicator, parent,
                                    false);
                    return new FilterIndicatorHolder(view);
                } else if (viewType == VIEW_TYPE_PLACEHOLDER){
                    View view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.placeholder_viewholder, parent,
                                    false);
                    return new PlaceholderViewHolder(view);
                } else {
                    // Fallback row for any other view type: a progress spinner tinted light red
                    // with the MULTIPLY blend mode.
                    View view = View.inflate(parent.getContext(), R.layout.load_more_row, null);
                    ProgressBar progressBar= view.findViewById(R.id.loadMore_progressBar);
                    progressBar.getIndeterminateDrawable().setColorFilter(ActivityCompat.getColor(getContext(), R.color.lightRed), PorterDuff.Mode.MULTIPLY);
                    return new ViewHolder(view) {
                        @Override
                        public String toString() {
                            return super.toString();
                        }
                    };
                }
            }

            @Override
            public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
                // Only item and placeholder rows need binding; the filter indicator sets up its
                // click handler when it is created.
                int itemViewType = getItemViewType(position);
                if (itemViewType == VIEW_TYPE_ITEM) {
                    RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams
                            (RecyclerView.LayoutParams.MATCH_PARENT,
                                    RecyclerView.LayoutParams.WRAP_CONTENT);
                    if (holder instanceof RestaurantHolder){
                        RestaurantHolder restaurantHolder = ((RestaurantHolder) holder);
                        restaurantHolder.restShortView.setLayoutParams(layoutParams);
                        restaurantHolder.setRestaurant((Restaurant) mData.get(position));
                    } else if (holder instanceof MapRestaurantHolder){
                        MapRestaurantHolder mapRestaurantHolder = ((MapRestaurantHolder) holder);
                        mapRestaurantHolder.restShortView.setLayoutParams(layoutParams);
                        mapRestaurantHolder.setRestaurant((Restaurant) mData.get(position));
                    } else {
                        // Example: with 5 entries and positions 0 to 4 all visible, 4 - 0 + 1
                        // equals 5, so the row is hidden.
                        int firstVisiblePosition = mLayoutManager.findFirstVisibleItemPosition();
                        int lastVisiblePosition = mLayoutManager.findLastVisibleItemPosition();

                        // Hide the loading row when every item already fits on screen
                        if (lastVisiblePosition - firstVisiblePosition + 1 != mData.size()
                                && mData.size() != 0){
                            holder.itemView.setVisibility(VISIBLE);
                        } else{
                            holder.itemView.setVisibility(GONE);
                        }
                        holder.itemView.setLayoutParams(layoutParams);
                    }

                    // Binding the last entry in vertical mode while more remain asks for the next
                    // page; with 20 entries, binding position 19 triggers it. The listener is
                    // called without a null check, so it must be set whenever
                    // isAllRestaurantLoaded is false. A trailing placeholder never triggers this
                    // because it is not an item row.
                    if (mIsVertical && !mIsAllRestaurantLoaded
                            && position == mData.size() - 1){
                        loadMoreListener.loadMore();
                    }
                } else if (itemViewType == VIEW_TYPE_PLACEHOLDER){
                    // Sets the "no results" title, hides the browse button and sends a tap
                    // anywhere on the row to the filter listener.
                    PlaceholderViewHolder placeholderHolder = (PlaceholderViewHolder) holder;
                    placeholderHolder.mMessageTitleText.setText(R.string.title_no_results_found);
                    placeholderHolder.mBrowseNowButton.setVisibility(View.GONE);
                    placeholderHolder.mView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (filterListener != null) filterListener.filterIndicatorTapped();
                        }
                    });
                }
            }

            @Override
            public int getItemViewType(int position) {
                // Only the two marker strings get their own types; restaurants and any other
                // entries are treated as restaurant items.
                Object object = mData.get(position);
                if (object instanceof String){
                    String objectString = (String) object;
                    if (objectString.equals(FILTER_INDICATOR_DATA_KEY)) return VIEW_TYPE_FILTER_INDICATOR;
                    if (objectString.equals(PLACEHOLDER_DATA_KEY)) return VIEW_TYPE_PLACEHOLDER;
                    else return VIEW_TYPE_ITEM;
                }
                return VIEW_TYPE_ITEM;
            }

            @Override
            public int getItemCount() {
                 return mData.size();
            }
        };
        // Replaces any earlier adapter, so rows bound before a rebuild are discarded.
        this.setAdapter(mAdapter);
    }

    public interface OnFilterIndicatorTapped {
        void filterIndicatorTapped();
    }

    public interface OnRestaurantScrolled{
        void scrollToRestaurant(Restaurant restaurant);
    }

    /**
     * The listener field is read when the tap happens, so a listener set after this holder is
     * created still receives the tap.
     */
    public class FilterIndicatorHolder extends ViewHolder{
        FilterIndicatorHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (filterListener != null) filterListener.filterIndicatorTapped();
                }
            });
        }
    }

    /**
     * Used only in vertical mode; the banner is turned on once at construction, and each bind
     * updates the banner URL before the restaurant details.
     */
    private class RestaurantHolder extends ViewHolder{
        public RestaurantDisplayItem restShortView;

        RestaurantHolder(View itemView) {
            super(itemView);
            restShortView = (RestaurantDisplayItem) itemView;
            restShortView.setShowBanner();
        }

        public void setRestaurant(Restaurant rest){
            restShortView.setBanner(rest.getBannerURL());
            restShortView.setRestaurant(rest, mCustomCentreCoordinate);
        }
    }

    /**
     * Used only in horizontal mode; it shows no banner and binds just the restaurant and the
     * optional centre coordinate.
     */
    private class MapRestaurantHolder extends ViewHolder{
        public MapRestaurantDisplayItem restShortView;

        MapRestaurantHolder(View itemView) {
            super(itemView);
            restShortView = (MapRestaurantDisplayItem) itemView;
        }

        public void setRestaurant(Restaurant rest){
            restShortView.setRestaurant(rest, mCustomCentreCoordinate);
        }
    }

    /**
     * Called when the last vertical restaurant row is bound while isAllRestaurantLoaded is false.
     */
    public interface OnLoadMore{
        void loadMore();
    }
}
