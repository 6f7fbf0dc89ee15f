/*
 * Shows a horizontal strip of gallery thumbnails, optionally with a banner in the second slot, and
 * reports each click, banner or gallery, to listener when it is set, always with index 0.
 * setShowBanner and setBanner only store state, which takes effect on the next refresh, such as
 * the one setGalleries triggers. With the banner on, position 1 is the banner and each position p
 * ≥ 2 shows gallery p − 1.
 */
package com.ixvero.android.MPView;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ixvero.android.MPView.IView.HorizonGalleryListener;
import com.ixvero.android.MPView.ViewLib.ImgTransform;
import com.ixvero.android.MPView.ViewLib.MyCustomLayoutManager;
import com.ixvero.android.Models.Gallery;
import com.ixvero.android.R;

import java.util.ArrayList;

public class HorizonGallery extends RecyclerView
{
	private static final int VIEW_TYPE_ITEM = 0;
	private static final int VIEW_TYPE_BANNER = 1;
	
	private boolean mIsShowBanner = false;
	private ArrayList<Gallery> mGalleries;
	private Adapter mAdapter;
	private ArrayList<GalleryHolder> mHolders = new ArrayList<HorizonGallery.GalleryHolder>();
	public HorizonGalleryListener listener;
	
	public Context mContext;

	public HorizonGallery(Context context)
	{
		super(context);
		this.mContext = context;
		iniUI();
	}

	public HorizonGallery(Context context, @Nullable AttributeSet attrs)
	{
		super(context, attrs);
		this.mContext = context;
		iniUI();
	}

	public HorizonGallery(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		this.mContext = context;
		iniUI();
	}
	
	/**
	 * Nothing sets it back to false; once on, it adds one to the item count and reserves position
	 * 1 for the banner.
	 */
	public void setShowBanner() {
		mIsShowBanner = true;
	}
	
	public void setGalleries(ArrayList<Gallery> galleries) {
		// A null list becomes empty, so the adapter's count and binding never dereference null.
		if(galleries == null) {
			mGalleries = new ArrayList<>();
		}
		else {
			mGalleries = galleries;
		}
		mAdapter.notifyDataSetChanged();
	}
	
	private String mBannerUrlObj;
	/**
	 * Only stores the URL, which is read when position 1 is next bound, so nothing reloads if this
	 * is called after the banner is already shown.
	 */
	public void setBanner(final String url) {
		mBannerUrlObj = url;
	}
	
	public void clearGlide() {
		Glide.get(mContext).clearMemory();
	}

	private void iniUI()
	{
		MyCustomLayoutManager layoutManager = new MyCustomLayoutManager(getContext());
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		setLayoutManager(layoutManager);
		mAdapter = new Adapter()
		{
			@NonNull
			@Override
			public RecyclerView.ViewHolder onCreateViewHolder( @NonNull ViewGroup mViewGroup, int viewType)
			{
				// Any view type other than the banner, including the position numbers returned by
				// getItemViewType, gets a gallery layout.
				if (mIsShowBanner && (viewType == VIEW_TYPE_BANNER))
				{
					View view = LayoutInflater.from(mViewGroup.getContext()).inflate(R.layout.home_banner_frag, mViewGroup, false);
					return new BannerHolder(view);
				}
				else
				{
					View view = LayoutInflater.from(mViewGroup.getContext()).inflate(R.layout.home_gallery_frag, mViewGroup, false);
					return new GalleryHolder(view);
				}
			}

			@Override
			public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
			{
				// right margin for each item; without a banner the last item has none
				RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
				if (mIsShowBanner)
				{
					// With the banner shown, every item, including the last, keeps the dp5 right
					// margin.
					params.rightMargin =(int)getResources().getDimension(R.dimen.dp5);
					holder.itemView.setLayoutParams(params);
					if (position == 1)
					{
						((BannerHolder) holder).setBanner(mBannerUrlObj, mContext);
					}
					else
					{
						// the banner sits at position 1, so later galleries shift by one
						GalleryHolder galleryHldr = (GalleryHolder) holder;
						// Position 0 comes before the banner, so it maps straight to gallery 0;
						// for example, with three galleries the four positions show g0, banner,
						// g1, g2.
						if (position == 0)
						{
							galleryHldr.setGallery(mGalleries.get(position), mContext);
						}
						else
						{
							galleryHldr.setGallery(mGalleries.get(position - 1), mContext);
						}
					}
				}
				else
				{
					if (position == mGalleries.size() - 1)
					{
						params.rightMargin = 0;
					}
					else
					{
						params.rightMargin =(int)getResources().getDimension(R.dimen.dp5);;
					}
					holder.itemView.setLayoutParams(params);
					((GalleryHolder) holder).setGallery(mGalleries.get(position), mContext);
				}
			}

			@Override
			public int getItemViewType(int position)
			{
				if (mIsShowBanner && (position == 1))
				{
					return VIEW_TYPE_BANNER;
				}
				else
				{
					// Returning the position itself gives each non-banner position its own view
					// type, so holders are not reused between positions.
					return position;
				}
			}


			@Override
			public int getItemCount()
			{
				// Example: three galleries give 4 items with the banner and 3 without; an empty
				// list gives 0, which hides the banner too.
				return ((mGalleries == null) || (mGalleries.size() == 0)) ? 0 : mIsShowBanner? mGalleries.size() + 1 : mGalleries.size();
			}
		};
		setAdapter(mAdapter);
	}

	private BannerHolder mBannerHolder;
	private class BannerHolder extends RecyclerView.ViewHolder
	{
		private ImageView mImageView;
		View rootView;

		BannerHolder(View rootView)
		{
			super(rootView);
			mBannerHolder = this;
			this.rootView = rootView;
			mImageView = (ImageView) rootView.findViewById(R.id.banner_frag_img);
			// Clipping the root to its outline is only used from Lollipop on, which is why
			// setBanner and setGallery apply ImgTransform only below that version.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			{
				rootView.setClipToOutline(true);
			}
			rootView.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (listener != null)
					{
						listener.galleryClick(0);
					}
				}
			});
		}

		public void setBanner(final String bannerUrl, Context context)
		{
			int width = (int) (getResources().getDimension(R.dimen.dp165));
			int height = (int) (getResources().getDimension(R.dimen.dp80));
			int outerRadius = (int) (getResources().getDimension(R.dimen.dp6));
			// Below Lollipop, ImgTransform is applied with a dp6 radius and the banner is decoded
			// at the fixed dp165 by dp80 size; later versions load it with centerCrop alone.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			{
				Glide.with(mContext)
						.load(bannerUrl)
						.override(width, height)
						.centerCrop()
						.transform(new ImgTransform(context, outerRadius))
						.into(mImageView);
			}
			else
			{
				Glide.with(mContext)
						.load(bannerUrl)
						.centerCrop()
						.into(mImageView);
			}
		}
	}

	private class GalleryHolder extends RecyclerView.ViewHolder
	{
		private ImageView mImageView;
		View rootView;

		GalleryHolder(View rootView)
		{
			super(rootView);
			mHolders.add(this);
			this.rootView = rootView;
			mImageView = (ImageView) rootView.findViewById(R.id.gallery_frag_img);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			{
				rootView.setClipToOutline(true);
			}
			rootView.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (listener != null)
					{
						listener.galleryClick(0);
					}
				}
			});
		}

		public void setGallery(final Gallery gallery, Context context)
		{
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			{
				int outerRadius = (int) (getResources().getDimension(R.dimen.dp6));
				Glide.with(mContext)
						.load(gallery.thumbnailURL)
						.centerCrop()
						.transform(new ImgTransform(context, outerRadius))
						.into(mImageView);
			}
			else
			{
				Glide.with(mContext)
						.load(gallery.thumbnailURL)
						.centerCrop()
						.into(mImageView);
			}
		}

	}

}
