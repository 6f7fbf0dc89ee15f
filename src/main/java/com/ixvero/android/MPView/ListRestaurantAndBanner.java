/*
 * A vertical RecyclerView that shows restaurants together with a banner row, an optional location
 * warning, a filter indicator, a "no results" placeholder and a trailing load-more spinner. All
 * rows come from one mixed list, mData. Each setData variant rebuilds that list in a fixed order,
 * and the adapter's getItemViewType maps each entry to a row type by its runtime class and string
 * value. Banners are fetched during construction and swapped into the banner slot in place.
 * Binding the load-more row runs notifyLastItemHit once, and mIsLoading blocks repeat calls until
 * the next setData call clears it; passing hideLoading true removes the spinner and ends paging.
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

import com.ixvero.android.Models.AppBanner;
import com.ixvero.android.Models.Filter;
import com.ixvero.android.Models.Restaurant.Restaurant;
import com.ixvero.android.Models.Service.LocationClient;
import com.ixvero.android.Models.Service.NetworkingArrayListener;
import com.ixvero.android.Models.Service.NetworkingClient;
import com.ixvero.android.Models.Service.Permission;
import com.ixvero.android.Models.Service.ServiceHost;
import com.ixvero.android.Models.Track;
import com.ixvero.android.R;
import com.ixvero.android.activity.MainActivity;
import com.ixvero.android.activity.OffpeakApplication;
import com.ixvero.android.controller.FirebaseTracking;
import com.ixvero.android.controller.TrackingController;

import java.util.ArrayList;

public class ListRestaurantAndBanner extends RecyclerView {
    /**
     * Holds only Restaurant objects; each rebuild copies them into mData after the banner and
     * indicator rows.
     */
    public ArrayList<Restaurant> listRestaurants = new ArrayList();
    /**
     * This same list object is inserted into mData as the banner row, which is why the banner row
     * is recognised by instanceof ArrayList rather than by a key.
     */
    public ArrayList<AppBanner> mBanners = new ArrayList();
    /**
     * Row model for the adapter: sentinel strings, the banner ArrayList, or Restaurant objects. An
     * entry's index here is its adapter position.
     */
    public ArrayList<Object> mData = new ArrayList();
    /**
     * Run by the adapter when the load-more row is bound and no load is in flight; the caller is
     * expected to fetch the next page and then call a setData method, which resets mIsLoading.
     */
    public Runnable notifyLastItemHit;
    /**
     * Sentinel keys are matched with equals in getItemViewType. The location warning row uses the
     * literal "Location Warning" instead, so that string must stay identical in setData and
     * getItemViewType.
     */
    private final String FILTER_INDICATOR_DATA_KEY = "filter indicator";
    private final String PLACEHOLDER_DATA_KEY = "placeholder";
    private final String LOAD_MORE_DATA_KEY = "load more";
    /**
     * Position of the most recently bound row, compared with the next bound position to tell
     * whether the user is scrolling up or down.
     */
    private int lastItemPosition=-1;

    private RecyclerView.Adapter mAdapter;
    private Context mContext;
    private int mMargin;
    /**
     * Set true just before notifyLastItemHit runs and reset by every setData variant, so one page
     * request is made per spinner appearance.
     */
    private boolean mIsLoading = false;
    /**
     * True once a caller passes hideLoading, meaning no more pages; while true, rebuilds add no
     * load-more row.
     */
    private boolean mHideLoading = false;
    private Filter mCurrentFilter;
    private LinearLayoutManager mLayoutManager;

    /**
     * Values returned by getItemViewType; onCreateViewHolder has no branch for VIEW_TYPE_LOADING
     * and builds the spinner row in its fallback path.
     */
    private final static int VIEW_TYPE_LOADING = 0;
    private final static int VIEW_TYPE_ITEM = 1;
    private final static int VIEW_TYPE_BANNER = 2;
    private final static int VIEW_TYPE_WARNING = 3;
    private final static int VIEW_TYPE_FILTER_INDICATOR = 4;
    private final static int VIEW_TYPE_PLACEHOLDER = 5;

    /**
     * Receives taps on both the filter indicator row and the placeholder row.
     */
    public interface OnFilterIndicatorTapped {
        void filterIndicatorTapped();
    }

    /**
     * Each constructor runs iniUI, so building the view also installs the adapter and starts the
     * banner request.
     */
    public ListRestaurantAndBanner(Context context) {
        super(context);
        iniUI(context);
    }

    public ListRestaurantAndBanner(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        iniUI(context);
    }

    public ListRestaurantAndBanner(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        iniUI(context);
    }

    /**
     * Empties both lists, so no rows remain, not even the banner row; mBanners is kept and
     * reappears on the next rebuild.
     */
    public void resetUI() {
        if (listRestaurants == null) {
            return;
        }

        listRestaurants.clear();
        mData.clear();
        mAdapter.notifyDataSetChanged();
    }

    public void resetTimeTableData() {
        int firstItemPosition = mLayoutManager.findFirstVisibleItemPosition();
        int lastItemPosition = mLayoutManager.findLastVisibleItemPosition();

        for (int i = firstItemPosition; i <= lastItemPosition; i++) {
            if (getChildAt(i) instanceof RestaurantDisplayItem) {
                RestaurantDisplayItem viewHolder = (RestaurantDisplayItem) getChildAt(i);
            }
        }
    }

    /**
     * Two modes. With hideLoading true, la is ignored: only a trailing load-more row is removed
     * and paging stops. Otherwise the rows are rebuilt from la, without a location warning row.
     */
    public void setDataByHotPick(ArrayList<Restaurant> la, boolean hideLoading) {
        if (hideLoading) {
            mHideLoading = true;
            // Handle when scroll to load more data
            if (!mData.isEmpty() && mData.get(mData.size() - 1) instanceof String && ((String) mData.get(mData.size() - 1)).equals(LOAD_MORE_DATA_KEY)) {
                // After the removal, mData.size() equals the removed row's old index; for example,
                // with 5 rows, index 4 is removed, size becomes 4, and item 4 is reported as
                // removed.
                mData.remove(mData.size() - 1);
                mAdapter.notifyItemRemoved(mData.size());
            }
            mIsLoading = false;
        } else {
            // The emptied state is reported before rebuilding; the notifyDataSetChanged at the end
            // reports the new rows.
            listRestaurants.clear();
            mData.clear();
            mAdapter.notifyDataSetChanged();
            mHideLoading = false;

            // The banner row goes first even when mBanners is empty; binding skips an empty list,
            // so the row shows nothing.
            mData.add(mBanners);

            // Add Filter Indicator as needed
            if (mCurrentFilter != null && mCurrentFilter.isActive()) {
                mData.add(FILTER_INDICATOR_DATA_KEY);
            }

            listRestaurants.addAll(la);
            mData.addAll(listRestaurants);

            // The placeholder appears only when a filter is active, the result is empty and
            // banners exist.
            if (listRestaurants.isEmpty() && !mBanners.isEmpty() && mCurrentFilter != null && mCurrentFilter.isActive()) {
                mData.add(PLACEHOLDER_DATA_KEY);
            }

            // mHideLoading was just set false, so this branch always appends the spinner; a
            // typical result is [banners, "filter indicator", r1, r2, "load more"].
            if (!mHideLoading) {
                mData.add(LOAD_MORE_DATA_KEY);
            }

            mAdapter.notifyDataSetChanged();
            mIsLoading = false;
        }
    }

    /**
     * Same steps as setDataByHotPick: a full rebuild without a location warning row, or, with
     * hideLoading, only removal of the spinner.
     */
    public void setDataByTrending(ArrayList<Restaurant> la, boolean hideLoading) {
        if (hideLoading) {
            mHideLoading = true;
            // Handle when scroll to load more data
            if (!mData.isEmpty() && mData.get(mData.size() - 1) instanceof String && ((String) mData.get(mData.size() - 1)).equals(LOAD_MORE_DATA_KEY)) {
                mData.remove(mData.size() - 1);
                mAdapter.notifyItemRemoved(mData.size());
            }
            mIsLoading = false;
        } else {
            listRestaurants.clear();
            mData.clear();
            mAdapter.notifyDataSetChanged();
            mHideLoading = false;

            mData.add(mBanners);

            // Add Filter Indicator as needed
            if (mCurrentFilter != null && mCurrentFilter.isActive()) {
                mData.add(FILTER_INDICATOR_DATA_KEY);
            }

            listRestaurants.addAll(la);
            mData.addAll(listRestaurants);

            if (listRestaurants.isEmpty() && !mBanners.isEmpty() && mCurrentFilter != null && mCurrentFilter.isActive()) {
                mData.add(PLACEHOLDER_DATA_KEY);
            }

            if (!mHideLoading) {
                mData.add(LOAD_MORE_DATA_KEY);
            }

            mAdapter.notifyDataSetChanged();
            mIsLoading = false;
        }
    }

    public boolean getHideLoading() {
        return mHideLoading;
    }

    /**
     * Main rebuild, which unlike the two feed-specific variants can put a location warning row
     * first. A null la resets both flags and returns with the current rows untouched.
     */
    public void setData(ArrayList<Restaurant> la, boolean hideLoading, Boolean keepExisting, Boolean clearFilter) {
        if (hideLoading) {
            mHideLoading = true;

            // Handle when scroll to load more data
            if (!mData.isEmpty() && mData.get(mData.size() - 1) instanceof String && ((String) mData.get(mData.size() - 1)).equals(LOAD_MORE_DATA_KEY)) {
                mData.remove(mData.size() - 1);
                mAdapter.notifyItemRemoved(mData.size());
            }
            mIsLoading = false;
        } else {
            if (la == null) {
                mHideLoading = false;
                mIsLoading = false;
                return;
            }

            if (la.isEmpty()) {
                listRestaurants.clear();
            }

            if (clearFilter) {
                listRestaurants.clear();
            }

            // Emptied unconditionally, so after the rebuild listRestaurants holds exactly the
            // elements of la.
            listRestaurants.clear();
            mHideLoading = false;
            mData.clear();
            mAdapter.notifyDataSetChanged();

            listRestaurants.addAll(la);

            // Show the location warning when location services are off or not permitted
            if (!LocationClient.isLocationServicesEnabled() || !Permission.hasLocationPermission()) {
                // With the warning present it takes index 0 and the banner row moves to index 1,
                // which matches the default slot that setBanners computes.
                mData.add("Location Warning");
            }

            mData.add(mBanners);

            // Add Filter Indicator as needed
            if (mCurrentFilter != null && mCurrentFilter.isActive()) {
                mData.add(FILTER_INDICATOR_DATA_KEY);
            }

            mData.addAll(listRestaurants);

            if (listRestaurants.isEmpty() && !mBanners.isEmpty() && mCurrentFilter != null && mCurrentFilter.isActive()) {
                mData.add(PLACEHOLDER_DATA_KEY);
            }

            // mHideLoading was set false above, so the spinner row is appended on every non-null
            // rebuild.
            if (!mHideLoading) {
                mData.add(LOAD_MORE_DATA_KEY);
            }

            mAdapter.notifyDataSetChanged();
            mIsLoading = false;
        }
    }
    /**
     * Only stores the filter; it affects the indicator and placeholder rows on the next rebuild
     * and is passed to banner holders when they are created.
     */
    public void setFilter(Filter filter){
        mCurrentFilter=filter;
    }
    /**
     * Forwards with clearFilter false.
     */
    public void setData(ArrayList<Restaurant> la, Boolean hideLoading, Boolean keepExisting){
        setData(la,hideLoading,keepExisting,false);
    }
    /**
     * Forwards with keepExisting false and, through the next overload, clearFilter false.
     */
    public void setData(ArrayList<Restaurant> la, Boolean hideLoading){
        setData(la,hideLoading,false);
    }

    /**
     * The banner row is found by searching mData; when none is present, index 1 is used if the
     * location warning would be shown, otherwise 0. The slot is replaced only when mData already
     * reaches that index.
     * The adapter is notified either way.
     */
    public void setBanners(ArrayList<AppBanner> banners) {
        mBanners = banners;
        // The fallback index assumes a warning row sits before the banners whenever location is
        // unavailable.
        int bannerIndex = LocationClient.isLocationServicesEnabled() && Permission.hasLocationPermission() ? 0 : 1;
        // The first ArrayList entry is the banner row; for example, in ["Location Warning",
        // oldBanners, r1] the search finds index 1.
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i) instanceof ArrayList) {
                bannerIndex = i;
                break;
            }
        }

        if (mData.size() > bannerIndex) {
            // Replacing the slot in place keeps the positions of all other rows, so only that one
            // row needs rebinding.
            mData.set(bannerIndex, mBanners);
        }

        mAdapter.notifyItemChanged(bannerIndex);
    }

    /**
     * The adapter must be installed before loadBanners, because its callbacks call setBanners,
     * which notifies mAdapter.
     */
    private void iniUI(Context context) {
        this.mContext = context;
        // Spacing used for the bottom margin of the spinner and restaurant rows and the top margin
        // of the restaurant row at position 1.
        mMargin = (int) getResources().getDimension(R.dimen.dp6);
        setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        setLayoutManager(mLayoutManager);

        setupAdapter();
        loadBanners();
    }

    /**
     * Records an impression for each returned banner, then installs the list. On failure, the
     * previously held banners are applied again so the banner row still rebinds.
     */
    public void loadBanners() {
        NetworkingClient.sharedInstance().getAppBannersForCountry(new NetworkingArrayListener<AppBanner>() {
            @Override
            public void onSuccess(@NonNull ArrayList<AppBanner> arrayList) {
                for (int i=0;i<arrayList.size();i++) {
                    AppBanner aBanner=arrayList.get(i);
                    // Types 0 and 1 pass keywords as the last Track argument; other type values
                    // record no impression but are still displayed.
                    if (aBanner.type == 0) {
                        TrackingController.INSTANCE.addTracking(new Track(null, Track.Category.Impression, Track.Impression.Banner.getString(), aBanner.keywords));
                    } else if (aBanner.type == 1) {
                        TrackingController.INSTANCE.addTracking(new Track(null, Track.Category.Impression, Track.Impression.Banner.getString(), aBanner.keywords));
                    } else if (aBanner.type == 2) {
                        // For type 2, keywords must parse as an int, which is passed as the first
                        // Track argument.
                        TrackingController.INSTANCE.addTracking(new Track(Integer.parseInt(aBanner.keywords), Track.Category.Impression, Track.Impression.Banner.getString(), null));
                    }
                }
                mBanners = arrayList;
                setBanners(mBanners);
            }

            @Override
            public void onError(int i, String s) {
                setBanners(mBanners);
            }
        });
    }

    /**
     * The anonymous adapter reads the outer fields directly, so changes to mData, mBanners and the
     * flags show up on the next bind.
     */
    private void setupAdapter() {
        mAdapter =
                new RecyclerView.Adapter() {
                    @NonNull
                    @Override
                    public RecyclerView.ViewHolder onCreateViewHolder(
                            @NonNull ViewGroup parent, int viewType) {
                        if (viewType == VIEW_TYPE_BANNER) {

                            View v = LayoutInflater
                                    .from(parent.getContext())
                                    .inflate(R.layout.viewholder_app_banners, parent
                                            , false);

                            BannersViewHolder holder;
                            holder = new BannersViewHolder(v, mContext, mCurrentFilter);
                            return holder;
                        } else if (viewType == VIEW_TYPE_ITEM) {
                            // Restaurant rows are created in code, not inflated from a layout.
                            RestaurantDisplayItem viewRest = new RestaurantDisplayItem(getContext());
                            return new RestaurantHolder(viewRest);
                        } else if (viewType == VIEW_TYPE_WARNING) {
                            // Create a new view.
                            View v = LayoutInflater.from(parent.getContext())
                                    .inflate(R.layout.warning_message_viewholder, parent, false);

                            return new WarningMessageViewHolder(v);
                        } else if (viewType == VIEW_TYPE_FILTER_INDICATOR) {
                            View v = LayoutInflater.from(parent.getContext())
                                    .inflate(R.layout.viewholder_filter_indicator, parent, false);

                            return new FilterIndicatorHolder(v);
                        } else if (viewType == VIEW_TYPE_PLACEHOLDER) {
                            // Create a new view.
                            View v = LayoutInflater.from(parent.getContext())
                                    .inflate(R.layout.placeholder_viewholder, parent, false);

                            return new PlaceholderViewHolder(v);
                        }

                        // Reached for VIEW_TYPE_LOADING and for any type without its own branch;
                        // the spinner's drawable is tinted with the lightRed colour.
                        View loadMoreView =
                                View.inflate(parent.getContext(), R.layout.load_more_row, null);
                        ProgressBar progressBar =
                                (ProgressBar) loadMoreView.findViewById(R.id.loadMore_progressBar);
                        progressBar
                                .getIndeterminateDrawable()
                                .setColorFilter(
                                        ActivityCompat.getColor(getContext(), R.color.lightRed),
                                        PorterDuff.Mode.MULTIPLY);
                        // RecyclerView.ViewHolder is abstract, so a trivial anonymous subclass
                        // wraps the spinner view.
                        return new RecyclerView.ViewHolder(loadMoreView) {
                            @Override
                            public String toString() {
                                return super.toString();
                            }
                        };
                    }

                    @Override
                    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                        int viewType = getItemViewType(position);
                        // Positions 0 to 2 always hide the scroll button. Further down, binding a
                        // higher position than the last one (scrolling down) hides it, and a lower
                        // one (scrolling up) shows it; for example, lastItemPosition 10 and
                        // position 6 shows it. The cast requires mContext to be a MainActivity.
                        if (position < 3) {
                            ((MainActivity) mContext).showScrollButton(false);
                        } else {
                            if(position>lastItemPosition) {
                                ((MainActivity) mContext).showScrollButton(false);
                            }else{
                                ((MainActivity) mContext).showScrollButton(true);
                            }
                        }
                        lastItemPosition=position;
                        if (viewType == VIEW_TYPE_WARNING) {
                            WarningMessageViewHolder warningHolder = (WarningMessageViewHolder) holder;
                            String warningMsg = OffpeakApplication.getContext().getString(R.string.title_unable_determine_location);
                            // The formatted message includes the current country's capital and
                            // name, followed by a full stop.
                            warningHolder.mWarningMessageText.setText(String.format(warningMsg, LocationClient.sharedInstance().getCountry().getCountryCapitalString() + ", " + LocationClient.sharedInstance().getCountry().getCountryString() + "."));
                            warningHolder.mView.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Re-checks on each tap, so it does nothing once permission
                                    // and location services are both available.
                                    if (!Permission.hasLocationPermission() || !LocationClient.isLocationServicesEnabled()) {
                                        ServiceHost.handleEventTrackingAnalytics("HomeFragment",
                                                "Location-Warning-Click", "Show-Location-Permission");

                                        TrackingController.INSTANCE.addTracking(new Track(null, Track.Category.Interaction, Track.Interaction.SolveIssue.getString(), null));
                                        FirebaseTracking.INSTANCE.addEvent("location_warning", null);

                                        ((MainActivity) mContext).askLocationPermissionAndEnable();
                                    }
                                }
                            });
                        } else if (viewType == VIEW_TYPE_LOADING) {
                            // The spinner row has a fixed height of 40dp plus a bottom margin.
                            RecyclerView.LayoutParams params =
                                    new RecyclerView.LayoutParams(
                                            LayoutParams.MATCH_PARENT,
                                            (int) getResources().getDimension(R.dimen.dp40));
                            params.setMargins(0, 0, 0, mMargin);
                            holder.itemView.setLayoutParams(params);

                            // Hit the last item, load more from parent
                            if (notifyLastItemHit != null && !mIsLoading) {
                                mIsLoading = true;
                                notifyLastItemHit.run();
                            }
                        } else if (viewType == VIEW_TYPE_BANNER) {
                            BannersViewHolder bannerHolder = (BannersViewHolder) holder;
                            // An empty list leaves the holder's earlier content unchanged.
                            if (!mBanners.isEmpty()) {
                                bannerHolder.setBanners(mBanners);
                            }
                        } else if (viewType == VIEW_TYPE_ITEM) {
                            RecyclerView.LayoutParams params =
                                    new LayoutParams(
                                            LayoutParams.MATCH_PARENT,
                                            LayoutParams.WRAP_CONTENT);
                            // The extra top margin applies only at position 1, the row directly
                            // after a banner row at index 0 when no warning or indicator precedes
                            // it.
                            params.setMargins(0, position == 1 ? mMargin : 0, 0, mMargin);
                            holder.itemView.setLayoutParams(params);

                            // Entries that are neither strings nor lists are the Restaurant
                            // objects added by the setData methods.
                            Restaurant r = (Restaurant) mData.get(position);

                            RestaurantHolder restaurantHolder = (RestaurantHolder) holder;
                            restaurantHolder.setRestaurant(r);
                        } else if (viewType == VIEW_TYPE_PLACEHOLDER) {
                            PlaceholderViewHolder placeholderHolder = (PlaceholderViewHolder) holder;

                            placeholderHolder.mMessageTitleText.setText(R.string.title_no_results_found);
                            // The browse button is hidden; tapping the placeholder goes to the
                            // same filter listener as the indicator row.
                            placeholderHolder.mBrowseNowButton.setVisibility(GONE);

                            placeholderHolder.mView.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (filterListener != null) {
                                        filterListener.filterIndicatorTapped();
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public int getItemViewType(int position) {
                        // Strings map to their sentinel row types, any ArrayList maps to the
                        // banner row, and every other entry is treated as a restaurant.
                        Object obj = mData.get(position);
                        if (obj instanceof String) {
                            String data = (String) obj;
                            if (data.equals("Location Warning")) {
                                return VIEW_TYPE_WARNING;
                            } else if (data.equals(LOAD_MORE_DATA_KEY)) {
                                return VIEW_TYPE_LOADING;
                            } else if (data.equals(FILTER_INDICATOR_DATA_KEY)) {
                                return VIEW_TYPE_FILTER_INDICATOR;
                            } else if (data.equals(PLACEHOLDER_DATA_KEY)) {
                                return VIEW_TYPE_PLACEHOLDER;
                            }
                        } else if (obj instanceof ArrayList) {
                            return VIEW_TYPE_BANNER;
                        }

                        return VIEW_TYPE_ITEM;
                    }

                    @Override
                    public int getItemCount() {
                        // The count equals the size of mData, and is zero when it is empty or
                        // null.
                        return (mData == null || mData.size() == 0) ? 0 : mData.size();
                    }
                };

        setAdapter(mAdapter);
    }

    /**
     * Read when a tap happens, not when the row is created, so a listener set later still receives
     * taps.
     */
    private OnFilterIndicatorTapped filterListener;

    public void setFilterListener(OnFilterIndicatorTapped listener) {
        filterListener = listener;
    }

    /**
     * The click handler is attached once when the holder is created; as an inner class it reads
     * the outer filterListener on each tap.
     */
    public class FilterIndicatorHolder extends RecyclerView.ViewHolder {

        FilterIndicatorHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (filterListener != null) {
                        filterListener.filterIndicatorTapped();
                    }
                }
            });
        }
    }

    /**
     * Holder whose itemView is the RestaurantDisplayItem itself; setShowBanner is applied once per
     * created view, not on every bind.
     */
    private class RestaurantHolder extends RecyclerView.ViewHolder {
        RestaurantDisplayItem restShortView;

        RestaurantHolder(View v) {
            super(v);
            restShortView = (RestaurantDisplayItem) v;
            restShortView.setShowBanner();
        }

        /**
         * Sets the banner URL before passing the restaurant, with null as the second argument.
         */
        public void setRestaurant(Restaurant restaurant) {
            restShortView.setBanner(restaurant.getBannerURL());
            restShortView.setRestaurant(restaurant, null);
        }
    }
}
