/*
 * Presents the next 15 days as a horizontal, snapping strip and keeps a single selected date. The
 * selected date starts as today and is shown in black, in a label, and is reported to an optional
 * listener. A date becomes selected through a tap, through setSelectedDate, or (once
 * setOnScrollDateChangeAction has been called) when a scroll settles. Each path stores
 * mSelectedDate, updates the label, notifies the listener and refreshes the adapter so the colours
 * are recomputed. A custom layout manager animates the chosen item to the centre.
 */
package com.ixvero.android.MPView;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixvero.android.Models.OPDate;
import com.ixvero.android.R;

import java.util.ArrayList;

public class DateSelectionWidget extends FrameLayout {
    private ArrayList<OPDate> mDates;

    private RecyclerView mRecyclerView;
    private CenterLayoutManager mLayoutManager;
    private SnapHelper mSnapHelper;

    private TextView mSelectedDateTextView;

    /**
     * Every bound DateHolder compares its date with this value to choose black or silver text.
     */
    @NonNull
    private OPDate mSelectedDate;

    private DateSelectListener mListener;

    public interface DateSelectListener {
        void onDateSelected(@NonNull OPDate date);
    }

    public DateSelectionWidget(Context context) {
        super(context);
        prepareLayout();
    }

    public DateSelectionWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        prepareLayout();
    }

    public DateSelectionWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        prepareLayout();
    }

    private void prepareLayout() {
        mDates = OPDate.next15Days();
        mSelectedDate = OPDate.today();

        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // If no inflater is returned, the method stops here and the RecyclerView and label fields
        // stay null.
        if (layoutInflater == null) {
            return;
        }
        layoutInflater.inflate(R.layout.view_date_selector, this, true);

        mRecyclerView = findViewById(R.id.view_date_selector_rv);
        mSelectedDateTextView = findViewById(R.id.view_date_selector_tv);
        mRecyclerView.setAdapter(new RecyclerViewAdapter());

        mSnapHelper = new LinearSnapHelper();
        mSnapHelper.attachToRecyclerView(mRecyclerView);

        mLayoutManager = new CenterLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);

        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        // The padding on each side is two fifths of the screen width, so the first and last days
        // can reach the centre. For example, a width of 1080 gives 432 on each side and leaves a
        // 216-pixel middle band.
        mRecyclerView.setPaddingRelative(2 * width / 5, 0, 2 * width / 5, 0);
        mRecyclerView.smoothScrollToPosition(0);
    }

    /**
     * Scroll-driven selection is active only after a caller invokes this method. Each call adds
     * another scroll listener.
     */
    public void setOnScrollDateChangeAction() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Takes the view the snap helper considers centred once scrolling stops; if
                    // there is none, the selection is left unchanged.
                    View centeredView = mSnapHelper.findSnapView(mLayoutManager);
                    if (centeredView == null) {
                        return;
                    }
                    int snapPosition = mLayoutManager.getPosition(centeredView);
                    mSelectedDate = mDates.get(snapPosition);
                    if (mListener != null) {
                        mListener.onDateSelected(mSelectedDate);
                    }
                    mSelectedDateTextView.setText(mSelectedDate.toFullString());

                    // Rebinding every item recolours the old and the new selection.
                    mRecyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        });
    }

    public void setListener(DateSelectListener listener) {
        mListener = listener;
    }

    public void setSelectedDate(@NonNull OPDate date) {
        mSelectedDate = date;

        // Relies on date being in mDates under OPDate's equals method. The instant jump brings the
        // item near the viewport, and the smooth scroll then centres it.
        mRecyclerView.scrollToPosition(mDates.indexOf(date));
        mRecyclerView.smoothScrollToPosition(mDates.indexOf(date));

        // The listener is notified here even though the change came from code, not from the user.
        if (mListener != null) {
            mListener.onDateSelected(date);
        }
        mSelectedDateTextView.setText(date.toFullString());

        mRecyclerView.getAdapter().notifyDataSetChanged();
    }

    public OPDate getSelectedDate() {
        return mSelectedDate;
    }

    private class RecyclerViewAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View groupView = LayoutInflater.from(getContext()).inflate(R.layout.view_date_selector_item, parent, false);
            return new DateHolder(groupView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            DateHolder temp = (DateHolder) holder;
            temp.setDate(mDates.get(position));
            // A new listener is attached on every bind, so a recycled holder always points at this
            // adapter's selection logic.
            temp.setListener(new DateSelectListener() {
                @Override
                public void onDateSelected(@NonNull OPDate date) {
                    mSelectedDate = date;
                    // The position is read when the tap happens, not when the holder was bound. If
                    // the scroll listener is installed, the scroll this starts can report the
                    // snapped date to mListener a second time when it settles.
                    mRecyclerView.smoothScrollToPosition(holder.getAdapterPosition());

                    if (mListener != null) {
                        mListener.onDateSelected(date);
                    }
                    mSelectedDateTextView.setText(date.toFullString());

                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return mDates.size();
        }
    }

    private class DateHolder extends RecyclerView.ViewHolder {
        private TextView mDayTextView;
        private TextView mDateTextView;
        private OPDate mDate;
        private DateSelectListener mListener;

        DateHolder(View view) {
            super(view);
            mDayTextView = view.findViewById(R.id.view_date_selector_day_tv);
            mDateTextView = view.findViewById(R.id.view_date_selector_date_tv);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onDateSelected(mDate);
                    }
                }
            });
        }

        void setDate(OPDate date) {
            mDate = date;
            String dayOfWeek = date.dayOfWeek();
            // Language 1 shows the day name shortened to three upper-case letters
            if (Language.sCurrentLanguage == 1) {
                dayOfWeek = dayOfWeek.substring(0, Math.min(dayOfWeek.length(), 3)).toUpperCase();
            }
            mDayTextView.setText(dayOfWeek);
            mDateTextView.setText(String.valueOf(date.getDate()));

            int colorId;
            if (date.isEqualTo(mSelectedDate)) {
                colorId = R.color.black;
            } else {
                colorId = R.color.silver;
            }
            mDayTextView.setTextColor(ContextCompat.getColor(getContext(), colorId));
            mDateTextView.setTextColor(ContextCompat.getColor(getContext(), colorId));
        }

        void setListener(DateSelectListener listener) {
            mListener = listener;
        }
    }

    /**
     * Replaces the default smooth scroll, which stops once the item is just visible, with one that
     * centres the target item.
     */
    private class CenterLayoutManager extends LinearLayoutManager {

        CenterLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {

            RecyclerView.SmoothScroller centerSmoothScroller = new CenterSmoothScroller(recyclerView.getContext());
            centerSmoothScroller.setTargetPosition(position);
            startSmoothScroll(centerSmoothScroller);
        }

        private class CenterSmoothScroller extends LinearSmoothScroller {

            CenterSmoothScroller(Context context) {
                super(context);
            }

            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                // Returns the offset that moves the view's centre onto the box centre. For
                // example, a box from 0 to 1080 has its centre at 540 and a view from 100 to 316
                // has its centre at 208, so the method returns 332.
                return boxStart + ((boxEnd - boxStart) / 2) - (viewStart + ((viewEnd - viewStart) / 2));
            }
        }
    }
}
