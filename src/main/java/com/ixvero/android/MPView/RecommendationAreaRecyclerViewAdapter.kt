/*
 * Shows recommended areas as rows with an image and a name, and on a tap logs an analytics event
 * and passes the area's name and coordinates to a listener. setData swaps in the recommendation's
 * area list and redraws every row. onBindViewHolder hands each item to the holder, which loads the
 * image, sets the name and installs the click handler. setListener may be called before or after
 * data arrives, because a click reads the listener only when it happens.
 */
package com.ixvero.android.MPView

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.google.android.gms.maps.model.LatLng
import com.ixvero.android.Models.Recommendation
import com.ixvero.android.Models.RecommendationArea
import com.ixvero.android.R
import com.ixvero.android.activity.OffpeakApplication
import com.ixvero.android.controller.FirebaseTracking

import java.util.ArrayList
import java.util.HashMap

class RecommendationAreaRecyclerViewAdapter :
        RecyclerView.Adapter<RecommendationAreaRecyclerViewAdapter.AreaRecommendationViewHolder>() {

    /**
     * Starts empty, so getItemCount returns 0 before setData runs. setData then points this field
     * at the recommendation's own list rather than a copy.
     */
    private var mAreaList = ArrayList<RecommendationArea>()
    /**
     * Null until setListener is called. A tap made while it is null still logs the analytics event
     * but notifies no one.
     */
    private var mListener: ListResultSearchKeyWord.OnRecommendationTappedListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AreaRecommendationViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.search_recommendation_area, parent, false)
        return AreaRecommendationViewHolder(view)
    }

    override fun onBindViewHolder(holder: AreaRecommendationViewHolder, position: Int) {
        holder.setArea(mAreaList[position])
    }

    override fun getItemCount(): Int {
        return mAreaList.size
    }

    fun setData(recommendation: Recommendation) {
        mAreaList = recommendation.locationList
        notifyDataSetChanged()
    }

    fun setListener(listener: ListResultSearchKeyWord.OnRecommendationTappedListener) {
        mListener = listener
    }

    /**
     * Declared inner so that each click reads the adapter's current mListener.
     */
    inner class AreaRecommendationViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {

        private val mAreaImage: ImageView = mView.findViewById(R.id.search_recommendation_area_image)
        private val mAreaNameTextView: TextView = mView.findViewById(R.id.search_recommendation_area_name_tv)

        fun setArea(area: RecommendationArea) {
            Glide.with(OffpeakApplication.getContext()).load(area.image).into(mAreaImage)
            mAreaNameTextView.text = area.name
            // A new click listener is set on every bind, so a recycled row reports the area it now
            // shows rather than one it showed earlier.
            mView.setOnClickListener(object :View.OnClickListener{
                override fun onClick(p0: View?) {
                    var params = HashMap<String, Any>()
                    params.put("detail", area.id)
                    FirebaseTracking.addEvent("recommendation_location", params)
                    mListener?.onLocationTapped(area.name, LatLng(area.lat, area.lng))
                }
            })
        }
    }
}
