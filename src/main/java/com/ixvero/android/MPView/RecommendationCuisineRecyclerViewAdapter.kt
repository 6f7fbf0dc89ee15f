/*
 * Shows recommended cuisines as rows with an image and a name, and on a tap logs an analytics
 * event and passes the cuisine's name to a listener. setData replaces the list with the
 * recommendation's cuisine list and redraws every row. Each bind loads the image at a fixed size,
 * sets the text and reinstalls the click handler. The listener is optional and is read only at
 * click time, so it can be set at any point.
 */
package com.ixvero.android.MPView

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.ixvero.android.Models.Cuisine
import com.ixvero.android.Models.Recommendation
import com.ixvero.android.R
import com.ixvero.android.activity.OffpeakApplication
import com.ixvero.android.controller.FirebaseTracking

import java.util.ArrayList
import java.util.HashMap

class RecommendationCuisineRecyclerViewAdapter :
        RecyclerView.Adapter<RecommendationCuisineRecyclerViewAdapter.CuisineRecommendationViewHolder>() {

    /**
     * Empty until setData runs, so the list shows no rows at first. After that it refers to the
     * recommendation's own list, not a copy.
     */
    private var mCuisineList = ArrayList<Cuisine>()
    /**
     * Stays null until setListener is called. Until then a tap only records the analytics event.
     */
    private var mListener: ListResultSearchKeyWord.OnRecommendationTappedListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CuisineRecommendationViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.search_recommendation_cuisine, parent, false)
        return CuisineRecommendationViewHolder(view)
    }

    override fun onBindViewHolder(holder: CuisineRecommendationViewHolder, position: Int) {
        holder.setCuisine(mCuisineList[position])
    }

    override fun getItemCount(): Int {
        return mCuisineList.size
    }

    fun setData(recommendation: Recommendation) {
        mCuisineList = recommendation.cuisineList
        notifyDataSetChanged()
    }

    fun setListener(listener: ListResultSearchKeyWord.OnRecommendationTappedListener) {
        mListener = listener
    }

    /**
     * Declared inner so the click handler sees whatever listener the adapter holds when the tap
     * happens.
     */
    inner class CuisineRecommendationViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {

        private val mCuisineImage: ImageView = mView.findViewById(R.id.search_recommendation_cuisine_riv)
        private val mCuisineNameTextView: TextView = mView.findViewById(R.id.search_recommendation_cuisine_tv)

        fun setCuisine(cuisine: Cuisine) {
            // override(100, 100) makes Glide decode the image at 100 by 100 pixels instead of the
            // view's measured size.
            Glide.with(OffpeakApplication.getContext())
                    .load(cuisine.image)
                    .override(100, 100)
                    .into(mCuisineImage)
            mCuisineNameTextView.text = cuisine.name
            // Rebinding replaces the click handler, so a recycled row reports the cuisine it
            // currently shows.
            mView.setOnClickListener(object : View.OnClickListener{
                override fun onClick(p0: View?) {
                    var params = HashMap<String, Any>()
                    params.put("detail", cuisine.id)
                    FirebaseTracking.addEvent("recommendation_cuisine", params)
                    mListener?.onCuisineTapped(cuisine.name, 1)
                }
            })
        }
    }
}
