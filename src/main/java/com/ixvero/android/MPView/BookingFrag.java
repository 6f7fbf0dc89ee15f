/*
 * Shows one booking as a ticket with the restaurant name, booking code, party size, discount,
 * time, customer name and phone, plus a CODE_128 barcode of the booking code. The booking may
 * arrive through setData before or after onCreateView: setDataUI runs only once both the booking
 * and the root view exist, so whichever comes second fills the views. The public flags
 * mIsHistoryStyle and mIsBookingCancelled decide which actions show and how large the ticket
 * corner is. Taps on the restaurant name and the cancel button log analytics and then run
 * caller-supplied Runnables. Sharing screenshots the host activity, writes the image to the cache
 * and offers it through a chooser.
 */
package com.ixvero.android.MPView;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.share.widget.ShareDialog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.ixvero.android.MPView.ViewLib.BookingTicker;
import com.ixvero.android.Models.Booking;
import com.ixvero.android.Models.Service.ServiceHost;
import com.ixvero.android.Models.Track;
import com.ixvero.android.R;
import com.ixvero.android.activity.FeedbackActivity;
import com.ixvero.android.activity.MainActivity;
import com.ixvero.android.controller.FirebaseTracking;
import com.ixvero.android.controller.TrackingController;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class BookingFrag extends Fragment{

    CallbackManager callbackManager;
    ShareDialog shareDialog;

    Booking book;
    /**
     * A null booking is ignored and any earlier one is kept. If the view already exists, the UI is
     * refreshed at once; otherwise onCreateView fills it later.
     */
    public void setData(Booking book){

        if ( book == null) return;
        this.book = book;
        if (mRootView != null) setDataUI();
    }
    public Booking getBooking() {
        return this.book;
    }
    View mRootView;
    TextView mResNameTxt;
    TextView mOrderCodeTxt;
    TextView mNumberCusTxt;
    TextView mDiscountTxt;
    TextView mTimeTableTxt;
    TextView mCustomerNameTxt;
    TextView mPhoneTxt;
    TextView mCantmakeItTxt;
    TextView mBookingCancelledTxt;
    Button mCancelBookingBt;
    ImageView mBarCodeImg;

    ScrollView mScrollView;
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container is passed only so layout params resolve; attachToRoot is false because the
        // fragment manager attaches the returned view itself.
        mRootView = inflater.inflate(R.layout.booking_ticket_03, container, false);
        iniUI();

        // History tickets use the smaller dp90 corner and active ones dp140. The value is passed
        // to the BookingTicker background and subtracted from the available height below.
        int corner = 0;
        if ( mIsHistoryStyle) {
            corner =(int) getResources().getDimension(R.dimen.dp90);
            mCancelBookingBt.setVisibility(View.GONE);
            mCantmakeItTxt.setVisibility(View.GONE);
            mBookingCancelledTxt.setVisibility(View.GONE);
            mShareBtn.setVisibility(View.GONE);
        } else {
            corner =(int)getResources().getDimension(R.dimen.dp140);
            if (mIsBookingCancelled) {
                mCancelBookingBt.setVisibility(View.GONE);
                mCantmakeItTxt.setVisibility(View.GONE);
                mBookingCancelledTxt.setVisibility(View.VISIBLE);
                mShareBtn.setVisibility(View.GONE);
            } else {
                mCancelBookingBt.setVisibility(View.VISIBLE);
                mCantmakeItTxt.setVisibility(View.VISIBLE);
                mBookingCancelledTxt.setVisibility(View.GONE);
            }
        }
        mRootView.setBackground(new BookingTicker(getContext(), corner));
        mScrollView = (ScrollView)mRootView.findViewById(R.id.bookingTicket_scrollView);
        mCloseBookingPanelButton = getActivity().findViewById(R.id.main_act_bookingCloseIcon);
        mScrollView.setVerticalScrollBarEnabled(false);
        // mHeightUI is nonzero only if setHeightUI ran before the view was created. The scroll
        // view then gets what is left after the corner and the bottom area; for example 1000 px
        // minus a 270 px corner and a 330 px button area leaves 400 px.
        if (mHeightUI != 0) {
            int buttonHeight = (int)getResources().getDimension(R.dimen.dp100);
            if (mIsHistoryStyle) {
                buttonHeight = (int)getResources().getDimension(R.dimen.dp110);
            }
            int sideHeight = mHeightUI - corner - buttonHeight;
            // New params replace the scroll view's existing ones, so any margins it had from its
            // layout are dropped.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.MATCH_PARENT, sideHeight);
            mScrollView.setLayoutParams(lp);
        }
        // Covers the case where setData was called before the view existed.
        if ( book != null) setDataUI();

        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);

        return mRootView;
    }

    /**
     * Both flags are read in onCreateView and setDataUI, so they take effect only if set before
     * the view is created or before a later setData.
     */
    public boolean mIsHistoryStyle = false;
    public boolean mIsBookingCancelled = false;
    /**
     * A null Runnable makes the matching tap do nothing at all, including the analytics calls.
     */
    public Runnable eventShowRestaurantDetail;
    public Runnable notifyCancelBookingAction;
    View mCloseBookingPanelButton;
    /**
     * Looks up the views and wires the click listeners. The listeners read book when tapped, so
     * they rely on setData having supplied one by then.
     */
    private void iniUI() {
        mResNameTxt = (TextView)mRootView.findViewById(R.id.bookTicket_restName);
        mResNameTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventShowRestaurantDetail!=null) {
                    // The same restaurant id is reported twice, once through ServiceHost and once
                    // as a Firebase event, before the caller's Runnable runs.
                    ServiceHost.handleEventTrackingAnalytics("BookingFragment",
                            "Restaurant-Name-Click",
                            "Go-Restaurant-Detail-Activity-"+book.getRestaurantId());
                    Map<String, Object>  params = new HashMap<>();
                    params.put("restaurant_id", book.getRestaurantId());
                    FirebaseTracking.INSTANCE.addEvent("booking_restaurant_view", params);
                    eventShowRestaurantDetail.run();
                }
            }
        });
        mReportIssueLL = (LinearLayout) mRootView.findViewById(R.id.bookTicket_report_issue_ll);
        mReportIssueLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // FeedbackActivity receives the restaurant id under the extra key restaurantId.
                Intent sendFeedback = new Intent(getActivity(), FeedbackActivity.class);
                sendFeedback.putExtra("restaurantId", book.getRestaurantId());
                startActivity(sendFeedback);
            }
        });
        mOrderCodeTxt = (TextView)mRootView.findViewById(R.id.bookTicket_orderCode);
        mNumberCusTxt = (TextView)mRootView.findViewById(R.id.bookTicket_numberCus);
        mDiscountTxt= (TextView)mRootView.findViewById(R.id.bookTicket_discount);
        mTimeTableTxt= (TextView)mRootView.findViewById(R.id.bookTicket_timeOrder);
        mCustomerNameTxt= (TextView)mRootView.findViewById(R.id.bookTicket_customerName);
        mPhoneTxt= (TextView)mRootView.findViewById(R.id.bookTicket_phone);
        mCantmakeItTxt = (TextView)mRootView.findViewById(R.id.textview_cant_make_it);
        mBookingCancelledTxt = (TextView)mRootView.findViewById(R.id.bookTicket_booking_cancelled);
        mBarCodeImg = (ImageView)mRootView.findViewById(R.id.bookTicket_barCodeImg);
        mShareBtn = (FrameLayout)mRootView.findViewById(R.id.bookingTicket_shareBtn);
        mShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getActivity(), getString(R.string.title_loading_sharing_screen), Toast.LENGTH_SHORT).show();
                // The button stays disabled while the screenshot and chooser are prepared, which
                // blocks repeat taps. onResume, or the IOException path in showConfirmSharePopup,
                // enables it again.
                mShareBtn.setEnabled(false);
                showConfirmSharePopup();
            }
        });
        mCancelBookingBt = (Button) mRootView.findViewById(R.id.button_cancel_booking);
        mCancelBookingBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (notifyCancelBookingAction != null) {

                    ServiceHost.handleEventTrackingAnalytics("BookingFragment",
                            "Cancel-Booking-Click",
                            "Show-Cancel-Booking-Dialog-"+book.getBookingId());
                    Map<String, Object> params = new HashMap<>();
                    params.put("booking_id", book.getBookingId());
                    FirebaseTracking.INSTANCE.addEvent("booking_show_cancel_dialog", params);
                    notifyCancelBookingAction.run();
                }
            }
        });
    }
    FrameLayout mShareBtn;
    LinearLayout mReportIssueLL;
    /**
     * Requires iniUI to have run, since it writes straight into the looked-up views.
     */
    private void setDataUI() {
        mResNameTxt.setText(book.getRestaurantName());
        mOrderCodeTxt.setText(book.getBookingCode().toUpperCase());
        mNumberCusTxt.setText(""+book.getPax());
        // The discount is negated before the percent sign is appended, so a discount of 20 shows
        // as -20%.
        mDiscountTxt.setText(-book.getDiscount()+"%");
        String time = book.getDateEndBook();
        // An empty end time makes the booking compute its timetable through setTimeTableBooking,
        // and the value is read a second time. This changes the Booking object held here.
        if(time.equals("")){
            book.setTimeTableBooking();
            time = book.getDateEndBook();
        }

        mTimeTableTxt.setText(time);

        mCustomerNameTxt.setText(book.getName());
        mPhoneTxt.setText(book.getPhone());

        setBarCodeData(book.getBookingCode());
        // Repeats the visibility rules from onCreateView so that data set later still honours the
        // flags. The share button is not touched here.
        if ( mIsHistoryStyle) {
            mCancelBookingBt.setVisibility(View.GONE);
            mCantmakeItTxt.setVisibility(View.GONE);
            mBookingCancelledTxt.setVisibility(View.GONE);
        } else {
            if (mIsBookingCancelled) {
                mCancelBookingBt.setVisibility(View.GONE);
                mCantmakeItTxt.setVisibility(View.GONE);
                mBookingCancelledTxt.setVisibility(View.VISIBLE);
            } else {
                mCancelBookingBt.setVisibility(View.VISIBLE);
                mCantmakeItTxt.setVisibility(View.VISIBLE);
                mBookingCancelledTxt.setVisibility(View.GONE);
            }
        }
    }
    /**
     * A null or empty code leaves the image as it was. An encoding failure is logged and also
     * returns without changing the image. The requested size is dp140 by dp40 in pixels.
     */
    private void setBarCodeData(String txt) {
        if (txt == null || txt.equals("")) return;
        int width = (int)getResources().getDimension(R.dimen.dp140);
        int height = (int)getResources().getDimension(R.dimen.dp40);
        BitMatrix bitmaxtrix;
        try {
            bitmaxtrix = new MultiFormatWriter().encode(txt, BarcodeFormat.CODE_128, width, height);
        }catch (Exception e) {
            Fabric.getLogger().d("BookingFrag", "setBarCodeData -> "+ txt, e.getCause());
            return;
        }

        int w = bitmaxtrix.getWidth();
        int h = bitmaxtrix.getHeight();
        int[] pixels = new int[w * h];

        // Records the column of the first black module met while scanning rows top to bottom and
        // columns left to right.
        int firstBarcode = 0;
        for (int y = 0; y < h; y++) {
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                pixels[offset + x] = bitmaxtrix.get(x, y) ? BLACK : WHITE;
                if ( bitmaxtrix.get(x, y)) {
                    if (firstBarcode == 0) firstBarcode = x;
                }
            }
        }
        Bitmap bitmap;
        try {
            // If an ARGB_8888 bitmap can't be allocated, the code retries with RGB_565, which
            // needs half the bytes per pixel. The image is pure black and white, so it looks the
            // same either way.
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }catch (OutOfMemoryError e){
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        }

        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        mBarCodeImg.setImageBitmap(bitmap);
        // Shifts the image left by the blank margin before the first bar. If the first bar is at x
        // = 12, the image moves 12 px left so the bars begin at the view's edge.
        mBarCodeImg.setTranslationX(-1*firstBarcode);
    }
    private static final int BLACK = 0xFF000000;
    private static final int WHITE = 0xFFFFFFFF;
    /**
     * The ticket height in pixels, given by setHeightUI. It must be set before onCreateView, and 0
     * keeps the layout's own scroll view height.
     */
    private int mHeightUI;

    public void setHeightUI(int mHeightUI) {
        this.mHeightUI = mHeightUI;
    }
    @Override
    public void onResume() {
        // Re-enables sharing whenever the fragment returns to the foreground, for example after
        // the share chooser closes.
        mShareBtn.setEnabled(true);
        super.onResume();
    }

    /**
     * Requires the host activity to be a MainActivity, because of the cast used for the
     * screenshot. The booking's country code must also be non-null.
     */
    public void showConfirmSharePopup() {
        TrackingController.INSTANCE.addTracking(new Track(book.getRestaurantId(),
                Track.Category.Interaction, Track.Interaction.SharingBooking.getString(),
                book.getBookingCode()));
        // The country code becomes the domain suffix in the share text: "th" is replaced by
        // "co.th" and any other code is used as it is.
        String customUrl = book.getCountryCode();
        if (book.getCountryCode().equals("th")) {
            customUrl = "co.th";
        }
        Bitmap bmp = ViewHelper.getBitmapInView(Objects.requireNonNull(((MainActivity) getActivity()))
                .getRootView());
        try {
            // Each share overwrites cache/images/image.png. On an IOException nothing is shared
            // and the share button is enabled again.
            File cachePath = new File(getActivity().getCacheDir(), "images");
            cachePath.mkdirs();
            FileOutputStream stream = new FileOutputStream(cachePath + "/image.png");
            bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
            mShareBtn.setEnabled(true);
            return;
        }
        // Rebuilds the same cache path the image was just written to.
        File imagePath = new File(getActivity().getCacheDir(), "images");
        File newFile = new File(imagePath, "image.png");
        // The authority has to be the one the app's FileProvider is declared with, and the file
        // has to lie under a path that provider exposes. If no URI results, nothing is shared and
        // the button stays disabled until the next onResume.
        Uri contentUri = FileProvider.getUriForFile(getActivity(), "com.ixvero.android.fileprovider", newFile);
        if (contentUri != null) {

            Intent shareIntent = ShareCompat.IntentBuilder.from(ViewHelper.activitySelect)
                    .setType("*/*")
                    .setText(String.format(getString(R.string.sharing_booking), book.getDiscount(), book.getPax(), book.getRestaurantName(), book.getDateString(), customUrl))
                    .setStream(contentUri)
                    .getIntent();
            startActivityForResult(Intent.createChooser(shareIntent, getString(R.string.fragment_confirm_share_image_214)), 3);
        }

    }
}
