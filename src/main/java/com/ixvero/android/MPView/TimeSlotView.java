/*
 * Shows one cell of a time-slot strip: either a slot with its discount and time, or a label with
 * tomorrow's date. setTimeSlot chooses the form. A null slot switches to the tomorrow label and
 * clears the stored slot, while a real slot fills the texts and switches back. Clicks pass the
 * stored slot to the listener, so a tomorrow label never reports a selection.
 */
package com.ixvero.android.MPView;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvero.android.MPView.IView.OnTimeSlotSelectedListener;
import com.ixvero.android.Models.OPDate;
import com.ixvero.android.Models.TimeSlot;
import com.ixvero.android.R;

public class TimeSlotView extends FrameLayout {
    /**
     * Maps each choice to a promotion background drawable; DEFAULT falls to the plain one.
     */
    enum BackgroundColor {
        WHITE,
        GRAY,
        DEFAULT;

        private int value() {
            switch (this) {
                case WHITE:
                    return R.drawable.promotion_bg_white;
                case GRAY:
                    return R.drawable.promotion_bg_steel;
                default:
                    return R.drawable.promotion_bg;
            }
        }
    }

    enum Type {
        TIME_SLOT,
        DAY_LABEL
    }

    private FrameLayout mRootView;

    private LinearLayout mDetailsLayout;
    private TextView mDiscountTextView;
    private TextView mTimeTextView;

    private FrameLayout mNewDayLayout;
    private TextView mDayOfWeekTextView;
    private TextView mDateTextView;

    private TimeSlot mTimeSlot;
    @NonNull
    private Type mType = Type.TIME_SLOT;
    private OnTimeSlotSelectedListener mListener;

    private int mWidthUI;

    /**
     * Text size in pixels as read from the layout. It is restored before each slot, so a shrink
     * from an earlier call does not carry over.
     */
    private float mDefaultTimeTextSize;

    public void setListener(OnTimeSlotSelectedListener listener) {
        mListener = listener;
    }

    public TimeSlotView(Context context) {
        super(context);
        prepareLayout(context);
    }

    public boolean displaysTomorrowLabel() {
        return mType.equals(Type.DAY_LABEL);
    }

    public void setBackgroundColor(BackgroundColor color) {
        mRootView.setBackground(ContextCompat.getDrawable(getContext(), color.value()));
    }

    /**
     * Clearing mTimeSlot makes the click handler ignore taps on this label.
     */
    private void setLabelForTomorrow() {
        setType(Type.DAY_LABEL);
        mTimeSlot = null;
        final OPDate tomorrow = OPDate.tomorrow();
        // Joins tomorrow's date and month with a slash, so 7 and 3 give 7/3.
        mDateTextView.setText(tomorrow.getDate() + "/" + tomorrow.getMonth());
        mDayOfWeekTextView.setText(tomorrow.dayOfWeek());
    }

    private void setType(@NonNull Type type) {
        mType = type;
        final boolean isRegularSlot = type.equals(Type.TIME_SLOT);
        mDetailsLayout.setVisibility(isRegularSlot ? VISIBLE : GONE);
        mNewDayLayout.setVisibility(!isRegularSlot ? VISIBLE : GONE);
    }
    public void setWidthUI(int width)
    {
        // Stores the width less 20, so 200 becomes 180.
        mWidthUI = width-20;
    }


    public void setTimeSlot(@Nullable TimeSlot timeSlot, int numPax) {
        if (timeSlot == null) {
            setLabelForTomorrow();
            return;
        }

        mTimeSlot = timeSlot;


        mDiscountTextView.setText(timeSlot.getDiscountString());
        mTimeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDefaultTimeTextSize);
        // With no party size, the full display string is shown, shrunk to 10 dip when the slot
        // still has seats. Otherwise only the time is shown, at the default size.
        if (numPax == 0){

            mTimeTextView.setText(timeSlot.getTimeSlotDisplayString());
            if (timeSlot.getAvailablePax() > 0) {
                mTimeTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            }
        }else

            mTimeTextView.setText(timeSlot.getTimeString());

        mTimeTextView.measure(0, 0);
        mTimeTextView.getMeasuredWidth();


        // Set last, so the slot layout becomes visible and the tomorrow layout hides.
        setType(Type.TIME_SLOT);
    }

    private void prepareLayout(Context context) {
        // Inflating with this view as root attaches the layout and returns the root, so mRootView
        // is this FrameLayout.
        mRootView = (FrameLayout) inflate(context, R.layout.promotion_item, this);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // No slot means a tomorrow label or no slot set yet, so the tap is ignored.
                if (mTimeSlot == null) { return; }
                if (mListener != null) {
                    mListener.onTimeSlotSelected(mTimeSlot);
                }
            }
        });

        mDetailsLayout = (LinearLayout) mRootView.findViewById(R.id.promotionItem_details);
        mDiscountTextView = (TextView) mRootView.findViewById(R.id.promotionItem_discountNum);
        mTimeTextView = (TextView) mRootView.findViewById(R.id.promotionItem_timeNum);
        // Captured here, before any setTimeSlot call can change it.
        mDefaultTimeTextSize = mTimeTextView.getTextSize();
        mNewDayLayout = (FrameLayout) mRootView.findViewById(R.id.promotionItem_new_day);
        mDayOfWeekTextView = (TextView) mRootView.findViewById(R.id.promotionItem_thu);
        mDateTextView = (TextView) mRootView.findViewById(R.id.promotionItem_day);
    }
}
