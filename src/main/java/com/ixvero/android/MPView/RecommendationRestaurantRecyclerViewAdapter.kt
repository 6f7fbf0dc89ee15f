/*
 * Shows recommended restaurants as rows with an image, name, cuisine, area, dietary label and
 * distance. A tap logs the restaurant id to analytics and passes the id to a listener. setData
 * swaps in the recommendation's restaurant list and redraws every row. Each bind fills all six
 * views from one RecommendationRestaurant and reinstalls the click handler. The listener is
 * optional and is read when the tap happens, so setListener can come before or after setData.
 */
package com.ixvero.android.MPView

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.ixvero.android.Models.Recommendation
import com.ixvero.android.Models.RecommendationRestaurant
import com.ixvero.android.R
import com.ixvero.android.activity.OffpeakApplication
import com.ixvero.android.controller.FirebaseTracking

import java.util.ArrayList
import java.util.HashMap

class RecommendationRestaurantRecyclerViewAdapter :
        RecyclerView.Adapter<RecommendationRestaurantRecyclerViewAdapter.RestaurantRecommendationViewHolder>() {

    /**
     * Empty until setData runs. After that it is the recommendation's own list, assigned by
     * reference rather than copied.
     */
    private var mRestaurantList = ArrayList<RecommendationRestaurant>()
    /**
     * Null until setListener is called. Taps while it is null still log the analytics event and do
     * nothing else.
     */
    private var mListener: ListResultSearchKeyWord.OnRecommendationTappedListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RestaurantRecommendationViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.search_recommendation_restaurant, parent, false)
        return RestaurantRecommendationViewHolder(view)
    }

    override fun onBindViewHolder(holder: RestaurantRecommendationViewHolder, position: Int) {
        holder.setRestaurant(mRestaurantList[position])
    }

    override fun getItemCount(): Int {
        return mRestaurantList.size
    }

    fun setData(recommendation: Recommendation) {
        mRestaurantList = recommendation.restaurantList
        notifyDataSetChanged()
    }

    fun setListener(listener: ListResultSearchKeyWord.OnRecommendationTappedListener) {
        mListener = listener
    }

    /**
     * Declared inner so that clicks use the adapter's current mListener.
     */
    inner class RestaurantRecommendationViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {

        /**
         * The views are looked up once per holder and reused on every bind, which avoids calling
         * findViewById while scrolling.
         */
        private val mRestaurantImage: ImageView = mView.findViewById(R.id.search_recommendation_restaurant_image)
        private val mRestaurantNameTextView: TextView = mView.findViewById(R.id.search_recommendation_restaurant_name_tv)
        private val mCuisineTextView: TextView = mView.findViewById(R.id.search_recommendation_restaurant_cuisine_tv)
        private val mAreaTextView: TextView = mView.findViewById(R.id.search_recommendation_restaurant_area_tv)
        private val mHalalTextView: TextView = mView.findViewById(R.id.search_recommendation_restaurant_halal_tv)
        private val mDistance: TextView = mView.findViewById(R.id.search_recommendation_restaurant_distance_tv)

        fun setRestaurant(restaurant: RecommendationRestaurant) {
            Glide.with(OffpeakApplication.getContext()).load(restaurant.image).into(mRestaurantImage)
            mRestaurantNameTextView.text = restaurant.name
            mCuisineTextView.text = restaurant.cuisine
            // The area view shows the restaurant's state field.
            mAreaTextView.text = restaurant.state
            mHalalTextView.text = restaurant.dietary
            // The distance text is whatever ViewHelper.getRangeFull returns for the raw distance,
            // turned into a string.
            mDistance.text = ViewHelper.getRangeFull(restaurant.distance).toString()
            // A new handler is installed on each bind, so a recycled row reports the restaurant it
            // currently shows.
            mView.setOnClickListener(object :View.OnClickListener{
                override fun onClick(p0: View?) {
                    var params = HashMap<String, Any>()
                    params.put("restaurant_id", restaurant.id)
                    FirebaseTracking.addEvent("recommendation_restaurant", params)
                    // The id is converted to Long because the listener's method takes a Long.
                    mListener?.onRestaurantTapped(restaurant.id.toLong())
                }
            })
        }
    }
}
