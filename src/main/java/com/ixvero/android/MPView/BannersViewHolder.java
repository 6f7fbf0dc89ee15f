/*
 * Shows app banners as an endlessly repeating horizontal carousel that advances by itself and
 * keeps a row of indicator dots in step with the visible banner. The outer holder owns a
 * RecyclerView whose anonymous adapter maps a large virtual position range onto the banner list by
 * modulo, so swiping seems never to reach an end. A one-shot Timer is rescheduled on every scroll
 * event, so an automatic advance only happens after a pause with no scrolling. Each banner is
 * drawn by the nested holder, and its click handler chooses among search, theme, restaurant or
 * hot-pick screens by the banner's type and keywords.
 */
package com.ixvero.android.MPView;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.ixvero.android.MPView.ViewLib.CustomViewPager;
import com.ixvero.android.Models.AppBanner;
import com.ixvero.android.Models.Filter;
import com.ixvero.android.Models.Service.ServiceHost;
import com.ixvero.android.Models.Theme;
import com.ixvero.android.Models.Track;
import com.ixvero.android.R;
import com.ixvero.android.activity.MainActivity;
import com.ixvero.android.activity.RestaurantDetailActivity;
import com.ixvero.android.activity.ThemeResultActivity;
import com.ixvero.android.controller.FirebaseTracking;
import com.ixvero.android.controller.TrackingController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/*
App banner viewholder object
 */

class BannersViewHolder extends RecyclerView.ViewHolder{
    /**
     * Replaced wholesale by setBanners; when it is empty the adapter shows one placeholder item
     * and the auto-swiper stops itself.
     */
    private ArrayList<AppBanner> sAppBanners = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    /**
     * Static, so the virtual position is shared by every instance of this holder and kept when a
     * new one is built; zero means no position has been set yet.
     */
    private static int mCurrentBannerPosition = 0;
    private AutoSwiperTask mAutoSwiperTask;
    private Timer mTimer;
    /**
     * Milliseconds with no scrolling before the carousel advances by one banner.
     */
    private final int PAUSE_TIME = 5500;
    private Context mContext;
    private Filter mFilter;
    //indicator
    private LinearLayout pagerIndicatorLayout;
    /**
     * One dot per banner, rebuilt by setupPagerIndidcatorDots; index i lights up for any virtual
     * position p where p % size == i.
     */
    private ImageView[] ivArrayDotsPager ;

    BannersViewHolder(View v, Context context, Filter filter){
        super(v);
        mContext = context;
        mFilter = filter;
        mRecyclerView = v.findViewById(R.id.recyclerview_banners);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(v.getContext(), LinearLayoutManager.HORIZONTAL, false));
        mRecyclerView.setClipToPadding(false);
        // The 40-pixel side padding with clipToPadding off lets neighbouring banners peek in; it
        // matches the 80 pixels taken off the item width below.
        mRecyclerView.setPadding(40,0,40,0);
        //indicator
        pagerIndicatorLayout = v.findViewById(R.id.pager_indicator_layout);
        mAdapter = new RecyclerView.Adapter() {

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View myView = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewholder_app_banner, parent, false);
                // Each banner is the screen width minus both side paddings and half as tall, e.g.
                // 1080 px wide gives 1000 x 500.
                int width = itemView.getContext().getResources().getDisplayMetrics().widthPixels-80;
                final int height = width/2;
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(width,height);
                myView.setLayoutParams(param);
                return new BannerViewHolder(myView, mContext, mFilter);
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                BannerViewHolder bannerViewHolder = ((BannerViewHolder)holder);
                // With no banners the single placeholder item keeps the no-image drawable its
                // holder was created with.
                if(sAppBanners.isEmpty()) return;
                bannerViewHolder.setBanner(sAppBanners.get(position % sAppBanners.size()));
            }

            @Override
            public int getItemCount() {
                if(sAppBanners.isEmpty()) return  1;
                // A hundred copies of the list give the endless effect; with 3 banners there are
                // 300 positions, and position 151 binds banner 151 % 3 = 1.
                return sAppBanners.size()*100;
            }
        };
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any scroll, including the automatic one, pushes the next advance back a full
                // pause.
                scheduleAutoSwiperTask();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scheduleAutoSwiperTask();
            }
        });
        //add to parent so that we can scroll
        CustomViewPager.s_intercepChild.add(v);

    }

    /**
     * Only one timer is live at a time: the old one is cancelled before a new single-shot task is
     * scheduled.
     */
    private void scheduleAutoSwiperTask(){
        if(mTimer!=null ) mTimer.cancel();
        mTimer = new Timer();
        mAutoSwiperTask = new AutoSwiperTask();
        mTimer.schedule(mAutoSwiperTask, PAUSE_TIME);
    }

    public void setBanners(ArrayList<AppBanner> banners) {
        sAppBanners = banners;
        mAdapter.notifyDataSetChanged();
        // Starting in the middle of the range leaves room to scroll either way; with 3 banners
        // this is 150, which maps to banner 0.
        if(mCurrentBannerPosition == 0) mCurrentBannerPosition = sAppBanners.size()*50;
        if(!sAppBanners.isEmpty()){
            scheduleAutoSwiperTask();
            setupPagerIndidcatorDots();
        }
        // Runs even when the list is empty, where the only position is the placeholder.
        mRecyclerView.scrollToPosition(mCurrentBannerPosition);

    }

    /**
     * Builds one dot per banner, lights the one for the current position and attaches page
     * snapping so each swipe settles on a single banner.
     */
    private void setupPagerIndidcatorDots(){
        if(sAppBanners.isEmpty()) return;
        pagerIndicatorLayout.removeAllViews();
        ivArrayDotsPager = new ImageView[sAppBanners.size()];
        for( int i = 0; i < ivArrayDotsPager.length; i++){
            ivArrayDotsPager[i] = new ImageView(mContext);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(8, 0, 8, 0);
            ivArrayDotsPager[i].setLayoutParams(params);

            ivArrayDotsPager[i].setImageResource(R.drawable.pager_indicator_default);
            pagerIndicatorLayout.addView(ivArrayDotsPager[i]);
            pagerIndicatorLayout.bringToFront();
        }
        // Reduces the virtual position to a banner index, e.g. 152 with 3 banners gives dot 2.
        int position = mCurrentBannerPosition%sAppBanners.size();
        ivArrayDotsPager[position].setImageResource(R.drawable.pager_indicator_selected);
        final SnapHelper snapHelper = new PagerSnapHelper();
        // A RecyclerView accepts only one fling listener, so the snap helper is attached only when
        // none is set yet.
        if(mRecyclerView.getOnFlingListener() == null){
            snapHelper.attachToRecyclerView(mRecyclerView);
        }

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The current position and dots are updated only once scrolling has settled, from
                // the banner the snap helper centres.
                if(newState == RecyclerView.SCROLL_STATE_IDLE) {
                    View view = snapHelper.findSnapView(mRecyclerView.getLayoutManager());
                    int position = recyclerView.getLayoutManager().getPosition(view);
                    mCurrentBannerPosition = position;
                    for (int i = 0; i < sAppBanners.size(); i++)
                        ivArrayDotsPager[i].setImageResource(R.drawable.pager_indicator_default);
                    int indexSelected = position % sAppBanners.size();
                    ivArrayDotsPager[indexSelected].setImageResource(R.drawable.pager_indicator_selected);
                }
            }
        });



    }

    /**
     * Runs on the timer thread and only posts the real work to the main looper.
     */
    private class AutoSwiperTask extends TimerTask{

        @Override
        public void run() {
            // The timer runs on its own thread, so the scroll and the fields are handled on the UI
            // thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // With nothing to show, the timer is cancelled and dropped so no further
                    // advances are scheduled.
                    if(sAppBanners.isEmpty() || mRecyclerView == null || mRecyclerView.getLayoutManager() == null) {
                        if(mTimer != null) mTimer.cancel();
                        mAutoSwiperTask = null;
                        mTimer = null;
                        return;
                    }

                    // Wraps back to the middle before running past the last virtual position; with
                    // 3 banners a step past 300 restarts at 150, which shows the same banner
                    // index.
                    if(mCurrentBannerPosition + 1> sAppBanners.size()*100){
                        mCurrentBannerPosition = sAppBanners.size()*50;
                    }
                    // Advances to the position after the one last recorded when scrolling settled;
                    // the resulting scroll events reschedule the next advance.
                    mRecyclerView.smoothScrollToPosition(mCurrentBannerPosition +1);
                }
            });
        }
    }

    /**
     * Static nested holder, so it holds its own context and filter instead of reaching the outer
     * instance.
     */
    private static class BannerViewHolder extends RecyclerView.ViewHolder{
        private RoundedImageView mImageView;
        private Theme mTheme;
        private Context mContext;
        private Filter mFilter;

        BannerViewHolder(View v, Context context, Filter filter) {
            super(v);
            mImageView = v.findViewById(R.id.viewholder_app_banner_iv);
            mImageView.setImageResource(R.drawable.ic_wall_no_image);
            mContext = context;
            mFilter = filter;
        }

        /**
         * Loads the image with Glide and replaces the click listener each time the holder is bound
         * to another banner.
         */
        void setBanner(final AppBanner banner){
            Glide.with(this.itemView.getContext())
                    .load(banner.imageFullUrl)
                    .into(mImageView);
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String data = banner.keywords;
                    int type = banner.type;
                    // Keywords carry the target (search text, theme id or restaurant id); without
                    // them the click opens the hot picks, which assumes the context is
                    // MainActivity.
                    if(data==null) {
                        ((MainActivity)mContext).showHotPick();
                        return;
                    }
                    // Type 0 searches for the keywords text; types 1 and 2 treat keywords as a
                    // number, and any other type does nothing.
                    if(type==0){
                        ServiceHost.handleEventTrackingAnalytics("HomeFragment", "Search-Type-Banner-Click", "Show-Search-Fragment-" + data);
                        TrackingController.INSTANCE.addTracking(new Track(null, Track.Category.Interaction, Track.Interaction.AppBanner.getString(),data));
                        Map<String, String> map = new HashMap<>();
                        map.put("detail", data);
                        FirebaseTracking.INSTANCE.addEvent("banner_search", map);
                        ((MainActivity)mContext).showSearchFrag(data, 1);
                    }
                    else if (type == 2 && ServiceHost.allThemes != null){
                        // Taken only once the theme list is loaded; the first theme whose id
                        // matches the parsed keywords opens, and no activity starts when none
                        // matches.
                        ServiceHost.handleEventTrackingAnalytics("HomeFragment", "Theme-Type-Banner-Click", "Go-Theme-Result-Activity-" + data);
                        TrackingController.INSTANCE.addTracking(new Track(null, Track.Category.Interaction, Track.Interaction.AppBanner.getString(),data));
                        Map<String, String> map = new HashMap<>();
                        map.put("detail", data);
                        FirebaseTracking.INSTANCE.addEvent("banner_theme", map);
                        for (int i = 0; i<ServiceHost.allThemes.size();i++){
                            // Integer.parseInt throws NumberFormatException for non-numeric
                            // keywords; it is parsed again on each pass through the loop.
                            if( ServiceHost.allThemes.get(i).id == Integer.parseInt(data)){
                                mTheme = ServiceHost.allThemes.get(i);
                                Intent intent = new Intent(mContext, ThemeResultActivity.class);
                                intent.putExtra("THEME_NAME", mTheme.Name);
                                intent.putExtra("THEME_DESCRIPTION",mTheme.Decription);
                                intent.putExtra("THEME_NUMBER",mTheme.Count);
                                intent.putExtra("THEME_BG",mTheme.Img);
                                intent.putExtra("THEME_ID",mTheme.id);
                                intent.putExtra("filter", mFilter);
                                mContext.startActivity(intent);
                                break;
                            }
                        }
                    }
                    else if(type == 1){
                        // Restaurant banners record tracking against the numeric id instead of the
                        // keywords text.
                        ServiceHost.handleEventTrackingAnalytics("HomeFragment", "Restaurant-Type-Banner-Click", "Go-Restaurant-Detail-Activity-" + data);
                        TrackingController.INSTANCE.addTracking(new Track(Integer.parseInt(data), Track.Category.Interaction, Track.Interaction.AppBanner.getString(),null));
                        Map<String, String> map = new HashMap<>();
                        map.put("detail", data);
                        FirebaseTracking.INSTANCE.addEvent("banner_restaurant", map);
                        Intent intent = new Intent(mContext, RestaurantDetailActivity.class);
                        // The id is parsed as an int and widened to long for the extra.
                        intent.putExtra("RESTAURANT_ID", (long) Integer.parseInt(data));
                        mContext.startActivity(intent);
                    }


                }
            });
        }
    }
}
