/*
 * Shows one voucher passed in the launching intent and lets the user act on it according to an
 * integer type extra: claim it, redeem it by swiping, share its image, or report an issue.
 * onCreate reads the type and voucher, then prepareLayout finds the views, sets their visibility
 * by type and wires the listeners, and setContent fills them from the voucher. That order matters
 * because both later steps read the fields onCreate sets. Claim and redeem go through the shared
 * NetworkingClient and, on success, post a voucherListRefresh notification so other screens can
 * reload. Sharing downloads the voucher image on a background task into the app cache and hands it
 * to a system chooser.
 */
package com.ixvero.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ebanx.swipebtn.OnStateChangeListener;
import com.ebanx.swipebtn.SwipeButton;
import com.ixvero.android.MPView.ViewHelper;
import com.ixvero.android.MPView.ViewLib.UITagHandler;
import com.ixvero.android.Models.FeedItem;
import com.ixvero.android.Models.Service.LocationClient;
import com.ixvero.android.Models.Service.NetworkingClient;
import com.ixvero.android.Models.Service.NetworkingObjectListener;
import com.ixvero.android.Models.Service.NetworkingRequestListener;
import com.ixvero.android.Models.Service.NotificationCenterObserver;
import com.ixvero.android.Models.Service.ServiceHost;
import com.ixvero.android.Models.Track;
import com.ixvero.android.Models.Voucher;
import com.ixvero.android.R;
import com.ixvero.android.controller.FeedController;
import com.ixvero.android.controller.FirebaseTracking;
import com.ixvero.android.controller.TrackingController;
import com.ixvero.android.controller.UserController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CouponDetailActivity extends OPBaseActivity {
    /**
     * Intent extra key for the int that selects which controls show. prepareLayout handles 0 to 3,
     * and any other value leaves every control as the layout declares it.
     */
    @NonNull
    public static final String TYPE = "TYPE";
    /**
     * Intent extra key for the Serializable Voucher this screen displays.
     */
    @NonNull
    public static final String COUPON = "COUPON";
    public static final int REQ_START_SHARE = 1;
    private ImageButton mBackButton;
    private ImageView mHeaderImage;
    private BroadcastReceiver mViewVouchersReceiver;
    private TextView mHeaderTitle;
    private ImageView mImage;
    private TextView mTitle;
    private TextView mValidation;
    private TextView mFinePrint;
    private Button mShareBtn;
    private Button mClaimButton;
    private LinearLayout mMerchantLayout;
    private LinearLayout mReportIssueLinearLayout;
    private Voucher mVoucher;
    private CollapsingToolbarLayout mCollapsingToolbarLayout;
    private CoordinatorLayout mCoordinatorLayout;
    private AppBarLayout mAppbarLayout;
    private int mType;

    /**
     * Title state for the collapse listener: mIsShow records whether the toolbar title is
     * currently the voucher title, and mScrollRange caches the app bar's total scroll range, with
     * -1 meaning not yet measured.
     */
    private boolean mIsShow = true;
    private int mScrollRange = -1;

    private FrameLayout mConfirmSharePopup;

    private SwipeButton mSwipeButton;
    private TextView mVoucherUsed;
    private TextView mVoucherExpired;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_detail);
        // The type and voucher must be read before prepareLayout and setContent, which branch on
        // mType and dereference mVoucher. getInt returns 0 when the extras lack the key, which
        // selects the type-0 layout.
        mType = getIntent().getExtras().getInt(TYPE);
        mVoucher = (Voucher) getIntent().getSerializableExtra(COUPON);

        if (mVoucher != null) {
            // Logs a voucher-use page view, with the restaurant id narrowed to int and the voucher
            // id as the label.
            TrackingController.INSTANCE.addTracking(new Track(Integer.valueOf((int) mVoucher.restaurantId), Track.Category.PageView, Track.PageView.VoucherUse.getString(), String.valueOf(mVoucher.id)));
            ServiceHost.handleScreenTrackingAnalytics("Voucher-Use-" + mVoucher.id);
        }

        // prepareLayout must run first because setContent writes into the views it looks up.
        prepareLayout();
        setContent();

        mShareBtn = (Button) findViewById(R.id.activity_coupon_detail_header_claim_button);

        mShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays disabled until onResume() or a failed download, so repeated taps cannot
                // start several download-and-share tasks while the chooser is opening.
                mShareBtn.setEnabled(false);
                showConfirmSharePopup();
            }
        });

        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mAppbarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The range is measured on the first callback, once layout has given the app bar
                // its size, and then reused.
                if (mScrollRange == -1) {
                    mScrollRange = appBarLayout.getTotalScrollRange();
                }

                // The offset reaches minus the full range only when fully collapsed. For example,
                // range 300 and offset -300 sum to 0 and show the voucher title. Any other offset
                // blanks the title, but mIsShow makes that happen once per collapse instead of on
                // every callback.
                if (mScrollRange + verticalOffset == 0) {
                    mCollapsingToolbarLayout.setTitle(mVoucher.title);
                    mIsShow = true;
                } else if (mIsShow) {
                    mCollapsingToolbarLayout.setTitle(" ");
                    mIsShow = false;
                }
            }
        });

        // Registered with the application context until onDestroy. It closes this screen when
        // viewVouchers is posted, which the claim dialog's "My vouchers" action does.
        NotificationCenterObserver.addObserver(OffpeakApplication.getContext(),
                NotificationCenterObserver.NotificationType.viewVouchers, mViewVouchersReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        finish();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Removes the receiver added in onCreate. It was registered on the application context,
        // which outlives this activity, so it must be removed here.
        NotificationCenterObserver.removeObserver(OffpeakApplication.getContext(), mViewVouchersReceiver);
        super.onDestroy();
    }

    /**
     * Records a share interaction keyed by the voucher code, then starts the background download.
     * The chooser opens later, from the task's onPostExecute.
     */
    public void showConfirmSharePopup() {
        TrackingController.INSTANCE.addTracking(new Track(Integer.valueOf((int) mVoucher.restaurantId), Track.Category.Interaction, Track.Interaction.SharingVoucher.getString(), mVoucher.code));
        ShareImageTask task = new ShareImageTask();
        task.execute(mVoucher.imageURL);
    }


    @Override
    public void onResume() {
        // Re-enables sharing when the user comes back, for example after the chooser or the target
        // app closes.
        mShareBtn.setEnabled(true);
        super.onResume();
    }

    /**
     * Downloads the voucher image off the main thread. onPreExecute and onPostExecute run on the
     * main thread, so the button and the activity are touched only there.
     */
    private class ShareImageTask extends AsyncTask<String, Void, Uri> {
        @Override
        protected void onPreExecute() {
            Toast.makeText(getApplicationContext(), getString(R.string.title_loading_sharing_screen), Toast.LENGTH_SHORT).show();
        }

        @Override
        protected Uri doInBackground(String... urls) {
            // Only the first URL is used.
            return saveImage(urls[0]);
        }

        @Override
        protected void onPostExecute(Uri uri) {
            // Null means the download, decode or write failed, so the button is re-enabled for
            // another try and no chooser opens.
            if (uri == null) {
                mShareBtn.setEnabled(true);
                return;
            }
            // Rebuilds the path saveImage wrote to and wraps it in a content Uri from
            // FileProvider, whose authority string must match the provider's declaration. The file
            // Uri that saveImage returns serves only as a success signal.
            File imagesPath = new File(getApplication().getCacheDir(), "images");
            File newFile = new File(imagesPath, "image.png");
            Uri uriPath = FileProvider.getUriForFile(getApplicationContext(), "com.ixvero.android.fileprovider", newFile);
            // Site domain for the share text: Thailand gets a fixed suffix, and other countries
            // use their country code.
            final String mWebsiteString = "https://offpeak." + (LocationClient.sharedInstance().getCountry() == LocationClient.Country.THAILAND ? "co.th" : LocationClient.sharedInstance().getCountry().countryCode());
            if (uriPath != null) {
                Intent shareIntent = Intent.createChooser(ShareCompat.IntentBuilder.from(ViewHelper.activitySelect).setType("*/*").setSubject("").setText(String.format(getString(R.string.sharing_voucher), mVoucher.title, mVoucher.restaurantName, mVoucher.getExpiryDateString(), mWebsiteString)).setStream(uriPath).getIntent(), getString(R.string.fragment_confirm_share_voucher_234));
                startActivityForResult(shareIntent, REQ_START_SHARE);
            }
        }
    }

    /**
     * Bitmap downloader
     */
    private Uri saveImage(String imageUrl) {
        // Every share writes to the same cache path, images/image.png, so each download overwrites
        // the previous one. It returns the file Uri on success, or null when the stream does not
        // decode to a bitmap or any IOException occurs. The nested finally blocks close the file,
        // the input stream and the connection on every path.
        try {
            File imagesPath = new File(getApplicationContext().getCacheDir(), "images");
            // Creates the images folder on first use. The result is ignored, and a missing folder
            // surfaces as an IOException when the file is opened.
            imagesPath.mkdirs();
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try {
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                try {
                    Bitmap bitmap = BitmapFactory.decodeStream(input);
                    if (bitmap == null) {
                        return null;
                    }
                    FileOutputStream fos = new FileOutputStream(imagesPath + "/image.png");
                    try {
                        // Re-encodes whatever format was downloaded as PNG. The quality value 100
                        // is ignored for PNG, which is lossless.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    } finally {
                        fos.close();
                    }
                    return Uri.fromFile(new File(imagesPath, "image.png"));
                } finally {
                    input.close();
                }
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void prepareLayout() {
        mShareBtn = (Button) findViewById(R.id.activity_coupon_detail_header_claim_button);
        mHeaderTitle = (TextView) findViewById(R.id.activity_coupon_detail_header_title);
        mHeaderImage = (ImageView) findViewById(R.id.activity_coupon_detail_header_image);
        mImage = (ImageView) findViewById(R.id.activity_coupon_detail_image);
        mTitle = (TextView) findViewById(R.id.activity_coupon_detail_restaurant_name);
        mValidation = (TextView) findViewById(R.id.activity_coupon_detail_valid_date);
        mFinePrint = (TextView) findViewById(R.id.activity_coupon_detail_fine_print);
        mClaimButton = (Button) findViewById(R.id.activity_coupon_detail_claim_button);
        mBackButton = (ImageButton) findViewById(R.id.activity_coupon_detail_back_button);
        mSwipeButton = (SwipeButton) findViewById(R.id.activity_coupon_detail_swipe_button);
        mVoucherUsed = (TextView) findViewById(R.id.activity_coupon_detail_voucher_used);
        mVoucherExpired = (TextView) findViewById(R.id.activity_coupon_detail_voucher_expired);
        mCollapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.activity_coupon_detail_collapsing_toolbar);
        mAppbarLayout = (AppBarLayout) findViewById(R.id.activity_coupon_detail_appbar);
        mMerchantLayout = (LinearLayout) findViewById(R.id.activity_coupon_detail_merchant_ll);
        mCoordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);
        mReportIssueLinearLayout = (LinearLayout) findViewById(R.id.activity_coupon_detail_report_issue_ll);
        final View darkView = findViewById(R.id.dark_view);
        // Posted so it runs after the first layout pass, when the app bar has its measured size.
        // It starts the screen scrolled by up to 200 pixels.
        mAppbarLayout.post(new Runnable() {
            @Override
            public void run() {
                setAppBarOffset(200);
            }
        });

        // Each type shows its own set of controls: 0 the share and claim buttons, 1 share plus the
        // merchant section and swipe button, 2 only the used label, and 3 only the expired label.
        if (this.mType == 0) {
            mShareBtn.setVisibility(View.VISIBLE);
            mClaimButton.setVisibility(View.VISIBLE);
            mMerchantLayout.setVisibility(View.GONE);
            mSwipeButton.setVisibility(View.GONE);
            mVoucherExpired.setVisibility(View.GONE);
            mVoucherUsed.setVisibility(View.GONE);
        } else if (this.mType == 1) {
            mShareBtn.setVisibility(View.VISIBLE);
            mClaimButton.setVisibility(View.GONE);
            mMerchantLayout.setVisibility(View.VISIBLE);
            mSwipeButton.setVisibility(View.VISIBLE);
            mVoucherExpired.setVisibility(View.GONE);
            mVoucherUsed.setVisibility(View.GONE);
        } else if (this.mType == 2) {
            mShareBtn.setVisibility(View.GONE);
            mClaimButton.setVisibility(View.GONE);
            mMerchantLayout.setVisibility(View.GONE);
            mSwipeButton.setVisibility(View.GONE);
            mVoucherExpired.setVisibility(View.GONE);
            mVoucherUsed.setVisibility(View.VISIBLE);
        } else if (this.mType == 3) {
            mShareBtn.setVisibility(View.GONE);
            mClaimButton.setVisibility(View.GONE);
            mMerchantLayout.setVisibility(View.GONE);
            mSwipeButton.setVisibility(View.GONE);
            mVoucherExpired.setVisibility(View.VISIBLE);
            mVoucherUsed.setVisibility(View.GONE);
        }

        mConfirmSharePopup = (FrameLayout) findViewById(R.id.voucherDetail_confirmShareBook);

        mClaimButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Claiming needs a signed-in user. Without one, the sign-up or login dialog shows
                // instead.
                if (ServiceHost.getActiveUser() == null) {
                    showSignUpLoginDialog();//need to show dialog
                } else {
                    // Disabled to block duplicate claims. Only the error path turns it back on, so
                    // after a success it stays off.
                    mClaimButton.setEnabled(false);
                    claimCoupon();
                }
            }
        });

        mSwipeButton.setOnStateChangeListener(new OnStateChangeListener() {
            @Override
            public void onStateChange(boolean active) {
                // The listener also fires when the button returns to inactive, and only activation
                // redeems.
                if (!active) {
                    return;
                }
                NetworkingClient.sharedInstance().redeemCoupon(mVoucher, new NetworkingRequestListener() {
                    @Override
                    public void onSuccess() {
                        if (mVoucher != null) {
                            ServiceHost.handleEventTrackingAnalytics("Coupon-Detail-Activity", "Voucher-Use-SwipeButton-Swipe", "Voucher-Used-" + mVoucher.id);
                            Map<String, Object> map = new HashMap<>();
                            map.put("voucher_id", mVoucher.id);
                            FirebaseTracking.INSTANCE.addEvent("voucher_use", map);
                        }

                        // Asks voucher lists elsewhere to reload. It then locks the swipe button
                        // and shows the redeemed label so the swipe cannot be repeated here.
                        NotificationCenterObserver.postNotification(OffpeakApplication.getContext(),
                                NotificationCenterObserver.NotificationType.voucherListRefresh, null);
                        showCouponRedeemDialog();
                        mSwipeButton.setEnabled(false);
                        findViewById(R.id.activity_coupon_detail_redeemed_tv).setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        showErrorPopup(message);
                        // Reports the failure with the server message, the restaurant id and the
                        // current user's country code. Claim failures pass a different number in
                        // the same argument.
                        NetworkingClient.sharedInstance().sendFeedback((int) mVoucher.restaurantId, message, 103, UserController.getShared().getCurrentUser().countryCode, null);
                    }
                });
            }
        });

        mAppbarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                // Alpha grows from 0 when expanded to 1 when fully collapsed. For example, range
                // 400 and offset -200 give 0.5. The header title and share button get 0 below 0.1
                // and alpha plus 0.5 otherwise, so at 0.5 they are set to 1.0.
                float alpha = ((float) -offset / appBarLayout.getTotalScrollRange()) * 1f;
                darkView.setAlpha(alpha);
                mHeaderTitle.setAlpha(alpha < 0.1f ? 0f : alpha + 0.5f);
                if (mType == 0 || mType == 1) {
                    // For the two types that have the share button, it shows only while alpha is
                    // between 0.1 and 0.8, so it is hidden both when fully expanded and when
                    // nearly collapsed.
                    mShareBtn.setVisibility(alpha > 0.1f && alpha < 0.8f ? View.VISIBLE : View.GONE);
                    mShareBtn.setAlpha(alpha < 0.1f ? 0f : alpha + 0.5f);
                }
            }
        });

        mReportIssueLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CouponDetailActivity.this, FeedbackActivity.class);
                // The restaurant id is narrowed to int for the feedback screen.
                intent.putExtra("restaurantId", (int) mVoucher.restaurantId);
                startActivity(intent);
            }
        });
    }

    /**
     * Sends the claim. On success it shows the claim dialog, refreshes voucher lists, logs
     * analytics, adds a feed item dated now and queues a reminder item keyed by the voucher's
     * expiry date string.
     */
    private void claimCoupon() {
        NetworkingClient.sharedInstance().claimCoupon(mVoucher, new NetworkingObjectListener<Voucher>() {
            @Override
            public void onSuccess(@Nullable Voucher object) {
                showCouponClaimDialog(new MyVouchersDialogListener() {
                    @Override
                    public void onDoneTapped() {

                    }

                    @Override
                    public void onMyVouchersTapped() {
                        NotificationCenterObserver.postNotification(OffpeakApplication.getContext(),
                                NotificationCenterObserver.NotificationType.viewVouchers, null);
                    }
                });
                NotificationCenterObserver.postNotification(OffpeakApplication.getContext(),
                        NotificationCenterObserver.NotificationType.voucherListRefresh, null);

                // Analytics run only when the server returned a voucher. The event labels use the
                // returned voucher's id, while the page-view track uses the id of the voucher
                // passed in.
                if (object != null) {
                    TrackingController.INSTANCE.addTracking(new Track(Integer.valueOf((int) mVoucher.restaurantId), Track.Category.PageView, Track.PageView.VoucherDownload.getString(), String.valueOf(mVoucher.id)));
                    ServiceHost.handleScreenTrackingAnalytics("Voucher-Download-" + object.id);
                    ServiceHost.handleEventTrackingAnalytics("Coupon-Detail-Activity", "Voucher-Download-Button-Click", "Voucher-Downloaded-" + object.id);
                    Map<String, Object> map = new HashMap<>();
                    map.put("voucher_id", object.id);
                    FirebaseTracking.INSTANCE.addEvent("voucher_download", map);
                }

                String feedDescription = String.format(getString(R.string.fragment_feed_new_voucher_claimed_message), mVoucher.restaurantName, mVoucher.getExpiryDateString());
                String feedTitle = String.format(getString(R.string.fragment_feed_voucher), mVoucher.title, mVoucher.restaurantName);

                // The feed entry and the reminder both carry the code and thumbnail of the voucher
                // passed in, not of the returned one.
                FeedItem newItem = new FeedItem(feedTitle, feedDescription, FeedItem.Type.voucher, new Date(), mVoucher.thumbnailURL, mVoucher.code, true);
                FeedController.INSTANCE.addFeedItem(newItem);

                String voucherMessage = String.format(getString(R.string.notification_title_voucher_expiry_3days), mVoucher.title, mVoucher.restaurantName);

                FeedItem reminderItem = new FeedItem(getString(R.string.notification_title_reminder_voucher), voucherMessage, FeedItem.Type.voucherReminder, mVoucher.getExpiryDateString(), mVoucher.thumbnailURL, mVoucher.code);
                UserController.getShared().addNotificationItem(reminderItem,1);
            }

            @Override
            public void onError(int errorCode, String message) {
                // Restores the claim button so the user can retry after the error popup.
                mClaimButton.setEnabled(true);
                showErrorPopup(message);
                NetworkingClient.sharedInstance().sendFeedback((int) mVoucher.restaurantId, message, 102, UserController.getShared().getCurrentUser().countryCode, null);
            }
        });
    }

    public void setContent() {
        String title = mVoucher.title;
        mHeaderTitle.setText(title);
        mCollapsingToolbarLayout.setTitle(title);

        // The expiry shows as day-month-year with dashes, formatted in the device's default locale
        // and time zone.
        String validDate = new SimpleDateFormat("dd-MM-yyyy").format(mVoucher.expiryDate);
        String validationStr = String.format(getString(R.string.coupon_item_valid_until), validDate);
        mValidation.setText(validationStr);

        String finePrint = mVoucher.finePrint;
        // The fine print is HTML, and UITagHandler receives any tags that Html.fromHtml does not
        // handle itself.
        mFinePrint.setText(Html.fromHtml(finePrint, null, new UITagHandler()));

        mTitle.setText(mVoucher.restaurantName);

        // The header gets the full image without a fade and the small view gets the thumbnail.
        // Both are center-cropped.
        Glide.with(this).load(mVoucher.imageURL).centerCrop().dontAnimate().into(mHeaderImage);
        Glide.with(this).load(mVoucher.thumbnailURL).centerCrop().into(mImage);
    }

    private void setAppBarOffset(int offsetPx) {
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) mAppbarLayout.getLayoutParams();
        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) layoutParams.getBehavior();
        // Scrolls the app bar by driving its behavior's nested pre-scroll as if a child had asked
        // to scroll offsetPx pixels down. The consumed array is a throwaway, and the last argument
        // selects the touch scroll type.
        behavior.onNestedPreScroll(mCoordinatorLayout, mAppbarLayout, null, 0, offsetPx, new int[]{0, 0}, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
