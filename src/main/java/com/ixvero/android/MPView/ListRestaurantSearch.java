/*
 * Displays restaurant search results as a vertical list. It highlights the part of each name that
 * matches the current search text and loads circular avatars in the background. Callers pass
 * results and search text together through setRestaurants, and the adapter reads them back through
 * getDataSource and mSearchText on every bind. A tap on a row stores that row's restaurant ID and
 * search item in the outer view, then runs the public onItemClickListener, which reads the
 * selection through the getters. Each row holder applies only the image load it started most
 * recently, by comparing each finished task with its stored task.
 */
package com.ixvero.android.MPView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvero.android.MPView.ViewLib.HashTagControl;
import com.ixvero.android.MPView.ViewLib.MyCustomLayoutManager;
import com.ixvero.android.Models.SearchItem;
import com.ixvero.android.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ListRestaurantSearch extends RecyclerView {
    private RecyclerViewAdapter mAdapter;
    /**
     * Held by reference and replaced by setRestaurants. It may be null until then, which
     * getItemCount treats as an empty list.
     */
    private ArrayList<SearchItem> mRestaurants;
    private Context context;
    private MyCustomLayoutManager mLayoutManager;
    /**
     * Text matched against each name during binding. It must be non-null once rows are bound,
     * because setTextColor passes it to indexOf.
     */
    private String mSearchText;
    /**
     * Is -1 until a row is tapped, then holds the restaurant ID of the last tapped row.
     * setRestaurants does not reset it.
     */
    private int restaurantIDSelected = -1;
    /**
     * Runs after a tap, once restaurantIDSelected and mSearchItemSelected are updated. When null,
     * taps only record the selection.
     */
    public Runnable onItemClickListener;
    private SearchItem mSearchItemSelected = null;

    public ListRestaurantSearch(Context context) {
        super(context);
        this.context = context;
        iniUI();
    }

    public ListRestaurantSearch(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        iniUI();
    }

    public ListRestaurantSearch(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        iniUI();
    }

    //================================================================================
    // >>>>>>>>>>>>>>>>>>>>>>> SET_GET DATA GROUP <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
    //================================================================================
    public void setRestaurants(ArrayList<SearchItem> arraySearchItems, String text){
        // Both values are set before notifyDataSetChanged, because the rebind that follows reads
        // the list and the search text.
        this.mRestaurants = arraySearchItems;
        this.mSearchText = text;
        mAdapter.notifyDataSetChanged();
    }

    public ArrayList<SearchItem> getDataSource(){
        return mRestaurants;
    }

    //================================================================================
    // >>>>>>>>>>>>>>>>>>>>>>>>>> UI GROUP <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
    //================================================================================

    public int getRestaurantIDSelected() {
        return restaurantIDSelected;
    }

    public SearchItem getSearchItemSelected(){
        return mSearchItemSelected;
    }

    private void iniUI(){
        // Tells RecyclerView that its own size doesn't depend on adapter contents, so item changes
        // need not trigger a re-layout of the whole view.
        setHasFixedSize(true);
        mLayoutManager = new MyCustomLayoutManager(getContext());
        mLayoutManager.setOrientation(VERTICAL);
        setLayoutManager(mLayoutManager);
        mAdapter = new RecyclerViewAdapter();
        setAdapter(mAdapter);
    }

    /**
     * Builds one row per search item from getDataSource(), in list order.
     */
    private class RecyclerViewAdapter extends Adapter<RecyclerView.ViewHolder> {

        private static final int VIEW_TYPE_ITEM = 1;
        private static final int VIEW_TYPE_LOADING = 0;


        @Override
        public int getItemViewType(int position) {
            // Every position yields VIEW_TYPE_ITEM, so each row is inflated from restaurant_search
            // and bound as a RestaurantSearchHolder.
            return VIEW_TYPE_ITEM;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
            RecyclerView.ViewHolder viewHolder = null;
            View view;
            if(viewType == VIEW_TYPE_ITEM){
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.restaurant_search, parent, false);
                // The outer view's context is passed in, and the holder uses it when downloading
                // avatars.
                viewHolder = new RestaurantSearchHolder(view,context);
            }else {
                view=View.inflate(parent.getContext(), R.layout.load_more_row, null);
                ProgressBar pgb = (ProgressBar) view.findViewById(R.id.loadMore_progressBar);
                pgb.getIndeterminateDrawable().setColorFilter(
                        ActivityCompat.getColor(getContext(),R.color.lightRed),
                        PorterDuff.Mode.MULTIPLY);
                viewHolder = new ViewHolder(view) {
                    @Override
                    public String toString() {
                        return super.toString();
                    }
                };
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            ArrayList<SearchItem> resData = getDataSource();
            // dp10 in pixels, used as the vertical gap around rows.
            final int mItemWidth = (int)getResources().getDimension(R.dimen.dp10);
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            // Position 0 gets the gap above and below, and other rows only below, so neighbours
            // are always one gap apart. For example, with dp10 at 30 px the first row starts 30 px
            // down and each later row sits 30 px under the previous one.
            if(position == 0 ){
                layoutParams.topMargin = mItemWidth;
                layoutParams.bottomMargin = mItemWidth;
            }else {
                layoutParams.topMargin = 0;
                layoutParams.bottomMargin = mItemWidth;
            }
            if (holder instanceof RestaurantSearchHolder){
                final RestaurantSearchHolder restaurantHolder = (RestaurantSearchHolder) holder;
                // Fresh params are set on every bind because a recycled holder may have been
                // position 0 and still carry a top margin.
                restaurantHolder.itemView.setLayoutParams(layoutParams);
                // resData is non-null here, since getItemCount returned a positive count from the
                // same list.
                restaurantHolder.setData(resData.get(position));
                // The runnable is created once per holder and reused across rebinds. It reads the
                // holder's fields at tap time, so it reports whatever item the holder currently
                // shows.
                if(restaurantHolder.onClickListener == null){
                    restaurantHolder.onClickListener = new Runnable() {
                        @Override
                        public void run() {
                            // The selection is stored before the callback runs, so the callback
                            // can read it through the getters.
                            restaurantIDSelected = restaurantHolder.getRestaurantID();
                            mSearchItemSelected = restaurantHolder.getSearchItem();
                            if(onItemClickListener != null){
                                onItemClickListener.run();
                            }
                        }
                    };
                }
            }else {
                int mFirstVisiblePosition = mLayoutManager.findFirstVisibleItemPosition();
                int visibleItemCount = mLayoutManager.findLastVisibleItemPosition() - mFirstVisiblePosition + 1;
                if(visibleItemCount != mRestaurants.size() && mRestaurants.size() != 0){
                    holder.itemView.setVisibility(View.VISIBLE);
                }else {
                    holder.itemView.setVisibility(View.GONE);
                }
                holder.itemView.setLayoutParams(layoutParams);
            }
        }

        @Override
        public int getItemCount(){
            // No data yet counts as an empty list.
            if(getDataSource() == null){
                return 0;
            }
            return mRestaurants.size();
        }
        }


    /**
     * Holds one result row. The name, distance and avatar views are looked up again on each
     * setData.
     */
    private class RestaurantSearchHolder extends RecyclerView.ViewHolder{
        /**
         * Assigned by the adapter on first bind. The row's click handler runs it when present.
         */
        public Runnable onClickListener;
        public int restaurantID;
        private ImageView mAvatarImage;
        private TextView mNameTxt;
        private TextView mRangeTxt;
        private HashTagControl mHashTagControl;
        private int mSizeAvatar;
        private Context context;
        private SearchItem mSearchItemObj;
        private View resHashContent,resNoHashContent;
        /**
         * The task most recently started by setAvatar, or null after setData. Only this task may
         * write its bitmap.
         */
        private BitmapLoaderTask mLoadTask;

        public RestaurantSearchHolder(View itemView, Context context) {
            super(itemView);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickListener != null) {
                        onClickListener.run();
                    }
                }
            });
            this.context = context;
            resHashContent = itemView.findViewById(R.id.restaurant_hash_content);
            resNoHashContent = itemView.findViewById(R.id.restaurant_no_hash_content);
            LinearLayout contentLay = (LinearLayout) itemView.findViewById(R.id.hash_tag_content);
            // The hash-tag strip is sized to the app width minus dp110 in pixels.
            mHashTagControl = new HashTagControl(getContext(),ViewHelper.appWidth - (int)getResources().getDimension(R.dimen.dp110));
            contentLay.addView(mHashTagControl);
            // Avatar edge length in pixels. Downloaded images are drawn into a square of this
            // size.
            mSizeAvatar = (int)getResources().getDimension(R.dimen.dp40);
        }

        public int getRestaurantID(){
            return restaurantID;
        }

        public SearchItem getSearchItem(){return mSearchItemObj;}

        /**
         * Colours the name in mNameTxt around the first match of text: the match in darkBlueGrey,
         * the rest in steel. The name is lowercased before searching but text is not, so text must
         * be lowercase to match. Example: name "Pizza Hut" and text "hut" give first 6 and last 9.
         * That makes 0 to 6 steel and 6 to 9 darkBlueGrey, with no tail span because the length is
         * 9.
         */
        public void setTextColor(String text){
            SpannableStringBuilder spabNameText;
            String tempName = mNameTxt.getText().toString().toLowerCase();
            int first = tempName.toLowerCase().indexOf(text);
            // With no match, the plain name set by setData stays as it is.
            if(first < 0){
                return;
            }
            // The whole name matches, so it is all one colour.
            if(tempName.equals(text)){
                spabNameText = new SpannableStringBuilder(mNameTxt.getText().toString());
                spabNameText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.darkBlueGrey)), 0, tempName.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                mNameTxt.setText(spabNameText);
                return;
            }else {
                int last = first + text.length();
                spabNameText = new SpannableStringBuilder(mNameTxt.getText().toString());
                ForegroundColorSpan nameColorGray = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.steel));
                ForegroundColorSpan nameColorBlack = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.darkBlueGrey));
                // A match at the start needs only the match span and a trailing span. For example,
                // "pizza" in "Pizza Hut" gives 0 to 5 dark and 5 to 9 steel.
                if(first == 0){
                    spabNameText.setSpan(nameColorBlack,first,last , Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    spabNameText.setSpan(nameColorGray,last,tempName.length() , Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }else {
                    spabNameText.setSpan(nameColorGray, 0, first, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    spabNameText.setSpan(nameColorBlack,first,last , Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    // A tail span is added only when characters follow the match.
                    if(tempName.length() > last){
                        spabNameText.setSpan(nameColorGray,last,tempName.length() , Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                }
            }
            mNameTxt.setText(spabNameText);
        }

        public void setData(SearchItem searchItem){
            // Dropping the previous task reference first means a load still running for this
            // holder's former item fails the mLoadTask check and never overwrites the new row.
            mLoadTask = null;
            if (mAvatarImage != null) {
                // Clears the old avatar so a recycled row doesn't show the previous restaurant's
                // picture while the new one loads.
                mAvatarImage.setImageDrawable(null);
            }
            restaurantID = searchItem.restaurantId;
            // Views are looked up on every bind. mAvatarImage is null only before the first bind,
            // hence the check above.
            mNameTxt = (TextView) itemView.findViewById(R.id.restaurant_no_hash_name);
            mRangeTxt = (TextView) itemView.findViewById(R.id.restaurant_no_hash_range);
            mAvatarImage = (ImageView) itemView.findViewById(R.id.avatar_no_hash_image);
            mNameTxt.setText(searchItem.getName());
            mRangeTxt.setText(ViewHelper.getDistancedFull(searchItem.distance));
            // Must follow setText, since setTextColor reads the name back from mNameTxt.
            setTextColor(mSearchText);
            // A thumbnail URL that is the text "null" or empty falls back to the default icon. The
            // URL itself must not be null, because equals is called on it.
            if(!searchItem.imageThumbUrl.equals("null") &&
                    !searchItem.imageThumbUrl.equals("")){
                setAvatar(searchItem.imageThumbUrl);
            }else {
                mAvatarImage.setImageResource(R.drawable.ic_img_default);
            }
            // Set last. The tap handler returns it through getSearchItem.
            mSearchItemObj = searchItem;
        }

        /**
         * Each call starts its own background load, and only the latest call's result goes to the
         * image view captured here.
         */
        public void setAvatar(String url){
            // The task captures the image view that is current at this bind.
            BitmapLoaderTask loadTask = new BitmapLoaderTask(mAvatarImage);
            mLoadTask = loadTask;
            loadTask.execute(url);
        }

        private class BitmapLoaderTask extends AsyncTask<String, Void, Bitmap> {
            /**
             * A weak reference, so a pending download doesn't keep the image view alive.
             */
            private final WeakReference<ImageView> refImgView;

            public BitmapLoaderTask(ImageView imageView) {
                refImgView = new WeakReference<ImageView>(imageView);
            }

            @Override
            protected Bitmap doInBackground(String... url) {
                // Runs on a background thread, and the download may return null.
                Bitmap newAvatar = ViewHelper.downloadImg(url[0], context);
                // This blank square of mSizeAvatar pixels is returned even when the download
                // fails, in which case the row shows it instead of the default icon.
                Bitmap outPut = Bitmap.createBitmap(mSizeAvatar, mSizeAvatar, Bitmap.Config.ARGB_8888);
                if(newAvatar != null){
                    ViewHelper.makeCircleAvatar(newAvatar, mSizeAvatar,outPut);
                }
                return outPut;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // Runs on the UI thread. Only the holder's latest task applies its bitmap, and
                // only while the image view is still reachable.
                if (refImgView != null && bitmap != null && mLoadTask == this) {
                    final ImageView imgView = refImgView.get();
                    if (imgView != null) {
                        imgView.setImageBitmap(bitmap);
                    }
                }
            }
        }

    }

  }
