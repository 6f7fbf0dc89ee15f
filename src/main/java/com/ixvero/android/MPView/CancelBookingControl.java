/*
 * Shows a cancel-booking panel of five layers laid side by side in one horizontal strip, and moves
 * the user through them by sliding the strip one layer width to the left per step. The host calls
 * setData and setTypeCancelBooking before use. The first layer's Yes button sends the cancel
 * request; on success the booking is removed from UserController, the host screen is refreshed and
 * the strip slides on to the feedback layers. mCancelBookingFlag keeps a second request from
 * starting while one is in flight, mOnClickAni ignores taps until a slide has finished, and
 * resetUI returns the strip to its first layer for reuse.
 */
package com.ixvero.android.MPView;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ixvero.android.Models.Booking;
import com.ixvero.android.Models.NotificationMessage;
import com.ixvero.android.Models.Service.KeyDatabase;
import com.ixvero.android.Models.Service.NetworkingClient;
import com.ixvero.android.Models.Service.NetworkingRequestListener;
import com.ixvero.android.Models.Service.NotificationCenterObserver;
import com.ixvero.android.Models.Service.OffpeakMessagingService;
import com.ixvero.android.Models.Service.ServiceHost;
import com.ixvero.android.R;
import com.ixvero.android.activity.MainActivity;
import com.ixvero.android.activity.OffpeakApplication;
import com.ixvero.android.activity.ThemeResultActivity;
import com.ixvero.android.controller.FirebaseTracking;
import com.ixvero.android.controller.UserController;

import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

public class CancelBookingControl extends LinearLayout {

    /**
     * Values for setTypeCancelBooking. With the book-activity type, the No buttons of layers 1 and
     * 2 leave the panel open. With the main-activity type, a MainActivity host gets resetBooking
     * and the refresh notifications after a cancel.
     */
    public static int mBookActivityType = 1;
    public static int mMainActivityType = 2;
    /**
     * Cleared while a cancel request is in flight and set again on its success or error, so
     * repeated Yes taps send only one request.
     */
    public Boolean mCancelBookingFlag = true;

    private Booking mBooking;
    private LinearLayout mRootView;
    /**
     * Layer indices passed to showAnimationLayer. Only the comparison with mIndexLayer04 changes
     * its behaviour, because every call slides exactly one layer width whatever index it gets.
     */
    private int mIndexLayer02 = 1;
    private int mIndexLayer03 = 2;
    private int mIndexLayer04 = 3;
    private int mIndexLayer05 = 4;
    private LinearLayout mLayerContent;
    private Context mContext;
    private int mTypeCancelBooking;

    private View mLayer01;
    private View mYesBtLayer01;
    private View mNoBtLayer01;

    private View mLayer02;
    private View mYesBtLayer02;
    private View mNoBtLayer02;

    private View mLayer03;
    private View mButton01Layer03;
    private View mButton02Layer03;
    private View mButton03Layer03;

    private View mLayer04;
    private EditText mEditTextLayer04;
    private View mOKBtLayer04;

    private View mLayer05;

    private boolean mOnClick = false;
    /**
     * True from the tap that starts a slide until 200 ms after the slide ends; every layer button
     * that slides returns early while it is set.
     */
    private boolean mOnClickAni = false;

    /**
     * The booking image, kept apart from mBooking because mBooking is cleared after a successful
     * cancel; it becomes the logo of the stored notification.
     */
    private String mGalleryUrl;

    public CancelBookingControl(Context context) {
        super(context);
        iniUI(context);
    }

    public CancelBookingControl(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        iniUI(context);
    }

    public CancelBookingControl(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        iniUI(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CancelBookingControl(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        iniUI(context);
    }

    /**
     * Must be called before the Yes tap, since cancelBooking returns without a request while no
     * booking is set.
     */
    public void setData(Booking booking){
        mGalleryUrl = booking.getImage();
        mBooking = booking;
    }

    /**
     * New layout params carry no left margin, so the strip jumps back to layer 1 while its current
     * height stays fixed. Layer 4 is hidden again so layers 3 and 5 are adjacent, and dropping the
     * booking makes a Yes tap do nothing until setData runs.
     */
    public void resetUI(){
        int contentHeight = mLayerContent.getHeight();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, contentHeight);
        mLayerContent.setLayoutParams(layoutParams);
        mLayer04.setVisibility(GONE);
        mBooking = null;
    }

    public void setTypeCancelBooking(int typeCancelBooking) {
        this.mTypeCancelBooking = typeCancelBooking;
    }

    private void iniUI(Context context) {

        mContext = context;

        // Inflating with this control as the root attaches the layout to it and returns the
        // control itself, which is why the cast to LinearLayout holds.
        mRootView = (LinearLayout) inflate(context, R.layout.cancel_booking_fragment, this);
        // An empty click listener makes the view clickable, so taps on the panel background are
        // consumed and do not reach views behind it.
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                return;
            }
        });

        mLayerContent = (LinearLayout) mRootView.findViewById(R.id.cancelBooking_layerContent);
        // Same for the strip, so taps between the buttons do nothing.
        mLayerContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                return;
            }
        });

        iniLayer01();
        iniLayer02();
        iniLayer03();
        iniLayer04();
        iniLayer05();
    }

    // --- Layout 01 --- //
    private void iniLayer01() {
        mLayer01 = mRootView.findViewById(R.id.cancelBooking_layer01);
        mYesBtLayer01 = mLayer01.findViewById(R.id.cancelBookingLayer01_YesBt);
        mYesBtLayer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mOnClick = true;
                cancelBooking();

            }
        });

        mNoBtLayer01 = mLayer01.findViewById(R.id.cancelBookingLayer01_NoBt);
        mNoBtLayer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // From the book-activity screen the panel stays open; otherwise a
                // ThemeResultActivity or MainActivity host is asked to hide it, and any other host
                // is left alone.
                if(mTypeCancelBooking != mBookActivityType){
                    if(mContext instanceof ThemeResultActivity){
                        ((ThemeResultActivity)mContext).hideCancelBookingPanel();

                    }else if(mContext instanceof MainActivity){
                        ((MainActivity)mContext).hideCancelBookingPanel();
                    }
                }
            }
        });
    }

    /**
     * Sends the cancel request for mBooking. Success runs the public cancelBooking(Booking) for
     * the local removal and the slide, and clears the booking only after that call. On error the
     * booking is kept, so the user can tap Yes again.
     */
    private void cancelBooking(){

        if(!mCancelBookingFlag){
            return;
        }
        if (mBooking == null) {
            return;
        }

        // Set before the request so a second tap while it runs is rejected by the check above.
        mCancelBookingFlag = false;

        //event tracking
        ServiceHost.handleEventTrackingAnalytics("CancelBookingDialogControl", "Confirm-Cancel-Booking-Click", "Booking-Cancelled-" + mBooking.getBookingId() + "-UserID-" + UserController.getShared().getCurrentUser().userId);

        NetworkingClient.sharedInstance().cancelBooking(mBooking, new NetworkingRequestListener() {
            @Override
            public void onSuccess() {
                Map params = new HashMap<>();
                params.put("booking_id", mBooking.getBookingId());
                FirebaseTracking.INSTANCE.addEvent("booking_cancel", params);

                ServiceHost.removeBookingTicket(mBooking, getContext());
                cancelBooking(mBooking);

                // With the booking cleared, a further Yes tap returns early until setData is
                // called again.
                mBooking = null;
                mCancelBookingFlag = true;
            }

            @Override
            public void onError(int code, String error) {
                // Only a MainActivity host shows the error; other hosts get no message, but the
                // flag is still reset so a retry is possible.
                if (mContext instanceof MainActivity) {
                    ((MainActivity)mContext).showCancelBookingErrorDialog(error);
                }
                mCancelBookingFlag = true;

                // Reports the failure through the feedback request with the booking's restaurant
                // id, the error text and the current user's country code.
                NetworkingClient.sharedInstance().sendFeedback(mBooking.getRestaurantId(),
                        error,
                        101,
                        UserController.getShared().getCurrentUser().countryCode,
                        null);
            }
        });
    }

    // --- Layout 02 --- //
    private void iniLayer02() {
        mLayer02 = mRootView.findViewById(R.id.cancelBooking_layer02);
        mYesBtLayer02 = mLayer02.findViewById(R.id.cancelBookingLayer02_YesBt);
        mYesBtLayer02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(mOnClickAni)
                    return;

                // Tracking Event
                ServiceHost.handleEventTrackingAnalytics("CancelBookingDialogControl", "Feedback-Cancel-Booking-Yes-Click", "Booking-Feedback-Share-UserID-" + UserController.getShared().getCurrentUser().userId);

                mOnClickAni = true;
                // Slides from layer 2 to layer 3.
                showAnimationLayer(mIndexLayer03);

            }
        });

        mNoBtLayer02 = mLayer02.findViewById(R.id.cancelBookingLayer02_NoBt);
        mNoBtLayer02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tracking Event
                ServiceHost.handleEventTrackingAnalytics("CancelBookingDialogControl", "Feedback-Cancel-Booking-No-Click", "Booking-Feedback-Not-Share-UserID-" + UserController.getShared().getCurrentUser().userId);

                if(mTypeCancelBooking != mBookActivityType){
                    if(mContext instanceof ThemeResultActivity){
                        ((ThemeResultActivity)mContext).hideCancelBookingPanel();

                    }else if(mContext instanceof MainActivity){
                        ((MainActivity)mContext).hideCancelBookingPanel();
                    }
                }
            }
        });
    }

    // --- Layout 03 --- //
    private void iniLayer03() {
        mLayer03 = mRootView.findViewById(R.id.cancelBooking_layer03);
        mButton01Layer03 = mLayer03.findViewById(R.id.cancelBooking_layer03_bt01);
        mButton01Layer03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(mOnClickAni)
                    return;

                mOnClickAni = true;
                // Layer 4 is GONE at this point and takes no width, so sliding one width from
                // layer 3 lands on layer 5.
                showAnimationLayer(mIndexLayer05);
            }
        });

        mButton02Layer03 = mLayer03.findViewById(R.id.cancelBooking_layer03_bt02);
        mButton02Layer03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(mOnClickAni)
                    return;

                mOnClickAni = true;
                showAnimationLayer(mIndexLayer05);
            }
        });

        mButton03Layer03 = mLayer03.findViewById(R.id.cancelBooking_layer03_bt03);
        mButton03Layer03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(mOnClickAni)
                    return;

                mOnClickAni = true;
                // showAnimationLayer makes layer 4 visible before it slides, so this step lands on
                // layer 4 instead of layer 5.
                showAnimationLayer(mIndexLayer04);
            }
        });
    }

    // --- Layout 04 --- //
    private void iniLayer04() {
        mLayer04 = mRootView.findViewById(R.id.cancelBooking_layer04);
        mEditTextLayer04 = (EditText) mLayer04.findViewById(R.id.cancelBooking_layer04_editText);
        mOKBtLayer04 = mLayer04.findViewById(R.id.cancelBooking_layer04_OkButton);
        mOKBtLayer04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(mOnClickAni)
                    return;

                mOnClickAni = true;
                // Layer 4 is visible here, so one more width reaches layer 5.
                showAnimationLayer(mIndexLayer05);

                String feedBack = mEditTextLayer04.getText().toString();
            }
        });

        // Starts hidden so the strip by default runs from layer 3 straight to layer 5; only the
        // third button of layer 3 shows it.
        mLayer04.setVisibility(GONE);
    }

    // --- Layout 05 --- //
    private void iniLayer05() {
        mLayer05 = mRootView.findViewById(R.id.cancelBooking_layer05);
        mLayer05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The last layer closes the panel on any tap, whatever the cancel type.
                if(mContext instanceof ThemeResultActivity){
                    ((ThemeResultActivity)mContext).hideCancelBookingPanel();

                }else if(mContext instanceof MainActivity){
                    ((MainActivity)mContext).hideCancelBookingPanel();
                }

            }
        });
    }

    // Slides the content one layer width to the left
    private void showAnimationLayer(int typeLayer) {

        if (typeLayer == mIndexLayer04) {
            mLayer04.setVisibility(VISIBLE);
        }

        View layer = mRootView.findViewById(R.id.cancelBooking_layer);

        // The step size is the width of the cancelBooking_layer view, read at the moment of the
        // tap.
        int screenWidth = layer.getWidth();
        // Height is captured once so every frame's new params keep the strip at its current
        // height.
        final int contentHeight = mLayerContent.getHeight();
        int currentPoint = mLayerContent.getLeft();
        // Example: with a 1080 px step and the strip at left 0, the margin animates from 0 to
        // -1080; the next call runs from -1080 to -2160.
        int desPoint = currentPoint - screenWidth;

        ValueAnimator anim = ValueAnimator.ofInt(currentPoint, desPoint);
        anim.setDuration(300);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {

                Integer value = (Integer) valueAnimator.getAnimatedValue();

                LinearLayout.LayoutParams param;
                // Params are rebuilt each frame with the animated left margin; a negative margin
                // pushes the strip left past the visible area.
                param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, contentHeight);
                param.leftMargin = value;

                mLayerContent.setLayoutParams(param);
            }
        });

        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // The extra 200 ms after the slide ends keeps a quick second tap from starting
                // another slide.
                new Handler().postDelayed(new TimerTask() {
                    @Override
                    public void run() {
                        mOnClickAni = false;
                    }
                }, 200);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        anim.start();
    }

    /**
     * Applies a successful cancel locally: removes the booking from UserController and, unless
     * MainActivity.THEMERESULTACT is set, pushes the updated list to MainActivity. The UI work is
     * then posted to the main looper, so it runs on the UI thread whatever thread calls this
     * method.
     */
    public void cancelBooking(final Booking booking) {

        UserController.getShared().removeBooking(booking);

        // Assumes mContext is a MainActivity whenever THEMERESULTACT is false, because the cast
        // has no type check.
        if(!MainActivity.THEMERESULTACT){
            ((MainActivity)mContext).setBookingData(UserController.getShared().getAllBookings());
        }

        android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                // Slides from layer 1 to layer 2, the feedback question.
                showAnimationLayer(mIndexLayer02);

                if (mContext instanceof ThemeResultActivity) {
                    ((ThemeResultActivity) mContext).resetBooking();

                    NotificationCenterObserver.postNotification(OffpeakApplication.getContext(), NotificationCenterObserver.NotificationType.bookingListRefresh, null);
                    NotificationCenterObserver.postNotification(OffpeakApplication.getContext(), NotificationCenterObserver.NotificationType.updateBookingsAndVouchersCount, null);

                } else if(mContext instanceof MainActivity) {

                    // A MainActivity host resets and broadcasts the refresh only for the
                    // main-activity type, while a ThemeResultActivity host always does.
                    if(mTypeCancelBooking == mMainActivityType) {
                        ((MainActivity) mContext).resetBooking();

                        NotificationCenterObserver.postNotification(OffpeakApplication.getContext(), NotificationCenterObserver.NotificationType.bookingListRefresh, null);
                        NotificationCenterObserver.postNotification(OffpeakApplication.getContext(), NotificationCenterObserver.NotificationType.updateBookingsAndVouchersCount, null);
                    }
                }

                // Built from the final booking parameter rather than mBooking, which the success
                // callback clears right after this method returns.
                NotificationMessage messageObj = new NotificationMessage();
                messageObj.notifyType = 3;
                messageObj.restaurantName = booking.getRestaurantName();
                messageObj.discount = booking.getDiscount();
                messageObj.logoUrl = mGalleryUrl;
                // The value returned by KeyDatabase.addUserNotify is kept in
                // OffpeakMessagingService.unReadMessage.
                OffpeakMessagingService.unReadMessage = KeyDatabase.addUserNotify(getContext(), messageObj);

                new android.os.Handler().postDelayed(new TimerTask() {
                    @Override
                    public void run() {
                        mOnClick = false;
                    }
                }, 500);
            }
        };

        handler.post(runnable);
    }

    /**
     * Applies the same closing rule as the No buttons and clears mOnClick, posted to the main
     * looper so it can be called from any thread.
     */
    public void cancelBookingError() {

        android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                if(mTypeCancelBooking != mBookActivityType){
                    if(mContext instanceof ThemeResultActivity){
                        ((ThemeResultActivity)mContext).hideCancelBookingPanel();

                    }else if(mContext instanceof MainActivity){
                        ((MainActivity)mContext).hideCancelBookingPanel();
                    }
                }
                mOnClick = false;
            }
        };

        handler.post(runnable);
    }
}
