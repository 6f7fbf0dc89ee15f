/*
 * Lays out a restaurant's banner, gallery and menu images as a four-column grid, with each
 * non-empty group headed by a full-width title row. setRestaurant flattens the groups into mData,
 * the single list that the span lookup, the view-type choice and binding all index by position,
 * then refreshes the adapter built at construction. Tapping an image stores its URL and group
 * title in mUrlSelect and mMenuSelect and then runs showListFullImg, so that callback reads the
 * selection from those fields.
 */
package com.ixvero.android.MPView;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.FacebookSdk;
import com.ixvero.android.Models.Banner;
import com.ixvero.android.Models.Gallery;
import com.ixvero.android.Models.MenuImage;
import com.ixvero.android.Models.Restaurant.Restaurant;
import com.ixvero.android.R;

import java.util.ArrayList;

public class GalleryRecycleView extends RecyclerView {

	private static final int VIEW_TYPE_TITLE = 0;
	private static final int VIEW_TYPE_ITEM = 1;
	private static final int NUM_COLUMNS = 4;

	/**
	 * Both start null and are set just before showListFullImg runs, holding the last tapped
	 * image's URL and its section title.
	 */
	public String mUrlSelect, mMenuSelect;
	private ArrayList<IGalleryItem> mData;
	private Adapter<ContentHolder> mAdapter;

	public Context mContext;
	private int mSizeImg = 0;

	private Restaurant mRestaurant;

	public Runnable showListFullImg;

	private GridLayoutManager mGridLayoutManager;
	private int mCount = 0;

	public GalleryRecycleView(Context context) {
		super(context);
		iniUI(context);
	}

	public GalleryRecycleView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		iniUI(context);
	}

	public GalleryRecycleView(Context context, @Nullable AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		iniUI(context);
	}

	public void setRestaurant(Restaurant restaurant) {

		this.mRestaurant = restaurant;
		// A fresh list drops the previous restaurant's items, and restaurant must not be null
		// because its three lists are read directly. Example: two banners, no gallery and three
		// menu images give seven entries (overview title, two banners, menu title, three menus),
		// shown as four grid rows.
		mData = new ArrayList<IGalleryItem>();
		if (mRestaurant.listRestaurant_Banner != null
				&& mRestaurant.listRestaurant_Banner.size() > 0) {
			mCount++;

			IGalleryItem title = new IGalleryItem() {
				@Override
				public String getTitle() {
					return getContext().getString(
							R.string.activity_full_image_overview_60);
				}

				@Override
				public String getImageURL() {
					return null;
				}

				@Override
				public int getType() {
					return VIEW_TYPE_TITLE;
				}
			};
			mData.add(title);

			for (int j = 0; j < mRestaurant.listRestaurant_Banner.size(); j++) {
				final Banner banner = mRestaurant.listRestaurant_Banner.get(j);
				// Each image item reports its section's title too, which the click handler copies
				// into mMenuSelect, so the callback can tell which group the image came from.
				IGalleryItem i = new IGalleryItem() {
					@Override
					public String getTitle() {
						return getContext().getString(
								R.string.activity_full_image_overview_60);
					}

					@Override
					public String getImageURL() {
						// Banner and menu items return their mImageFullUrl or imageFullUrl field,
						// while gallery items return thumbnailURL; whichever URL is returned is
						// both loaded into the cell and handed on through mUrlSelect.
						return banner.mImageFullUrl;
					}

					@Override
					public int getType() {
						return VIEW_TYPE_ITEM;
					}
				};
				mData.add(i);
			}

		}

		if (mRestaurant.listRestaurant_Gallery != null
				&& mRestaurant.listRestaurant_Gallery.size() > 0) {
			mCount++;

			IGalleryItem title = new IGalleryItem() {
				@Override
				public String getTitle() {
					return getContext().getString(
							R.string.activity_full_image_food_61);
				}

				@Override
				public String getImageURL() {
					return null;
				}

				@Override
				public int getType() {
					return VIEW_TYPE_TITLE;
				}
			};
			mData.add(title);

			for (int j = 0; j < mRestaurant.listRestaurant_Gallery.size(); j++) {
				final Gallery gallery = mRestaurant.listRestaurant_Gallery
						.get(j);
				IGalleryItem i = new IGalleryItem() {
					@Override
					public String getTitle() {
						return getContext().getString(
								R.string.activity_full_image_food_61);
					}

					@Override
					public String getImageURL() {
						return gallery.thumbnailURL;
					}

					@Override
					public int getType() {
						return VIEW_TYPE_ITEM;
					}
				};
				mData.add(i);
			}

		}

		if (mRestaurant.listRestaurant_MenuImage != null
				&& mRestaurant.listRestaurant_MenuImage.size() > 0) {
			mCount++;

			IGalleryItem title = new IGalleryItem() {
				@Override
				public String getTitle() {
					return getContext().getString(
							R.string.activity_full_image_pager_menu_44);
				}

				@Override
				public String getImageURL() {
					return null;
				}

				@Override
				public int getType() {
					return VIEW_TYPE_TITLE;
				}
			};
			mData.add(title);

			for (int j = 0; j < mRestaurant.listRestaurant_MenuImage.size(); j++) {
				final MenuImage menu = mRestaurant.listRestaurant_MenuImage
						.get(j);
				IGalleryItem i = new IGalleryItem() {
					@Override
					public String getTitle() {
						return getContext().getString(
								R.string.activity_full_image_pager_menu_44);
					}

					@Override
					public String getImageURL() {
						return menu.imageFullUrl;
					}

					@Override
					public int getType() {
						return VIEW_TYPE_ITEM;
					}
				};
				mData.add(i);
			}

		}

		// Only a full refresh is issued, since the whole list is replaced.
		mAdapter.notifyDataSetChanged();
	}

	public void clearGlide() {
		// Clears Glide's whole memory cache for the app, not just the images of this grid.
		Glide.get(mContext).clearMemory();
	}

	private void iniUI(Context context) {
		mContext = context;
		// Cell size is a quarter of the app width read at construction; for example, 1080 px gives
		// 270 px square cells. It sizes both the ImageView layout and Glide's decode.
		mSizeImg = ViewHelper.appWidth / NUM_COLUMNS;
		mData = new ArrayList<IGalleryItem>();

		setHasFixedSize(true);
		setClipToPadding(false);

		int spanCount = 1;
		int spacing = (int) getResources().getDimension(
				R.dimen.grid_layout_margin);
		boolean includeEdge = true;
		this.addItemDecoration(new GridSpacingItemDecoration(spanCount,
				spacing, includeEdge, 0));

		mGridLayoutManager = new GridLayoutManager(getContext(), NUM_COLUMNS);
		// titles span the whole row, images take one column
		mGridLayoutManager
				.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
					@Override
					public int getSpanSize(int position) {
						if (mData.get(position).getType() == VIEW_TYPE_TITLE) {
							return NUM_COLUMNS;
						} else {
							return 1;
						}

					}
				});
		setLayoutManager(mGridLayoutManager);
		setupAdapter();
	}

	private void setupAdapter() {

		mAdapter = new Adapter<GalleryRecycleView.ContentHolder>() {
			public void onBindViewHolder(ContentHolder holder, int position) {
				holder.setData(mData.get(position));
			}

			// Types come from the item, so a recycled holder is only rebound to an item of the
			// same kind, which keeps the TextView and ImageView casts in ContentHolder.setData
			// valid.
			public int getItemViewType(int position) {
				if (mData.get(position).getType() == VIEW_TYPE_TITLE) {
					return VIEW_TYPE_TITLE;
				}
				return VIEW_TYPE_ITEM;
			}

			@Override
			@NonNull
			public ContentHolder onCreateViewHolder(
					@NonNull ViewGroup mViewGroup, int viewType) {

				View v;
				if (viewType == VIEW_TYPE_TITLE) {
					v = new TextView(mContext);
					v.setLayoutParams(new RecyclerView.LayoutParams(
							RecyclerView.LayoutParams.MATCH_PARENT,
							RecyclerView.LayoutParams.WRAP_CONTENT));
				} else {
					v = new ImageView(mContext);
					v.setLayoutParams(new RecyclerView.LayoutParams(mSizeImg,
							mSizeImg));
				}
				ContentHolder contentHolder = new ContentHolder(v) {
					@Override
					public String toString() {
						return super.toString();
					}
				};
				return contentHolder;
			}

			@Override
			public int getItemCount() {
				return ((mData == null) || (mData.size() == 0)) ? 0 : mData
						.size();
			}
		};
		setAdapter(mAdapter);
	}

	/**
	 * Title entries return null from getImageURL; only item entries are loaded or given a click
	 * listener.
	 */
	interface IGalleryItem {
		String getTitle();

		String getImageURL();

		int getType();

	}

	private class ContentHolder extends RecyclerView.ViewHolder {
		private ImageView mPhoto;
		private TextView mTitleTxt;
		private IGalleryItem mIGalleryItem;
		private View mItemView;

		public ContentHolder(View itemView) {
			super(itemView);
			this.mItemView = itemView;
		}

		public void setData(IGalleryItem iGalleryItem) {
			this.mIGalleryItem = iGalleryItem;
			// Styling is reapplied on every bind because onCreateViewHolder makes a bare TextView;
			// the font comes from the app's assets through the application context.
			if (mIGalleryItem.getType() == VIEW_TYPE_TITLE) {
				mTitleTxt = (TextView) mItemView;
				mTitleTxt.setTextSize(
						TypedValue.COMPLEX_UNIT_PX,
						(int) (getResources()
								.getDimension(R.dimen.text_size_12sp)));
				mTitleTxt.setTextColor(
						ContextCompat.getColor(mContext, R.color.darkBlueGrey));
				mTitleTxt.setPadding((int) getResources().getDimension(R.dimen.dp12),
						(int) getResources().getDimension(R.dimen.dp18), 0,
						(int) getResources().getDimension(R.dimen.dp8));
				mTitleTxt.setSingleLine();
				mTitleTxt.setMaxLines(1);
				mTitleTxt.setEllipsize(TextUtils.TruncateAt.END);
				mTitleTxt.setText(mIGalleryItem.getTitle());
				Typeface tf = Typeface.createFromAsset(FacebookSdk
						.getApplicationContext().getAssets(),
						"fonts/Roboto-Regular.ttf");
				mTitleTxt.setTypeface(tf);
			} else {
				mPhoto = (ImageView) mItemView;

				// centerCrop with an override to the cell size fills each square cell without
				// distortion.
				Glide.with(mContext).load(iGalleryItem.getImageURL())
						.centerCrop().override(mSizeImg, mSizeImg)
						.into(mPhoto);

				mPhoto.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Reads the holder's current item at click time, so a recycled view
						// reports the item it is now bound to, not the one it was first created
						// for.
						mUrlSelect = mIGalleryItem.getImageURL();
						mMenuSelect = mIGalleryItem.getTitle();
						if (showListFullImg != null) {
							showListFullImg.run();
						}
					}
				});
			}
		}
	}
}
