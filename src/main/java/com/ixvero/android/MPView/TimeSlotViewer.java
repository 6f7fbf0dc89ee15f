/*
 * Shows a horizontal strip of restaurant time slots in a RecyclerView. Its backing list,
 * mDisplayObjects, mixes TimeSlot items, an OPDate marker placed before the second day, and String
 * messages for days without slots. setTimetableDay fills it from one day and setTimetable fills it
 * from today plus tomorrow; either one creates the adapter on first use and then calls
 * notifyDataSetChanged. The adapter picks each row's view type from the runtime class of its
 * element and sizes rows from mWidthPromotionItem and mWidthReason. Selection lives in
 * mSelectedTimeSlot: binding compares slot ids to choose a background, and a tap on a slot view
 * updates the selection, redraws the list and forwards the tap to mListener.
 */
package com.ixvero.android.MPView;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixvero.android.MPView.IView.OnTimeSlotSelectedListener;
import com.ixvero.android.MPView.ViewLib.MyCustomLayoutManager;
import com.ixvero.android.Models.OPDate;
import com.ixvero.android.Models.Restaurant.RestaurantTimetable;
import com.ixvero.android.Models.Restaurant.RestaurantTimetableDay;
import com.ixvero.android.Models.TimeSlot;
import com.ixvero.android.R;

import java.util.ArrayList;

public class TimeSlotViewer extends RecyclerView {

    /**
     * View types returned by getItemViewType: 0 for an OPDate day marker, 1 for a TimeSlot (also
     * for null or unrecognised elements), 2 for a String reason.
     */
    private static final int VIEW_TYPE_DAY_MARKER = 0;
    private static final int VIEW_TYPE_ITEM = 1;
    private static final int VIEW_TYPE_REASON = 2;

    /**
     * Passed unchanged to the TimeSlotView each time a slot or marker is bound; this class does
     * not interpret it.
     */
    private int mDisplayType;
    private OnTimeSlotSelectedListener mListener;
    private RestaurantTimetable mTimetable;

    /**
     * The adapter reads this list directly, so positions are only valid until the next fill method
     * clears and rebuilds it.
     */
    @NonNull
    private ArrayList<Object> mDisplayObjects = new ArrayList<>();

    private Adapter mAdapter;

    /**
     * Width in pixels of slot and marker rows, set from dp70 by both fill methods.
     */
    private int mWidthPromotionItem;
    /**
     * Width of reason rows; setFullWidth sets it, but setTimetable overwrites it with dp180.
     */
    private int mWidthReason;

    private MyCustomLayoutManager mLayoutManager;

    @Nullable
    private View mSelectedView;

    /**
     * Highlighted slot, matched by id against bound slots; while null, every slot is drawn with
     * the normal promotion background.
     */
    public TimeSlot mSelectedTimeSlot = null;

    public TimeSlotViewer(Context context) {
        super(context);
        prepareUI();
    }

    public TimeSlotViewer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        prepareUI();
    }

    public TimeSlotViewer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        prepareUI();
    }

    public void setListener(OnTimeSlotSelectedListener listener) {
        mListener = listener;
    }

    public void setDisplayType(int type) {
        mDisplayType = type;
    }

    /**
     * Replaces the list with the day's slots or, when it has none, with one message: the day's
     * no-discount reason if set, otherwise the stock string.
     */
    public void setTimetableDay(RestaurantTimetableDay timetableday) {
        mDisplayObjects.clear();
        if (!timetableday.getTimeSlots().isEmpty()) {
            mDisplayObjects.addAll(timetableday.getTimeSlots());
        } else {
            if (timetableday.getNoDiscountsReason() != null) {
                mDisplayObjects.add(timetableday.getNoDiscountsReason());
            } else {
                mDisplayObjects.add(getContext().getString(R.string.title_no_more_discount_today_170));
            }
        }
        mWidthPromotionItem = (int) getResources().getDimension(R.dimen.dp70);
        if (mAdapter == null) {
            setupAdapter();
        }
        // Defaults the selection to the first slot; an empty day leaves the previous selection in
        // place.
        if (!timetableday.getTimeSlots().isEmpty())
            mSelectedTimeSlot = timetableday.getTimeSlots().get(0);
        mAdapter.notifyDataSetChanged();
    }

    public void setFullWidth(int width) {
        mWidthReason = width;
    }

    /**
     * Requires a non-null slot and an adapter already created by a fill method. If several
     * positions share the slot's id, each one is scrolled to in turn and the last one wins.
     */
    public void setSelectedTimeSlot(TimeSlot slot) {
        mSelectedTimeSlot = slot;
        mAdapter.notifyDataSetChanged();
        for (int nIndex = 0; nIndex < mDisplayObjects.size(); nIndex++) {
            if (mDisplayObjects.get(nIndex) instanceof TimeSlot && mSelectedTimeSlot.getId() == ((TimeSlot) mDisplayObjects.get(nIndex)).getId()) {
                scrollToPosition(nIndex);
            }
        }
    }

    /**
     * A null timetable empties the strip. Otherwise the list becomes today's entries, then
     * tomorrow's date as a marker, then tomorrow's entries. For example, today with three slots
     * and tomorrow with a reason gives five rows: slot, slot, slot, date, reason.
     */
    public void setTimetable(@Nullable RestaurantTimetable timetable) {
        if (mAdapter == null) {
            setupAdapter();
        }
        if (timetable == null) {
            mDisplayObjects.clear();
            mAdapter.notifyDataSetChanged();
            return;
        }
        mTimetable = timetable;
        mDisplayObjects.clear();
        RestaurantTimetableDay todayTimetableDay = mTimetable.getTimetableDayForDate(OPDate.today());
        RestaurantTimetableDay tomorrowTimetableDay = mTimetable.getTimetableDayForDate(OPDate.tomorrow());

        // Both days must exist; if either is missing, the strip stays empty because the list was
        // already cleared.
        if (todayTimetableDay == null || tomorrowTimetableDay == null) {
            mAdapter.notifyDataSetChanged();
            return;
        }

        // The reason is checked before the slots, so a day that has both shows only the reason.
        if (todayTimetableDay.getNoDiscountsReason() != null)
            mDisplayObjects.add(todayTimetableDay.getNoDiscountsReason());
        else if (todayTimetableDay.getTimeSlots().isEmpty()) {
            mDisplayObjects.add(getContext().getString(R.string.title_no_more_discount_today_170));
        } else {
            mDisplayObjects.addAll(todayTimetableDay.getTimeSlots());
        }
        mDisplayObjects.add(tomorrowTimetableDay.getDate());
        if (tomorrowTimetableDay.getNoDiscountsReason() != null)
            mDisplayObjects.add(tomorrowTimetableDay.getNoDiscountsReason());
        else if (tomorrowTimetableDay.getTimeSlots().isEmpty()) {
            mDisplayObjects.add(getContext().getString(R.string.title_no_more_discount_today_170));
        } else {
            mDisplayObjects.addAll(tomorrowTimetableDay.getTimeSlots());
        }
        mWidthReason = (int) getResources().getDimension(R.dimen.dp180);
        mWidthPromotionItem = (int) getResources().getDimension(R.dimen.dp70);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Fixed size lets RecyclerView skip re-measuring itself when the adapter contents change.
     */
    private void prepareUI() {
        setHasFixedSize(true);
        mLayoutManager = new MyCustomLayoutManager(getContext());
        mLayoutManager.setOrientation(HORIZONTAL);
        setLayoutManager(mLayoutManager);
    }

    private void setupAdapter() {
        mAdapter = new RecyclerView.Adapter() {
            @NonNull
            @Override
            public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

                // Marker and slot rows both use TimeSlotView and differ in background; a marker is
                // bound with a null slot.
                if (viewType == VIEW_TYPE_DAY_MARKER) {
                    TimeSlotView endOfDay = new TimeSlotView(getContext());
                    endOfDay.setBackgroundColor(TimeSlotView.BackgroundColor.WHITE);
                    return new TimeSlotHolder(endOfDay);
                } else if (viewType == VIEW_TYPE_ITEM) {
                    TimeSlotView timeslotView = new TimeSlotView(getContext());
                    // Gray only once a non-null timetable has been passed to setTimetable; before
                    // that, slot rows use the default background.
                    timeslotView.setBackgroundColor(mTimetable != null ? TimeSlotView.BackgroundColor.GRAY : TimeSlotView.BackgroundColor.DEFAULT);
                    return new TimeSlotHolder(timeslotView);
                } else {
                    ReasonItem reasonItem = new ReasonItem(getContext());
                    return new ReasonHolder(reasonItem);
                }
            }

            @Override
            public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
                int type = getItemViewType(position);
                Object object = mDisplayObjects.get(position);
                // A null element is skipped, so a recycled holder keeps whatever it showed before.
                if (object == null)
                    return;
                if (type == VIEW_TYPE_REASON) {
                    ReasonHolder reasonHolder = (ReasonHolder) holder;
                    // Fresh layout params on every bind let recycled views pick up the current
                    // widths.
                    RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(mWidthReason, ViewGroup.LayoutParams.MATCH_PARENT);
                    reasonHolder.reasonItem.setLayoutParams(params);
                    reasonHolder.setData((String) object);
                } else if (type == VIEW_TYPE_DAY_MARKER) {
                    RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(mWidthPromotionItem, ViewGroup.LayoutParams.MATCH_PARENT);
                    params.rightMargin = (int) getResources().getDimension(R.dimen.dp5);
                    holder.itemView.setLayoutParams(params);
                    TimeSlotHolder timeslotHolder = (TimeSlotHolder) holder;
                    timeslotHolder.setTimeSlot(null);
                } else if (type == VIEW_TYPE_ITEM) {
                    RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(mWidthPromotionItem, ViewGroup.LayoutParams.MATCH_PARENT);
                    TimeSlotHolder timeslotHolder = (TimeSlotHolder) holder;
                    holder.itemView.setLayoutParams(params);
                    TimeSlot timeSlot = ((TimeSlot) object);
                    timeslotHolder.setTimeSlot(timeSlot);
                    // params is the object already set on the item view, so the margin assigned
                    // here still applies at layout. The last row gets no right margin and every
                    // other slot gets a dp5 gap.
                    params.rightMargin = 0;
                    if (position != mDisplayObjects.size() - 1) {
                        params.rightMargin = (int) getResources().getDimension(R.dimen.dp5);
                    }
                    FrameLayout temp = (FrameLayout) holder.itemView;
                    // With no selection, every slot uses promotion_bg; otherwise only the slot
                    // with the matching id keeps it and the rest switch to the steel background.
                    if (mSelectedTimeSlot == null) {
                        temp.setBackgroundResource(R.drawable.promotion_bg);
                    } else if (mSelectedTimeSlot.getId() == timeSlot.getId()) {
                        temp.setBackgroundResource(R.drawable.promotion_bg);
                        // Records the view that most recently bound the selected slot.
                        mSelectedView = holder.itemView;
                    } else {
                        temp.setBackgroundResource(R.drawable.promotion_bg_steel);
                    }
                }
            }

            @Override
            public int getItemViewType(int position) {

                Object object = mDisplayObjects.get(position);

                if (object == null) {
                    return VIEW_TYPE_ITEM;
                } else if (object instanceof TimeSlot) {
                    return VIEW_TYPE_ITEM;
                } else if (object instanceof OPDate) {
                    return VIEW_TYPE_DAY_MARKER;
                } else if (object instanceof String) {
                    return VIEW_TYPE_REASON;
                }
                return VIEW_TYPE_ITEM;
            }

            @Override
            public int getItemCount() {
                return mDisplayObjects.size();
            }
        };
        setAdapter(mAdapter);
    }

    private class ReasonHolder extends RecyclerView.ViewHolder {
        ReasonItem reasonItem;

        ReasonHolder(View itemView) {
            super(itemView);
            reasonItem = (ReasonItem) itemView;

        }

        public void setData(String reason) {
            reasonItem.setDisplayString(reason);
        }
    }

    private class TimeSlotHolder extends RecyclerView.ViewHolder {

        private TimeSlotView mTimeSlotView;

        TimeSlotHolder(View itemView) {
            super(itemView);
            mTimeSlotView = (TimeSlotView) itemView;
            // The width is read once, when the holder is created, not on each bind.
            mTimeSlotView.setWidthUI(mWidthPromotionItem);

            mTimeSlotView.setListener(new OnTimeSlotSelectedListener() {
                @Override
                public void onTimeSlotSelected(@NonNull TimeSlot timeSlot) {
                    // The selection moves only when one already exists; while it is null, the tap
                    // is only forwarded to mListener and the backgrounds do not change.
                    if (mSelectedTimeSlot != null) {
                        mSelectedTimeSlot = timeSlot;
                        mAdapter.notifyDataSetChanged();
                    }

                    if (mListener != null) {
                        mListener.onTimeSlotSelected(timeSlot);
                    }
                }
            });
        }

        void setTimeSlot(@Nullable TimeSlot timeSlot) {
            mTimeSlotView.setTimeSlot(timeSlot, mDisplayType);
        }
    }

}
