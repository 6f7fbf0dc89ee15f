/*
 * Shows feed items in a RecyclerView and marks an unread item as read when it is tapped. Each
 * bound item goes to ViewHolder.setFeed with its position. setFeed fills the title and a message
 * line with the age in grey, sets the background for read or unread, and shows the item's image or
 * a fallback icon. A tap posts to the notification center and calls the optional listener. For a
 * new item it also clears the flag, hands the item to FeedController and rebinds that row.
 */
package com.ixvero.android.MPView

import android.graphics.Color
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.ixvero.android.Models.FeedItem
import com.ixvero.android.Models.Service.NotificationCenterObserver
import com.ixvero.android.R
import com.ixvero.android.activity.OffpeakApplication
import com.ixvero.android.controller.FeedController

class MyFeedRecyclerViewAdapter(
        private var mFeeds: ArrayList<FeedItem>,
        private val mListener: FeedFragment.OnFeedTappedListener?
) : RecyclerView.Adapter<MyFeedRecyclerViewAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        // The RecyclerView attaches the row itself, so it must not be attached to the parent here.
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.feed_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val feed = mFeeds.get(position)
        // The position is passed on so the click handler can write the item back and refresh that
        // same row.
        holder.setFeed(feed, position)
    }

    override fun getItemCount(): Int = mFeeds.size

    inner class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {

        private val mTitleTextView: TextView = mView.findViewById(R.id.fragment_feed_item_title)
        private val mImageView: ImageView = mView.findViewById(R.id.fragment_feed_item_image)
        private val mMessageDateTextView: AppCompatTextView = mView.findViewById(R.id.fragment_feed_item_message_and_date)
        val mLayout: LinearLayout = mView.findViewById(R.id.fragment_feed_item_layout)

        fun setFeed(feed: FeedItem, updatePosition: Int) {

            mTitleTextView.text = feed.title
            // The age string is computed again below to find where it sits, so both calls must
            // return the same text for the grey span to cover it.
            val spannable = SpannableString("${feed.message}  ${feed.getDateAndTimeSinceCreationString()}")
            spannable.spanWith(feed.getDateAndTimeSinceCreationString()) {
                what = ForegroundColorSpan(OffpeakApplication.getContext().resources.getColor(R.color.grey_400))
                flags = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            }
            mMessageDateTextView.text = spannable
            // Both branches set a colour because holders are reused, and a recycled row would
            // otherwise keep the previous item's background.
            if (!feed.isNew) {
                mLayout.setBackgroundColor(Color.WHITE)
            } else {
                mLayout.setBackgroundColor(OffpeakApplication.getContext().resources.getColor(R.color.feed_item_unread))
            }

            // Clearing cancels any Glide load still pending on this reused view, so an earlier
            // item's image cannot overwrite the fallback icon.
            if (feed.imageUrl == null) {
                Glide.clear(mImageView)
                mImageView.setImageResource(R.drawable.notification_icon)
            } else {
                Glide.with(OffpeakApplication.getContext())
                        .load(feed.imageUrl)
                        .centerCrop()
                        .into(mImageView)
            }

            // The lambda captures this item and its position at bind time, and each rebind
            // replaces the listener with fresh values.
            mView.setOnClickListener {
                mLayout.setBackgroundColor(Color.WHITE)
                NotificationCenterObserver.postNotification(OffpeakApplication.getContext(), NotificationCenterObserver.NotificationType.updateBookingsAndVouchersCount, null)
                mListener?.onFeedItemTapped(feed)
                // Only the first tap on a new item updates the controller and rebinds the row;
                // later taps still post the notification and call the listener.
                if (feed.isNew) {
                    feed.isNew = false
                    FeedController.updateFeed(feed, updatePosition)
                    this@MyFeedRecyclerViewAdapter.notifyItemChanged(updatePosition)
                }
            }
        }

        override fun toString(): String = "${super.toString()} '${mTitleTextView.text}'"

        // Applies the span configured by [apply] to the first occurrence of [target].
        fun SpannableString.spanWith(target: String, apply: SpannableBuilder.() -> Unit) {
            val spannableBuilder = SpannableBuilder().apply(apply)
            // For "Hi  2h" and target "2h", start is 4 and end is 6.
            val start = this.indexOf(target)
            val end = start + target.length
            this.setSpan(spannableBuilder.what, start, end, spannableBuilder.flags)
        }

        /**
         * The apply block must assign what, because reading an unassigned lateinit throws
         * UninitializedPropertyAccessException; flags defaults to 0.
         */
        inner class SpannableBuilder {

            var flags: Int = 0
            lateinit var what: Any
        }

    }
}
