/*
 * Shows a vertical list of bookings and turns a row's call request into a phone call. setData
 * hands the adapter the caller's list by reference. Each row is a BookingItem; when a row reports
 * a selection, this view updates mIndexSelected and then runs notifyItemSelected. The view
 * registers itself as the shared BookingItem listener, so callRestaurant arrives here. That
 * request moves to the main thread and waits on the phone-call permission check. It then looks for
 * a number in the in-memory restaurant list, then the local KeyDatabase, then a network details
 * request, before starting a call intent.
 */
package com.ixvero.android.MPView;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.ixvero.android.MPView.IView.ListBookingListener;
import com.ixvero.android.Models.Booking;
import com.ixvero.android.Models.Restaurant.Restaurant;
import com.ixvero.android.Models.Service.KeyDatabase;
import com.ixvero.android.Models.Service.NetworkingClient;
import com.ixvero.android.Models.Service.NetworkingObjectListener;
import com.ixvero.android.Models.Service.Permission;
import com.ixvero.android.Models.Service.ServiceHost;
import com.ixvero.android.R;
import com.ixvero.android.activity.MainActivity;

import java.util.ArrayList;

public class ListBooking extends RecyclerView implements ListBookingListener {

    private Context mContext;
    private ArrayList<Booking> mListBooking;
    private LinearLayoutManager mLayoutManager;
    private Adapter mAdapter;
    /**
     * Adapter position of the last row that reported a selection, and -1 until one does.
     */
    public int mIndexSelected = -1;
    private int mMargin;
    private boolean mIsHistory = false;
    /**
     * Optional callback, run after mIndexSelected is updated so it can read the new index.
     */
    public Runnable notifyItemSelected;

    public ListBooking(Context context) {
        super(context);
        this.iniUI(context);
    }

    public ListBooking(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.iniUI(context);
    }

    public ListBooking(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.iniUI(context);
    }

    /**
     * Clears the setData list in place. Because the reference is shared, this also empties the
     * caller's list. It does nothing before setData.
     */
    public void resetUI(){
        if (mListBooking == null) return;
        mListBooking.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Stores the list without copying and redraws every row. isHistory is passed to each
     * BookingItem when it is bound.
     */
    public void setData(ArrayList<Booking> listBooking, boolean isHistory){
        mIsHistory = isHistory;
        mListBooking = listBooking;
        mAdapter.notifyDataSetChanged();
    }

    private void iniUI(Context context){
        mContext = context;
        mMargin = (int) getResources().getDimension(R.dimen.dp6);
        // Static assignment: the most recently built ListBooking receives call requests from every
        // BookingItem.
        BookingItem.listener = this;
        this.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.setLayoutManager(mLayoutManager);

        this.setupAdapter();
    }

    private void setupAdapter(){
        mAdapter = new Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                final BookingItem bookingItem = new BookingItem(mContext);
                bookingItem.notifySelected = new Runnable() {
                    @Override
                    public void run() {
                        // Reads mPosition when the row is tapped, so the index is the one set by
                        // the latest bind.
                        mIndexSelected = bookingItem.mPosition;
                        if (notifyItemSelected != null)
                            notifyItemSelected.run();
                    }
                };
                return new BookingHolder(bookingItem);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // The first row gets a top and a bottom margin and later rows only a bottom one,
                // so every gap between rows is one mMargin.
                RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                if (position == 0){
                    params.topMargin = mMargin;
                    params.bottomMargin = mMargin;
                }else {
                    params.topMargin = 0;
                    params.bottomMargin = mMargin;
                }

                BookingHolder bookingHolder = ((BookingHolder) holder);
                bookingHolder.bookingItem.setLayoutParams(params);
                bookingHolder.bookingItem.mPosition = position;
                bookingHolder.setData(mListBooking.get(position));
            }

            @Override
            public int getItemCount() {
                if (mListBooking == null ||
                        mListBooking.size() == 0) return 0;
                return mListBooking.size();
            }

            @Override
            public int getItemViewType(int position) {
                // Each position is its own view type, so RecyclerView only reuses a holder for the
                // position it was made for.
                return position;
            }
        };
        this.setAdapter(mAdapter);
    }

    @Override
    public void callRestaurant(final int restID, final String countryCode) {
        // Posts to the main looper, so the permission prompt and the lookups run on the main
        // thread whatever thread called this.
        Handler mainThread = new Handler(Looper.getMainLooper());
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                checkPermissionPhoneCall(restID, countryCode);
            }
        });
    }

    public void getRestaurantDetailsFinish(final Restaurant restaurant) {
        // Starts the call intent on the main thread, whatever thread delivered the restaurant.
        Handler mainThread = new Handler(Looper.getMainLooper());
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                call(restaurant.getPhoneNumber());
            }
        });
    }

    /**
     * The lookup runs only when Permission.checkPhoneCall invokes completed. mContext must be a
     * MainActivity, or the cast throws ClassCastException.
     */
    private void checkPermissionPhoneCall(final int restID, final String countryCode){
        Runnable completed = new Runnable() {
            @Override
            public void run() {
                String number = null;
                for (Restaurant restaurant: ServiceHost.allRestaurant){
                    if (restaurant.getId() == restID) {
                        number = restaurant.getPhoneNumber();
                        break;
                    }
                }

                // With no number in memory, the cached restaurant for restID and countryCode is
                // tried. If it is absent or has no number, details are fetched and this method
                // stops; getRestaurantDetailsFinish then places the call.
                if (number == null || number.equals("")){
                    Restaurant castedRestaurant = KeyDatabase.getRestaurant(mContext, restID, countryCode);
                    if (castedRestaurant == null){
                        getRestaurantDetails(restID);
                        return;
                    } else {
                        if (castedRestaurant.getPhoneNumber() == null ||
                                castedRestaurant.getPhoneNumber().equals("")){
                            getRestaurantDetails(restID);
                            return;
                        }
                        number = castedRestaurant.getPhoneNumber();
                    }
                }
                call(number);
            }
        };
        Permission.checkPhoneCall(completed, (MainActivity) mContext);
    }

    /**
     * ACTION_CALL places the call directly and needs the phone-call permission checked before. The
     * chooser lets the user pick which app handles it.
     */
    private void call(String phoneNumber){
        String uri = "tel:" + phoneNumber;
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse(uri));
        Intent chooser = Intent.createChooser(intent, getContext().getString(R.string.list_booking_select_application_175));
        mContext.startActivity(chooser);
    }

    /**
     * On success the returned restaurant's number is dialled. On error nothing happens, so no call
     * is made.
     */
    private void getRestaurantDetails(int restID) {
        NetworkingClient.sharedInstance().getDetailsForRestaurant(restID, new NetworkingObjectListener<Restaurant>() {
            @Override
            public void onSuccess(@Nullable Restaurant object) {
                getRestaurantDetailsFinish(object);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {

            }
        });
    }

    /**
     * Wraps a BookingItem; setData passes the outer list's isHistory flag along with the booking.
     */
    private class BookingHolder extends RecyclerView.ViewHolder{
        public BookingItem bookingItem;

        public BookingHolder(View itemView) {
            super(itemView);
            this.bookingItem = ((BookingItem) itemView);
        }

        public void setData(Booking booking){
            bookingItem.setData(booking, mIsHistory);
        }
    }
}
