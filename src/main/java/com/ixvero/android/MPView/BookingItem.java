/*
 * Builds a booking card with a rounded container, a restaurant image under a darkened overlay
 * showing name and time, a bottom strip with booking code and discount, and a red action bar laid
 * over that strip. The constructor builds the whole view tree once, through iniUI, iniRestImg,
 * iniBottom and iniActionBookContent. setData must then fill it from a Booking and pick history or
 * active mode. The calendar buttons pass a read-then-write permission chain before inserting a
 * provider event, whose ID is kept in mEventCalendarID and stored on the Booking. Taps leave
 * through notifySelected and the shared static listener.
 */
package com.ixvero.android.MPView;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvero.android.MPView.IView.ListBookingListener;
import com.ixvero.android.MPView.ViewLib.ImgTransform;
import com.ixvero.android.Models.Booking;
import com.ixvero.android.Models.Service.Permission;
import com.ixvero.android.Models.Service.TimeService;
import com.ixvero.android.R;
import com.ixvero.android.activity.MainActivity;
import com.ixvero.android.activity.MapRoutingActivity;

import java.util.Date;
import java.util.TimeZone;

public class BookingItem extends FrameLayout {
    private Context mContext;
    private FrameLayout mActionBookContent;
    /**
     * Starts at -1 and is never written here; whoever puts the item in a list is expected to set
     * it.
     */
    public int mPosition = -1;
    private ImageView mRestImg;
    private TextView mRestName;
    private TextView mRestBookTime;
    private TextView mRestCodeBookTitle;
    private TextView mRestCodeBook;
    private TextView mRestPromotion;
    private LinearLayout mDirectionBt;
    private LinearLayout mCallBt;
    private LinearLayout mAddCalendarBt;
    private LinearLayout mAddedCalendarBt;
    private Booking mBookingObj;

    /**
     * Image size in pixels, computed once in iniUI and reused as the card width, the overlay size
     * and the basis for the half-width columns and buttons.
     */
    private int mWidthImg;
    private int mHeightImg;
    private int mPadding;
    private int mBottomH;
    private int mDistance;
    private int mMargin;

    /**
     * Not run by any method reached from the buttons; holders may still set it.
     */
    public Runnable notifyAddEventToCalendar;
    /**
     * Run from the card's own click listener, set up in iniUI, so a tap anywhere on the card that
     * no child button consumes reports selection.
     */
    public Runnable  notifySelected;

    //Receives call requests from booking items.
    public static ListBookingListener listener;

    /**
     * History mode hides the action bar and shortens the time line; it is set only through
     * setData.
     */
    private boolean mIsHistory = false;
    private boolean mShowButton = false;

    private LinearLayout mContentDiv;
    /**
     * Provider row ID of the calendar event for this booking, or -1 when none is known.
     * addEventToCalendar overwrites it after a successful insert, and openCalendar builds its view
     * URI from it.
     */
    private long mEventCalendarID = -1;

    public BookingItem(Context context){
        // Builds the full view tree at once, so every child field is non-null before setData runs.
        super(context);

        iniUI(context);
    }

    public Booking getData(){
        return  mBookingObj;
    }

    public void setData(Booking item, boolean isHistory){
        mBookingObj = item;
        mIsHistory = isHistory;

        // A stored ID other than -1 means an event was added earlier, so the card shows "open
        // calendar" instead of "add to calendar". When the ID is -1, neither button's visibility
        // is changed here.
        mEventCalendarID = mBookingObj.getEventCalendarID();
        if(mEventCalendarID!=-1){
            mAddCalendarBt.setVisibility(GONE);
            mAddedCalendarBt.setVisibility(VISIBLE);
        }

        // Before Lollipop the container cannot clip its children to rounded corners, so the image
        // is sized and rounded by ImgTransform using the same dp3 radius as the container's own
        // onDraw. Later versions rely on clipToOutline and only center-crop.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            int mRatio = (int) getResources().getDimension(R.dimen.dp3);
            Glide.with(mContext).load(mBookingObj.getImage())
                    .override(mWidthImg,mHeightImg)
                    .transform(new ImgTransform(getContext(), mRatio ))
                    .into(mRestImg);
        }else{
            Glide.with(mContext).load(mBookingObj.getImage()).centerCrop().into(mRestImg);
        }

        mRestName.setText(mBookingObj.getRestaurantName());

        String time = mBookingObj.getDateString();

        // A date string holding a pipe keeps only the part after the first pipe. For example
        // "x|19:00" gives "19:00". "x|" splits to one element, so the whole string is kept.
        if(mBookingObj.getDateString().contains("|")){
            String[] parts = mBookingObj.getDateString().split("\\|");
            if(parts.length > 1) time = parts[1];
        }
        time = ViewHelper.getDateStringInBooking(time, mBookingObj.getCountryCode());

        if(mIsHistory){
            mRestBookTime.setText(time);
        }else{
            // Active bookings pack time, discount and code into one line. For example time
            // "19:00", discount 20 and code "AB1" give "19:00, -20%, AB1".
            mRestBookTime.setText(time+ ", -"+ mBookingObj.getDiscount() + "%, "+ mBookingObj.getBookingCode());
        }

        mRestCodeBook.setText(mBookingObj.getBookingCode());
        mRestPromotion.setText("-"+ mBookingObj.getDiscount() + "%");

        // The action bar is added after the code/discount row in the same FrameLayout and has the
        // same height mBottomH. While visible it covers those labels, so only history cards show
        // them.
        if(mIsHistory){
            mActionBookContent.setVisibility(GONE);
        }else{
            mActionBookContent.setVisibility(VISIBLE);
        }
    }

    private void iniUI(Context context){
        mContext = context;
        // Card width is the app width minus a dp12 gutter. Height keeps a 90:358 ratio, multiplied
        // before dividing to keep integer precision. At density 2 with width 716 px: 180 * 716 /
        // 716 = 180 px.
        mWidthImg = ViewHelper.getAppWidth() - (int)getResources().getDimension(R.dimen.dp12);
        mHeightImg = (int)getResources().getDimension(R.dimen.dp90) * mWidthImg / (int)getResources().getDimension(R.dimen.dp358);
        mPadding = (int)getResources().getDimension(R.dimen.dp16);
        mBottomH = (int)getResources().getDimension(R.dimen.dp60);
        mDistance = (int)getResources().getDimension(R.dimen.dp4);
        mMargin = (int)getResources().getDimension(R.dimen.dp13);

        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Pre-Lollipop container paints its own white rounded rectangle with radius dp3 behind
            // its children. The transparent background set below gives the view a background, so
            // Android calls this onDraw.
            mContentDiv = new LinearLayout(mContext) {
                @Override
                protected void onDraw(Canvas canvas) {
                    super.onDraw(canvas);
                    int w = getWidth();
                    int h = getHeight();
                    int mRatio = (int) getResources().getDimension(R.dimen.dp3);

                    Paint p = new Paint();
                    p.setAntiAlias(true);
                    p.setStrokeWidth(0);
                    p.setStyle(Paint.Style.FILL_AND_STROKE);
                    p.setColor(Color.WHITE);
                    RectF rf = new RectF(0 /* left */, 0 /* top */, w-0 /* right */, h-0 /* bottom */);
                    Path pa = new Path();
                    pa.addRoundRect(rf, mRatio, mRatio, Path.Direction.CW);

                    canvas.drawPath(pa, p);
                }
            };

            LayoutParams params = new LayoutParams(mWidthImg, LayoutParams.WRAP_CONTENT);
            params.gravity   = Gravity.CENTER;
            mContentDiv.setLayoutParams(params);
            mContentDiv.setBackgroundColor(Color.TRANSPARENT);
            mContentDiv.setOrientation(LinearLayout.VERTICAL);

            addView( mContentDiv );
        }
        else{
            // From Lollipop on, the rounded drawable background plus setClipToOutline clips the
            // image and children to the drawable's outline.
            mContentDiv = new LinearLayout(mContext);

            LayoutParams params = new LayoutParams(mWidthImg, LayoutParams.WRAP_CONTENT);
            mContentDiv.setLayoutParams(params);
            mContentDiv.setBackground(getContext().getDrawable(R.drawable.corners));
            mContentDiv.setOrientation(LinearLayout.VERTICAL);
            mContentDiv.setClipToOutline(true);
            addView( mContentDiv );
        }

        // Order matters: the image block must be added to mContentDiv before the bottom strip so
        // it sits above it in the vertical layout.
        iniRestImg();
        iniBottom();

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(notifySelected!=null) notifySelected.run();
            }
        });
    }

    private void iniRestImg(){
        // Image and overlay share one FrameLayout, and the overlay is added second so it draws
        // over the image at the same mWidthImg by mHeightImg size.
        FrameLayout layout = new FrameLayout(mContext);
        layout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
        mContentDiv.addView(layout);

        mRestImg = new ImageView(mContext);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mWidthImg,mHeightImg);
        mRestImg.setLayoutParams(params);
        layout.addView(mRestImg);

        LinearLayout blackOver = new LinearLayout(mContext);
        blackOver.setLayoutParams(new FrameLayout.LayoutParams(mWidthImg, mHeightImg));
        // Builds an ARGB color by putting an alpha hex pair from a string resource in front of
        // black. Color.parseColor throws if the resource is not valid hex.
        blackOver.setBackgroundColor(Color.parseColor("#"+getResources().getString(R.string.op_40)+"000000"));
        blackOver.setOrientation(LinearLayout.VERTICAL);
        blackOver.setGravity(Gravity.CENTER);
        layout.addView(blackOver);

        mRestName = new TextView(mContext, null);
        mRestName.setTypeface(Typefaces.Companion.get("sans-serif-medium"));
        LayoutParams params3 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mRestName.setLayoutParams(params3);
        mRestName.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.text_size_16sp));
        mRestName.setTextColor(ContextCompat.getColor(mContext, R.color.white));
        mRestName.setGravity(Gravity.CENTER);
        mRestName.setSingleLine(true);
        mRestName.setMaxLines(1);
        mRestName.setEllipsize(TextUtils.TruncateAt.END);
        mRestName.setPadding(mPadding,0,mPadding,0);
        blackOver.addView(mRestName);

        mRestBookTime = new TextView(mContext, null);
        mRestBookTime.setTypeface(Typefaces.Companion.get("sans-serif"));
        LayoutParams params4 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mRestBookTime.setLayoutParams(params4);
        mRestBookTime.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.text_size_12sp));
        mRestBookTime.setTextColor(ContextCompat.getColor(mContext, R.color.iconGrey));
        mRestBookTime.setGravity(Gravity.CENTER);
        mRestBookTime.setSingleLine(true);
        mRestBookTime.setMaxLines(1);
        mRestBookTime.setEllipsize(TextUtils.TruncateAt.END);
        mRestBookTime.setPadding(mPadding,0,mPadding,0);
        blackOver.addView(mRestBookTime);
    }

    private void iniBottom(){
        // The bottom strip is a fixed-height FrameLayout so the action bar, added later by
        // iniActionBookContent, can sit exactly over the code and discount rows.
        FrameLayout bottom = new FrameLayout(mContext);
        bottom.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, mBottomH));
        mContentDiv.addView(bottom);

        LinearLayout detailLayout = new LinearLayout(mContext);
        detailLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        detailLayout.setOrientation(LinearLayout.VERTICAL);
        detailLayout.setGravity(Gravity.CENTER);
        bottom.addView(detailLayout);

        // Each row is a FrameLayout holding two half-width labels, one gravity-left and one
        // gravity-right, so the code column and the discount column line up.
        FrameLayout bottom1 = new FrameLayout(mContext);
        bottom1.setLayoutParams(new LinearLayout.LayoutParams(mWidthImg, LayoutParams.WRAP_CONTENT));
        detailLayout.addView(bottom1);

        //Code title
        mRestCodeBookTitle = new TextView(mContext, null);
        mRestCodeBookTitle.setTypeface(Typefaces.Companion.get("sans-serif-light"));
        LayoutParams params  = new FrameLayout.LayoutParams(mWidthImg/2, LayoutParams.WRAP_CONTENT);
        mRestCodeBookTitle.setLayoutParams(params);
        mRestCodeBookTitle.setText(R.string.booking_item_booking_code_87);
        mRestCodeBookTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.text_size_12sp));
        mRestCodeBookTitle.setTextColor(ContextCompat.getColor(mContext, R.color.steel));
        mRestCodeBookTitle.setGravity(Gravity.LEFT);
        mRestCodeBookTitle.setSingleLine(true);
        mRestCodeBookTitle.setMaxLines(1);
        mRestCodeBookTitle.setEllipsize(TextUtils.TruncateAt.END);
        mRestCodeBookTitle.setPadding(mMargin,0,mMargin,0);
        bottom1.addView(mRestCodeBookTitle);

        //Discount title
        mRestCodeBookTitle = new TextView(mContext, null);
        mRestCodeBookTitle.setTypeface(Typefaces.Companion.get("sans-serif-light"));
        LayoutParams params4  = new FrameLayout.LayoutParams(mWidthImg/2, LayoutParams.WRAP_CONTENT);
        params4.gravity = Gravity.RIGHT;
        mRestCodeBookTitle.setLayoutParams(params4);
        mRestCodeBookTitle.setText(R.string.booking_item_discount_82);
        mRestCodeBookTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.text_size_12sp));
        mRestCodeBookTitle.setTextColor(ContextCompat.getColor(mContext, R.color.steel));
        mRestCodeBookTitle.setGravity(Gravity.RIGHT);
        mRestCodeBookTitle.setSingleLine(true);
        mRestCodeBookTitle.setMaxLines(1);
        mRestCodeBookTitle.setEllipsize(TextUtils.TruncateAt.END);
        mRestCodeBookTitle.setPadding(mMargin,0,mMargin,0);
        bottom1.addView(mRestCodeBookTitle);

        //Code
        FrameLayout bottom2 = new FrameLayout(mContext);
        bottom2.setLayoutParams(new LinearLayout.LayoutParams(mWidthImg, LayoutParams.WRAP_CONTENT));
        detailLayout.addView(bottom2);

        mRestCodeBook = new TextView(mContext, null);
        mRestCodeBook.setTypeface(Typefaces.Companion.get("sans-serif-medium"));
        LayoutParams params2  = new FrameLayout.LayoutParams(mWidthImg/2, LayoutParams.WRAP_CONTENT);
        mRestCodeBook.setLayoutParams(params2);
        // Sample text shown until setData replaces it with the booking code.
        mRestCodeBook.setText("MS008390");
        mRestCodeBook.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.text_size_16sp));
        mRestCodeBook.setTextColor(ContextCompat.getColor(mContext, R.color.lightRed));
        mRestCodeBook.setGravity(Gravity.LEFT);
        mRestCodeBook.setSingleLine(true);
        mRestCodeBook.setMaxLines(1);
        mRestCodeBook.setEllipsize(TextUtils.TruncateAt.END);
        mRestCodeBook.setPadding(mMargin,0,mMargin,0);
        bottom2.addView(mRestCodeBook);

        //Promotion
        mRestPromotion = new TextView(mContext, null);
        mRestPromotion.setTypeface(Typefaces.Companion.get("sans-serif-medium"));
        LayoutParams params3  = new FrameLayout.LayoutParams(mWidthImg/2, LayoutParams.WRAP_CONTENT);
        params3.gravity = Gravity.RIGHT;
        mRestPromotion.setLayoutParams(params3);
        // Sample text shown until setData replaces it with the booking's discount.
        mRestPromotion.setText("-20%");
        mRestPromotion.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.text_size_16sp));
        mRestPromotion.setTextColor(ContextCompat.getColor(mContext, R.color.lightRed));
        mRestPromotion.setGravity(Gravity.RIGHT);
        mRestPromotion.setSingleLine(true);
        mRestPromotion.setMaxLines(1);
        mRestPromotion.setEllipsize(TextUtils.TruncateAt.END);
        mRestPromotion.setPadding(mMargin,0,mMargin,0);
        bottom2.addView(mRestPromotion);

        // Called last so the action bar is the top child of the bottom strip.
        iniActionBookContent(bottom);
    }

    private void iniActionBookContent(FrameLayout mContentView){
        // Each button is half the card width less 2 px. With width 716 px each is 356 px. Two
        // buttons are visible at once, since only one calendar button shows at a time, plus Call,
        // so the row fits.
        int btW = mWidthImg / 2 - 2;
        int mIconSize = (int)getResources().getDimension(R.dimen.dp18);

        mActionBookContent = new FrameLayout(mContext);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mBottomH);
        mActionBookContent.setLayoutParams(params);
        mActionBookContent.setBackgroundColor(ContextCompat.getColor(mContext, R.color.lightRed));
        // Starts hidden; setData shows it only for non-history bookings.
        mActionBookContent.setVisibility(GONE);
        mContentView.addView(mActionBookContent);

        LinearLayout detailLayout = new LinearLayout(mContext);
        detailLayout.setLayoutParams(new FrameLayout.LayoutParams(mWidthImg, LayoutParams.MATCH_PARENT));
        detailLayout.setGravity(Gravity.CENTER_VERTICAL);
        mActionBookContent.addView(detailLayout);

        //Booking Calendar
        mAddCalendarBt = makeActionBt(btW, mIconSize, R.drawable.ic_booked_calendar,getContext().getString(R.string.title_add_to_calendar_172));
        mAddCalendarBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        // Runs only after both calendar permissions pass. It inserts the event and
                        // opens it in the editor, then swaps to the "open calendar" button. The
                        // swap happens even if the insert returns no URI.
                        addEventToCalendar(true);
                        mAddCalendarBt.setVisibility(GONE);
                        mAddedCalendarBt.setVisibility(VISIBLE);
                    }
                };
                checkPermissionReadCalendar(r);


            }
        });
        detailLayout.addView(mAddCalendarBt);

        //Added Booking Calendar
        mAddedCalendarBt = makeActionBt(btW, mIconSize, R.drawable.ic_booked_calendar_add,getContext().getString(R.string.title_open_calendar_180));
        mAddedCalendarBt.setVisibility(GONE);
        mAddedCalendarBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        // If the stored event is no longer in the provider, the booking's saved ID
                        // is cleared and a fresh event is inserted without opening the editor.
                        // openCalendar then uses the new ID when the insert succeeds.
                        if(!isEventInCal(mContext, mEventCalendarID+"")){
                            mBookingObj.disableAddedCalendar(mContext);
                            addEventToCalendar(false);
                        }
                        openCalendar();
                    }
                };
                checkPermissionReadCalendar(r);
            }
        });
        detailLayout.addView(mAddedCalendarBt);

        //Call
        mCallBt = makeActionBt(btW, mIconSize,R.drawable.ic_booked_call,getContext().getString(R.string.title_call_173));
        mCallBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callClick();
            }
        });
        detailLayout.addView(mCallBt);
    }

    //Create button
    private LinearLayout makeActionBt(int mBtW, int mIconSize, int mIconResource, String mTitle)
    {
        // Builds a vertical button with a square icon and an uppercased caption placed dp10 below
        // it. Width comes from the caller so the buttons share the row evenly.
        int iconMarginBottom = (int)getResources().getDimension(R.dimen.dp10);
        LinearLayout directionBt = new LinearLayout(mContext);
        directionBt.setLayoutParams(new LinearLayout.LayoutParams(mBtW, LayoutParams.WRAP_CONTENT));
        directionBt.setGravity(Gravity.CENTER_HORIZONTAL);
        directionBt.setOrientation(LinearLayout.VERTICAL);

        ImageView iconCall = new ImageView(mContext);
        iconCall.setLayoutParams(new LinearLayout.LayoutParams(mIconSize,mIconSize));
        iconCall.setImageResource(mIconResource);
        directionBt.addView(iconCall);

        TextView tvCall = new TextView(mContext, null);
        tvCall.setTypeface(Typefaces.Companion.get("sans-serif"));
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params3.topMargin = iconMarginBottom;
        tvCall.setLayoutParams(params3);
        // Caption size uses the one-argument setTextSize, so 10 is read as scaled pixels, unlike
        // the pixel sizes used for the other labels.
        tvCall.setTextSize(10f);
        tvCall.setTextColor(getResources().getColor(R.color.white));
        tvCall.setText(mTitle.toUpperCase());
        directionBt.addView(tvCall);

        return directionBt;
    }

    //Add calendar
    private void addCalendar(){
        Date date = mBookingObj.getTimeEndBookByCountry();
        long mi = date.getTime();
        TimeZone timezone = TimeService.getTimeZoneByCountryCode();

        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setType("vnd.android.cursor.item/event");

        intent.putExtra("calendar_id", mBookingObj.getBookingId());
        intent.putExtra("title", "Offpeak - "+ mBookingObj.getRestaurantName());
        intent.putExtra("beginTime", mi);
        intent.putExtra("endTime", mi+60*60*1000);
        intent.putExtra("allDay", false);
        intent.putExtra("eventTimezone", timezone);
        intent.putExtra("hasAlarm", 1);
        try {
            if(notifyAddEventToCalendar !=null){
                notifyAddEventToCalendar.run();
            }
            ((MainActivity)mContext).startActivityForResult(intent, CALENDAR_FOR_RESULT);
        } catch (ActivityNotFoundException e) {
        }
    }

    private static final int CALENDAR_FOR_RESULT = 4;

    private void openCalendar(){
        // Appends the event ID to the standard Events URI and asks any app handling that URI to
        // show the event. It assumes mEventCalendarID names an existing row.
        Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, mEventCalendarID);
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setData(uri);
        mContext.startActivity(intent);
    }

    /**
     * Returns true only when the calendar provider has an events row whose _id equals eventId. A
     * null cursor counts as absent, and the cursor is closed in finally on every path.
     */
    public boolean isEventInCal(Context c, String eventId) {
        ContentResolver resolver = c.getContentResolver();
        String[] projection = new String[] { "_id" };

        Uri eventsUri = Uri.parse("content://com.android.calendar/events");

        String selection = " _id = ? ";
        String[] selectionArgs = new String[] { eventId };

        Cursor cursor = resolver.query(eventsUri, projection, selection,
                selectionArgs, null);
        if (cursor == null) return false;
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    //Direction
    public void directionClick(){
        // Opens the routing screen for this restaurant, passing its ID and country code as the
        // extras MapRoutingActivity reads.
        Intent i = new Intent(mContext, MapRoutingActivity.class);
        i.putExtra("REST_ID", mBookingObj.getRestaurantId());
        i.putExtra("COUNTRY_CODE", mBookingObj.getCountryCode());
        mContext.startActivity(i);
    }

    //Call
    public void callClick(){
        // Calls are handed to the static listener shared by all items; with no listener set, the
        // tap does nothing.
        if(listener!=null){
            listener.callRestaurant(mBookingObj.getRestaurantId(), mBookingObj.getCountryCode());
        }
    }

    /**
     * Chains the checks: read-calendar permission first, then write-calendar, then mExecute. Both
     * require mContext to be a MainActivity, or the cast throws. Request codes 4 and 5 tell the
     * two permission results apart.
     */
    private void checkPermissionReadCalendar(Runnable mExecute){
        Runnable r = new Runnable() {
            @Override
            public void run() {
                checkPermissionWriteCalendar( mExecute);
            }
        };

        Permission.checkReadCalendar(r, (MainActivity)mContext, 4);
    }

    private void checkPermissionWriteCalendar(Runnable mExecute){
        // mExecute is passed on only to Permission.checkWriteCalendar; whether and when it runs is
        // decided there.
        Permission.checkWriteCalendar(mExecute, (MainActivity)mContext, 5);
    }

    private void addEventToCalendar(boolean isOpenCalendar){
        // The event starts at the booking's end-of-booking time for its country and lasts one
        // hour: 60 * 60 * 1000 = 3,600,000 ms added for DTEND.
        Date date = mBookingObj.getTimeEndBookByCountry();
        long timeEvent = date.getTime();

        // Events are inserted into the calendar whose provider ID is 1.
        int calID = 1;

        long startMills = timeEvent;
        long endMills = startMills + 60 *60 * 1000;

        Uri eventsUri = Uri.parse(getCalendarUriBase(true) + "events");
        ContentResolver cr = mContext.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, calID);
        values.put(CalendarContract.Events.TITLE, "Offpeak - "+ mBookingObj.getRestaurantName());
        values.put(CalendarContract.Events.ALL_DAY, 0);
        values.put(CalendarContract.Events.DTSTART, startMills);
        values.put(CalendarContract.Events.DTEND, endMills);
        // Timezone is the device default, while the start instant comes from the booking's
        // country-specific time.
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        values.put(CalendarContract.Events.HAS_ALARM, 1);
        Uri event = cr.insert(eventsUri, values);
        // A null insert result leaves mEventCalendarID and the Booking unchanged and skips the
        // reminder and the editor.
        if (event == null) return;
        // The new row ID is the last path segment of the returned URI. It is saved both here and
        // on the Booking so that later setData calls show the "open calendar" button.
        mEventCalendarID = Long.parseLong(event.getLastPathSegment());
        mBookingObj.enableAddedCalendar(mContext, mEventCalendarID);
        // reminders
        Uri remindersUri = Uri.parse(getCalendarUriBase(true) + "reminders");
        values = new ContentValues();
        values.put(CalendarContract.Reminders.EVENT_ID,  mEventCalendarID);
        values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        // Adds one alert reminder 10 minutes before the event start.
        values.put(CalendarContract.Reminders.MINUTES, 10);
        cr.insert(remindersUri, values);

        if(isOpenCalendar) {
            // Opens the new event in an editor only for the first add; the re-add path from the
            // "open calendar" button passes false and views it instead.
            Intent intent = new Intent(Intent.ACTION_EDIT);
            intent.setData(event);
            mContext.startActivity(intent);
        }
    }

    /**
     * Returns the calendar provider URI; API 7 and below use the legacy "calendar" authority.
     *
     * @param calendarUri true for the provider base URI, false for the calendars table URI
     * @return the URI as a string
     */
    private String getCalendarUriBase(boolean calendarUri) {
        Uri calendars = null;
        try {
            if (Build.VERSION.SDK_INT <= 7) {
                calendars = calendarUri ? Uri.parse("content://calendar/") : Uri.parse("content://calendar/calendars");
            } else {
                calendars = calendarUri ? Uri.parse("content://com.android.calendar/") : Uri.parse("content://com.android.calendar/calendars");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return calendars.toString();
    }
}
