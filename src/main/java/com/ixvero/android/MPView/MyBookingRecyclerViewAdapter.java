/*
 * Feeds a bookings list where upcoming bookings come first and past ones follow under a history
 * header. setBookings splits the input by comparing each date with the current time. It then
 * flattens the result into mData, a mixed list of Booking objects and two marker strings.
 * getItemViewType maps each entry to one of three view types, and onBindViewHolder binds each
 * accordingly. Taps on a booking or on the placeholder's browse button go to the fragment
 * listener, and each bind also tells the host MainActivity whether to show its scroll button.
 */
package com.ixvero.android.MPView;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvero.android.Models.Booking;
import com.ixvero.android.R;
import com.ixvero.android.activity.MainActivity;
import com.ixvero.android.activity.OffpeakApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

public class MyBookingRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final BookingsListFragment.OnBookingsListFragmentListener mListener;
    /**
     * These are the view type ids returned by getItemViewType. onCreateViewHolder treats any id
     * other than booking or placeholder as the header.
     */
    private int bookingType = 0;
    private int placeholderType = 1;
    private int headerType = 2;
    private Context mContext;
    /**
     * The two typed lists are rebuilt on each setBookings and serve only to build mData, which is
     * what the adapter displays.
     */
    private ArrayList<Booking> mUpcomingBookings =  new ArrayList<>();
    private ArrayList<Booking> mPastBookings =  new ArrayList<>();
    private ArrayList<Object> mData = new ArrayList<>();
    private String errorMessage = null;
    /**
     * Position of the previous bind, used to tell scrolling down from scrolling back up.
     */
    private int lastItemPosition = -1;


    public MyBookingRecyclerViewAdapter(Context context, ArrayList<Booking> items, BookingsListFragment.OnBookingsListFragmentListener listener) {
        mListener = listener;
        mContext = context;
        setBookings(items);

    }

    /**
     * A booking dated now or earlier counts as past. For example, 2 upcoming and 3 past give [up,
     * up, "history header", past, past, past], six rows. No upcoming and 1 past give
     * ["Placeholder", "history header", past]. An empty input gives only the placeholder, and the
     * placeholder appears whenever there are no upcoming bookings, even if there is history.
     */
    public void setBookings(ArrayList<Booking> bookings) {

        mUpcomingBookings.clear();
        mPastBookings.clear();
        mData.clear();
        // Separate bookings to past and future
        for(Booking booking : bookings) {
            // upcoming bookings
            if(booking.getDate().after(new Date())) {
                mUpcomingBookings.add(booking);
            }
            else {
                mPastBookings.add(booking);
            }
        }

        if (mUpcomingBookings.isEmpty()) {
            mData.add("Placeholder");
        }
        else {
            mData.addAll(mUpcomingBookings);
        }
        if (!mPastBookings.isEmpty()) {
            mData.add("history header");
            mData.addAll(mPastBookings);
        }

        notifyDataSetChanged();
    }

    /**
     * Targets position 0, where setBookings puts the placeholder whenever there are no upcoming
     * bookings. The message replaces the default empty text on the next bind.
     */
    public void setPlaceholderErrorMessage(String message) {
        errorMessage = message;
        notifyItemChanged(0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == bookingType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_booking_row, parent, false);
            return new ViewHolder(view);
        }
        else if (viewType == placeholderType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.placeholder_viewholder, parent, false);
            return new PlaceholderViewHolder(view);
        }
        else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_title_viewholder, parent, false);
            return new HeaderTitleViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        // The first three rows always hide the scroll button. Further down, the button shows only
        // when the bound position is not above the previous one. For example, binding 10 after 11
        // shows it, while binding 12 after 11 hides it. mContext must be a MainActivity.
        if(position < 3){
            ((MainActivity)Objects.requireNonNull(mContext)).showScrollButton(false);
        }else {
            if (position > lastItemPosition) {
                ((MainActivity) Objects.requireNonNull(mContext)).showScrollButton(false);
            } else {
                ((MainActivity) Objects.requireNonNull(mContext)).showScrollButton(true);
            }
        }
        lastItemPosition = position;
        if (type == bookingType) {
            ((ViewHolder)holder).setBooking((Booking) mData.get(position));
        }
        else if (type == placeholderType) {
            PlaceholderViewHolder viewHolder = (PlaceholderViewHolder)holder;
            // Once set, errorMessage stays until it is replaced; otherwise the default
            // empty-bookings text is used.
            String message = errorMessage != null ? errorMessage : OffpeakApplication.getContext().getString(R.string.title_bookings_list_empty);
            viewHolder.mMessageTitleText.setText(message);
            viewHolder.mBrowseNowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onBrowseNowTapped();
                }
            });
        }
        else if (type == headerType) {
            HeaderTitleViewHolder viewHolder = (HeaderTitleViewHolder)holder;
            viewHolder.mHeaderTitleTextView.setText(OffpeakApplication.getContext().getString(R.string.title_my_booking_history));
        }
    }

    @Override
    public int getItemViewType(int position) {
        Object item = mData.get(position);
        if (item instanceof String) {
            String message = (String)item;
            if (message.equals("Placeholder")) {
                return placeholderType;
            }
            else if (message.equals("history header")) {
                return headerType;
            }
        }

        return bookingType;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final LinearLayout mLayout;
        public final ImageView mBookingImageView;
        public final TextView mBookingRestaurantName;
        public final TextView mBookinDateTime;
        public final TextView mBookingCode;
        public final TextView mBookingDiscount;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mLayout = view.findViewById(R.id.booking_layout);
            mBookingImageView = view.findViewById(R.id.booking_imageview);
            mBookingRestaurantName = view.findViewById(R.id.booking_restaurant_name_textview);
            mBookinDateTime = view.findViewById(R.id.booking_date_time_textview);
            mBookingCode = view.findViewById(R.id.textview_booking_code);
            mBookingDiscount = view.findViewById(R.id.textview_booking_discount);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mBookingRestaurantName.getText() + "'";
        }

        /**
         * The date is formatted as day/month/year with a 24-hour time in the default locale and
         * time zone. A discount of 15 shows as -15%.
         */
        public void setBooking(final Booking booking) {
            mBookingRestaurantName.setText(booking.getRestaurantName());

            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            mBookinDateTime.setText(dateFormat.format(booking.getDate()));

            mBookingCode.setText(booking.getBookingCode());
            mBookingDiscount.setText("-" + booking.getDiscount() + "%");

            // Loading the image from the URL
            Glide.with(mContext)
                    .load(booking.getImage())
                    .centerCrop()
                    .into(mBookingImageView);

            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null listener makes a row tap do nothing.
                    if (null != mListener) {
                        mListener.onBookingTapped(booking);
                    }
                }
            });

            // Fade out the background if in booking history
            if(booking.getDate().before(new Date())) {
                mLayout.setAlpha(0.5f);
            }
            else {
                mLayout.setAlpha(1.0f);
            }

        }
    }
}
