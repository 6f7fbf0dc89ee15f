/*
 * Pages through a list of bookings, one history-style BookingFrag per page, with an "n/total"
 * counter and a close button. setupAdapter must run before setData or resetData, because both
 * notify mAdapter, and it casts the construction context to MainActivity to reach its fragment
 * manager. setData stores copies of the bookings and, after 300 ms, jumps to the chosen page and
 * sets the counter. Swiping between pages keeps the counter current through the page-change
 * listener. The control consumes clicks on itself.
 */
package com.ixvero.android.MPView;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.StyleRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvero.android.Models.Booking;
import com.ixvero.android.R;
import com.ixvero.android.activity.MainActivity;

import java.util.ArrayList;

public class BookingHistoryControl extends LinearLayout {
    private Context mContext;
    private View mParentView;
    private ViewPager mViewPager;
    private FragmentStatePagerAdapter mAdapter;
    private ArrayList<Booking> mBookings;
    public String countryCode;
    /**
     * Run when the close button is tapped. If null, the tap does nothing.
     */
    public Runnable notifyClose;
    public Runnable eventGoRestDetails;
    public Runnable eventGoRestDetailsError;
    public int restaurantID;
    /**
     * Empties the list, so getCount returns 0 and the pager shows no pages.
     */
    public void resetData() {
        mBookings.clear();
        mAdapter.notifyDataSetChanged();
    }
    /**
     * bookings must be non-null, and indexSelected is not range-checked. Each entry's copy()
     * result is stored instead of the caller's objects.
     */
    public void setData(ArrayList<Booking> bookings, int indexSelected) {
        if (mBookings != null) {
            mBookings.clear();
        }
        for (int i = 0; i < bookings.size();  i++) {
            mBookings.add(bookings.get(i).copy());
        }
        mAdapter.notifyDataSetChanged();
        // The Handler is bound to the calling thread's looper, so setData has to run on a thread
        // that has one. The jump to the selected page happens without animation 300 ms later, and
        // the counter is set then too: index 2 of 5 bookings shows 3/5.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mViewPager.setCurrentItem(indexSelected, false);
                mNumberBooking.setText((indexSelected+1)+"/"+mBookings.size()+"");
            }
        }, 300);
    }

    public BookingHistoryControl(@NonNull Context context) {
        super(context);
        iniUI(context);
    }

    public BookingHistoryControl(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        iniUI(context);
    }

    public BookingHistoryControl(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        iniUI(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BookingHistoryControl(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        iniUI(context);
    }
    private TextView mNumberBooking;
    private void iniUI(final Context context) {
        mContext = context;
        mBookings = new ArrayList<>();
        // Inflates the layout straight into this control.
        mParentView = inflate(context, R.layout.booking_history_control, this);
        final View closeBtn = mParentView.findViewById(R.id.booking_history_closeBtn);
        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (notifyClose != null) notifyClose.run();
            }
        });

        mNumberBooking = (TextView)mParentView.findViewById(R.id.booking_history_number);

        iniViewPager();
        // The empty listener consumes taps so they do not reach views behind the control.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                /* Consume all click */
            }
        });
    }
    /**
     * Nonzero only on short screens. When set, it is handed to every BookingFrag as its ticket
     * height.
     */
    private int mHeightTicket;
    private void iniViewPager() {
        mViewPager = mParentView.findViewById(R.id.booking_history_viewPager);
        int minHeight = (int)getResources().getDimension(R.dimen.dp550);
        int maxSideMargin = (int)getResources().getDimension(R.dimen.dp10);
        // On an app height below dp550, the pager is sized to the app height minus dp60, with dp10
        // margins on the left, top and right. For example, 1200 px minus 180 px gives 1020 px.
        // Taller screens keep the layout's height and only get the dp10 top margin.
        if ( ViewHelper.getAppHeight() < minHeight) {
            mHeightTicket = ViewHelper.getAppHeight()
                    - (int)getResources().getDimension(R.dimen.dp60);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.MATCH_PARENT, mHeightTicket);
            lp.setMargins(maxSideMargin, maxSideMargin, maxSideMargin, 0);
            mViewPager.setLayoutParams(lp);
        } else {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mViewPager.getLayoutParams();
            lp.topMargin = (int)getResources().getDimension(R.dimen.dp10);
            mViewPager.setLayoutParams(lp);
        }
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Positions are zero-based, so the counter adds one.
                mNumberBooking.setText((position+ 1) + "/" + mBookings.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void setupAdapter(){
        // Off-screen pages are destroyed, and their saved state is kept by the state pager
        // adapter.
        mAdapter = new FragmentStatePagerAdapter(((MainActivity)mContext).getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                // A fresh fragment is built for each page, and its height, style flag and data are
                // set before its view is created so the history layout applies.
                final BookingFrag bookingFrag = new BookingFrag();
                if ( mHeightTicket != 0)  bookingFrag.setHeightUI(mHeightTicket);
                bookingFrag.mIsHistoryStyle = true;
                bookingFrag.setData(mBookings.get(position));
                bookingFrag.eventShowRestaurantDetail = new Runnable() {
                    @Override
                    public void run() {
                        bookingFrag.getBooking();
                    }
                };
                return bookingFrag;
            }

            @Override
            public int getItemPosition(Object object) {

                // Returning POSITION_NONE makes every notifyDataSetChanged rebuild all pages, so
                // new or cleared data appears.
                return POSITION_NONE;
            }
            @Override
            public int getCount() {
                // An absent or empty list yields zero pages.
                if (mBookings == null) return 0;
                if (mBookings.size() == 0) return 0;
                return mBookings.size();
            }


        };
        mViewPager.setAdapter(mAdapter);
    }
}
