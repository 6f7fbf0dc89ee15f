/*
 * Runs the profile screen of the active user. It shows the name, birthday, email, phone and a
 * round avatar, and an edit mode lets the user change them. In edit mode a tap on the avatar
 * checks permissions and opens a two-item popup. The camera item leads through a camera panel, and
 * the library item leads through the system chooser and a crop panel. Both routes end in
 * setAvatar, which keeps the picked bitmap in mBitmapObj. Save checks the fields and writes them
 * into the active user. With a new bitmap it first asks the server for upload fields, uploads off
 * the main thread and then saves with the new avatar URL; without one it saves directly. The
 * mIsShowPopup, mSelectCamera and mIsShowCropAvatar flags let the back key close the topmost
 * overlay first.
 */
package com.ixvero.android.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.view.ContextThemeWrapper;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvero.android.MPView.CameraControl;
import com.ixvero.android.MPView.CropImageView;
import com.ixvero.android.MPView.LoadingControl;
import com.ixvero.android.MPView.NavigationBar;
import com.ixvero.android.MPView.OptionPopupControl;
import com.ixvero.android.MPView.ViewHelper;
import com.ixvero.android.Models.AmazonImage;
import com.ixvero.android.Models.Service.AmazonProcess;
import com.ixvero.android.Models.Service.KeyDatabase;
import com.ixvero.android.Models.Service.NetworkingClient;
import com.ixvero.android.Models.Service.NetworkingObjectListener;
import com.ixvero.android.Models.Service.Permission;
import com.ixvero.android.Models.Service.ServiceHost;
import com.ixvero.android.Models.Track;
import com.ixvero.android.Models.User;
import com.ixvero.android.R;
import com.ixvero.android.controller.FirebaseTracking;
import com.ixvero.android.controller.TrackingController;
import com.ixvero.android.controller.UserController;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

public class PersonalActivity extends OPBaseActivity {
    /**
     * True from showPopup until 300 ms after hidePopUp. While it is set, showPopup does nothing
     * and the back key closes the popup.
     */
    private boolean mIsShowPopup = false;

    /**
     * The permission request code. checkPermission passes it to Permission, and
     * onRequestPermissionsResult matches it when the answer comes back.
     */
    public static final int CAMERA = 0;
    /**
     * The request code of the image chooser started in showGallery; onActivityResult matches it.
     */
    private static final int SELECT_PICTURE = 1;

    private OptionPopupControl mOptionPopup;
    private RelativeLayout mFatherDiv;

    private ImageView mAvatar;
    /**
     * The popup labels and icons in matching order: index 0 is the camera, index 1 is the library.
     * notifyOptionSelected relies on this order.
     */
    private ArrayList<String> listOptionCamera;
    private ArrayList<Integer> listIconOptionCamera;
    /**
     * True while the camera panel is attached to mFatherDiv; the back key then closes the panel
     * instead of the activity.
     */
    private boolean mSelectCamera = false;
    /**
     * Set when the library item is picked. setAvatarInCropAvatarPanel acts only while it is true,
     * and on save it, like mChangeAvatar, selects the upload path.
     */
    private boolean mSelectGallery = false;
    /**
     * Set when the camera item is picked, even if the camera then turns out to be unavailable.
     * Save clears it when no bitmap was produced.
     */
    private boolean mChangeAvatar = false;
    /**
     * Debounce for hideCameraPanel: it is true for 300 ms after a close, so a second close call in
     * that span is ignored.
     */
    private boolean mOnClick = false;
    private CameraControl mCameraControl;
    private boolean mShowGallery = false;
    /**
     * Side in pixels of the square, circular avatar bitmaps. getDimension returns a float, and the
     * cast drops any fraction.
     */
    private int mSizeAvatar;
    private CropImageView mCropAvatarControl;
    /**
     * True while the crop panel is shown, and for 300 ms after it is removed; the back key uses
     * it.
     */
    private boolean mIsShowCropAvatar = false;
    private TextView mEmailTextView;
    private EditText mBirthdayEd;
    private NavigationBar mNavigationBar;
    private EditText mNameDiv;
    private ImageView mBirthdayIc;
    private DatePickerDialog mDatePickerDialog;
    private EditText mPhoneDiv;
    /**
     * True from showLoading until hideLoading starts. Save clicks are ignored while it is set.
     */
    private boolean mIsShowLoading = false;
    private LoadingControl mLoadingControl;
    private boolean mIsShowPopupNotify = false;

    private TextView mDisplayNameTxt;
    private boolean mShowKeyboard = false;
    private View mViewFocus;
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;
    private ScrollView mScrollView;

    /**
     * The newest avatar bitmap from the camera or the crop panel. Null means the user has not
     * picked a new avatar; when set, this bitmap is uploaded on save.
     */
    private Bitmap mBitmapObj = null;
    /**
     * The upload fields returned by the server. UploadAvatarTask reads them, and
     * updateUserInfo(true) builds the avatar URL from them.
     */
    private AmazonImage mAmazonImage;

    private Button mEditButton;
    private View mSaveBtn;
    private TextView mChangePassword;
    /**
     * Mirrors edit mode for the email tap. The avatar and birthday taps check the edit button's
     * visibility instead.
     */
    private boolean isEditOn = false;
    /**
     * Overlay drawn over the avatar only while edit mode is on.
     */
    private ImageView mBlurEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers this activity in ViewHelper's shared field; onRestart assigns it again so it
        // points here after the user comes back from another screen.
        ViewHelper.activitySelect = this;
        setContentView(R.layout.activity_personal_info);

        mSizeAvatar = (int) getResources().getDimension(R.dimen.dp100);

        mFatherDiv = (RelativeLayout) findViewById(R.id.personal_father_div);

        // The option lists must exist before iniOptionPopup hands them to the popup.
        updateListOption();

        updateListIconOption();

        mNavigationBar = (NavigationBar) findViewById(R.id.personal_act_nv);
        mNavigationBar.setListener(new NavigationBar.OnBackButtonClickListener() {
            @Override
            public void onBackButtonClick() {
                // Only the navigation bar's back button recycles the picked bitmap; the hardware
                // back key reaches super without doing so.
                if (mBitmapObj != null) {
                    mBitmapObj.recycle();
                }
                finish();
            }
        });

        mLoadingControl = (LoadingControl) findViewById(R.id.personal_container_loading);
        mLoadingControl.setBGColor(R.color.lightRed);

        mScrollView = (ScrollView) findViewById(R.id.personal_scrollview);
        mScrollView.setVerticalScrollBarEnabled(false);

        // The ini calls find or create the views that checkUserLogin fills at the end of onCreate,
        // so they must run first.
        iniAvatar();

        iniName();
        iniBirthday();
        iniEmail();
        iniPhone();
        iniPassword();

        iniOptionPopup();

        mEditButton = (Button) findViewById(R.id.personal_act_edit_btn);
        // The listener uses mSaveBtn, which is only assigned below; this works because a click can
        // only come after onCreate has finished.
        mEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TrackingController.INSTANCE.addTracking(new Track(null, Track.Category.PageView, Track.PageView.ProfileEdit.getString(), null));

                // Once edit mode is on, the edit button is GONE; this check keeps a late click
                // from switching modes twice.
                if (mEditButton.getVisibility() == View.GONE) return;

                ServiceHost.handleScreenTrackingAnalytics("Profile-Edit");
                ServiceHost.handleEventTrackingAnalytics("Personal-Activity", "Edit-Click", "User-Edit-Info-" + UserController.getShared().getCurrentUser().userId);
                Map eventParams = new HashMap<>();
                eventParams.put("user_id", UserController.getShared().getCurrentUser().userId);
                FirebaseTracking.INSTANCE.addEvent("user_edit", eventParams);

                // Enters edit mode: Save and the avatar overlay appear, the change-password link
                // hides, and enableEdit unlocks the name and phone fields.
                mEditButton.setVisibility(View.GONE);
                mSaveBtn.setVisibility(View.VISIBLE);
                mBlurEdit.setVisibility(View.VISIBLE);

                mChangePassword.setVisibility(View.GONE);

                enableEdit();
            }
        });

        mSaveBtn = findViewById(R.id.personal_saveButton);
        mSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A save already in progress shows the loading control, so a second tap cannot
                // start a parallel request.
                if (mIsShowLoading) return;

                String fullName = mNameDiv.getText().toString().trim();
                String dob = mBirthdayEd.getText().toString().trim();
                String phone = mPhoneDiv.getText().toString().trim();
                // The email is not editable here, so it is taken from the active user rather than
                // from a field.
                String email = ServiceHost.getActiveUser().mail;

                // checkInfo returns true after it has shown an error dialog, and the save stops
                // there.
                if (checkInfo(fullName, email, phone, dob)) return;

                if (!ServiceHost.getActiveUser().name.equals(fullName)) {
                    ServiceHost.getActiveUser().name = fullName;
                }

                // A null phone or birthday is assigned directly, because calling equals on null is
                // not possible.
                if (ServiceHost.getActiveUser().phone != null) {
                    if (!ServiceHost.getActiveUser().phone.equals(phone)) {
                        ServiceHost.getActiveUser().phone = phone;
                    }
                } else {
                    ServiceHost.getActiveUser().phone = phone;
                }
                if (ServiceHost.getActiveUser().birthday != null) {
                    if (!ServiceHost.getActiveUser().birthday.equals(dob)) {
                        ServiceHost.getActiveUser().birthday = dob;
                    }
                } else {
                    ServiceHost.getActiveUser().birthday = dob;
                }

                // The avatar path starts on option 0 (camera, mChangeAvatar) or option 1 (gallery,
                // mSelectGallery). By now name, phone and birthday have already been written into
                // the in-memory active user above.
                // A camera or gallery choice that ended without a picture leaves no bitmap; both
                // avatar flags are cleared so the plain save below runs.
                if (mBitmapObj == null) {
                    mSelectGallery = false;
                    mChangeAvatar = false;
                }
                // The upload path ends in updateUserInfo(true) once the upload has succeeded.
                if (mSelectGallery || mChangeAvatar) {
                    hideKeyboard();
                    showLoading();
                    getUploadAvatarUrl();
                } else {
                    hideKeyboard();
                    showLoading();
                    // The request runs asynchronously. The delayed block below resets the screen
                    // to view mode after 500 ms whatever the outcome. If the request succeeds,
                    // updateUserInfo's dialog finishes the activity when it is tapped.
                    updateUserInfo(false);
                    // The Handler is created on the main thread, where onClick runs, so the reset
                    // also runs there. The TimerTask is used only as a Runnable.
                    new Handler().postDelayed(new TimerTask() {
                        @Override
                        public void run() {
                            hideLoading();

                            mEditButton.setVisibility(View.VISIBLE);
                            mSaveBtn.setVisibility(View.GONE);
                            mBlurEdit.setVisibility(View.GONE);
                            // Uses the same rule as iniPassword: the change-password link returns
                            // only when keyLogin equals the user's mail, with a null mail compared
                            // as "".
                            String keyLogin = ServiceHost.getActiveUser().keyLogin;
                            if (keyLogin.equals(ServiceHost.getActiveUser().mail == null ? "" : ServiceHost.getActiveUser().mail)) {
                                mChangePassword.setVisibility(View.VISIBLE);
                            }
                            disableEdit();
                        }
                    }, 500);

                }

                // These events are logged for both save paths, right after the request or upload
                // has been started.
                ServiceHost.handleEventTrackingAnalytics("Personal-Activity", "Save-Click", "User-Save-Info-" + UserController.getShared().getCurrentUser().userId);
                Map eventParams = new HashMap<>();
                eventParams.put("user_id", UserController.getShared().getCurrentUser().userId);
                FirebaseTracking.INSTANCE.addEvent("user_save", eventParams);
            }
        });


        checkUserLogin();

        ServiceHost.handleScreenTrackingAnalytics("Profile-View");

    }

    /**
     * Checks the fields in a fixed order: name empty, email empty, phone empty, phone shorter than
     * 6 characters, birthday empty. It shows one dialog for the first failure and returns true.
     * For example, the phone "12345" (5 characters) gives the invalid-phone dialog, and the
     * birthday is not checked.
     */
    private boolean checkInfo(String fullName, String email, String phone, String dob) {
        if (fullName.equals("")) {
            showGeneralErrorDialog(getString(R.string.title_error_message_69), getString(R.string.title_enter_display_name_102));
            return true;
        }
        if (email.equals("")) {
            showGeneralErrorDialog(getString(R.string.title_error_message_69), getString(R.string.title_enter_email_95));
            return true;
        }
        if (phone.equals("")) {
            showGeneralErrorDialog(getString(R.string.title_error_message_69), getString(R.string.title_enter_your_phone_number_103));
            return true;
        } else if (phone.length() < 6) {
            showGeneralErrorDialog(getString(R.string.title_error_message_69), getString(R.string.title_invalid_phone_number_104));
            return true;
        } else if (dob.equals("")) {
            showGeneralErrorDialog(getString(R.string.title_error_message_69), getString(R.string.title_enter_birthday_126));
            return true;
        }

        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        // Only the image chooser result is handled; other request codes fall through.
        switch (requestCode) {
            case SELECT_PICTURE: {
                mShowGallery = false;
                // A cancelled chooser leaves mBitmapObj unchanged, so save uploads nothing new
                // unless a bitmap was picked earlier.
                if (resultCode == RESULT_OK) {

                    Uri selectedImageUri = imageReturnedIntent.getData();
                    // From KitKat on, the URI is first turned into a path. When that fails and the
                    // URI has an authority, the image is read straight from the content stream.
                    final boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
                    if (isKitKat) {
                        final String path = ViewHelper.getPath(this, selectedImageUri);
                        if (path == null) {
                            if (selectedImageUri.getAuthority() != null) {
                                try {
                                    InputStream in = getContentResolver().openInputStream(selectedImageUri);
                                    try {
                                        Bitmap bmpx = BitmapFactory.decodeStream(in);
                                        setAvatarInCropAvatarPanel(bmpx);
                                    } finally {
                                        if (in != null) in.close();
                                    }
                                } catch (Exception e) {
                                    Log.d("MainAc.acResult", e.getMessage());
                                }

                            }
                        } else {
                            // A path containing "http" counts as remote. It is downloaded on a
                            // worker thread, and the bitmap is posted back through a main-looper
                            // Handler because the crop panel is a view.
                            if (path.indexOf("http") != -1) {
                                new Thread(new TimerTask() {
                                    @Override
                                    public void run() {
                                        final Bitmap bmp = ViewHelper.downloadImg(path, PersonalActivity.this);

                                        Handler hd = new Handler(Looper.getMainLooper());
                                        hd.post(new TimerTask() {
                                            @Override
                                            public void run() {
                                                setAvatarInCropAvatarPanel(bmp);
                                            }
                                        });
                                    }
                                }).start();

                            } else {
                                // A local file path is decoded on the main thread.
                                Bitmap bmp = ViewHelper.createImageBitmap(path);
                                setAvatarInCropAvatarPanel(bmp);
                            }
                        }
                    } else {
                        Bitmap bmp = ViewHelper.createImageBitmap(ViewHelper.getPath(this, selectedImageUri));
                        setAvatarInCropAvatarPanel(bmp);
                    }
                }
            }
            break;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case CAMERA: {

                // An empty grantResults array, as when the request is interrupted, is reported as
                // denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Permission.response(true);
                } else {

                    Permission.response(false);
                }
                return;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the topmost overlay in the order popup, camera panel, crop panel.
        // Returning without calling super keeps the activity open.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (mIsShowPopup) {
                hidePopUp();
                return false;
            } else if (mSelectCamera) {
                hideCameraPanel();
                return false;
            } else if (mIsShowCropAvatar) {
                hideCropAvatarControl();
                return false;
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ViewHelper.activitySelect = this;
    }

    // check user login
    public void checkUserLogin() {

        if (ServiceHost.getActiveUser() == null) return;

        // The name goes both to the heading text and to the editable field.
        mDisplayNameTxt.setText(ServiceHost.getActiveUser().name);
        mNameDiv.setText(ServiceHost.getActiveUser().name);
        mNameDiv.setTextColor(getResources().getColor(R.color.slateGrey));

        if (ServiceHost.getActiveUser().birthday != null && !ServiceHost.getActiveUser().birthday.equals("")) {
            mBirthdayEd.setText("" + ServiceHost.getActiveUser().birthday);
        }
        mBirthdayEd.setTextColor(getResources().getColor(R.color.slateGrey));

        if (ServiceHost.getActiveUser().mail != null) {
            mEmailTextView.setText(ServiceHost.getActiveUser().mail);
            mEmailTextView.setTextColor(getResources().getColor(R.color.slateGrey));
        }

        if (ServiceHost.getActiveUser().phone != null) {
            // A phone stored as the text "null" is treated as missing and leaves the field empty.
            if (!ServiceHost.getActiveUser().phone.equals("") && !ServiceHost.getActiveUser().phone.equals("null")) {
                mPhoneDiv.setText(ServiceHost.getActiveUser().phone);
            }
            mPhoneDiv.setTextColor(getResources().getColor(R.color.slateGrey));
        }

        // keyLogin comes from UserController's current user, while the other fields come from
        // ServiceHost's active user.
        String keyLogin = UserController.getShared().getCurrentUser().keyLogin;
        BitmapLoaderTaskByString bitmapLoader = new BitmapLoaderTaskByString(mAvatar);
        // Any keyLogin starting with "f_" loads its profile image from the id formed by the
        // characters after the first two. For example, "f_123" gives the id "123".
        if (keyLogin.startsWith("f_")) {
            String id = keyLogin.substring(2);
            // The profile image URL is built from a string resource pattern filled in with the id.
            String url = getString(R.string.get_profile_image_with_id, id);
            bitmapLoader.execute(url);
        } else {
            String avatarUrl = ServiceHost.getActiveUser().avatarUrl;
            // A null, empty or "null" avatar URL keeps the default camera icon, and no download
            // starts.
            if (avatarUrl == null || avatarUrl.equals("") || avatarUrl.equals("null")) {
                mAvatar.setImageResource(R.drawable.ic_setting_camera_default);
            } else {
                bitmapLoader.execute(avatarUrl);
            }
        }


    }

    /**
     * Both the camera and the crop routes end here. The raw bitmap is kept for upload, and a
     * circular copy is drawn into mAvatar off the main thread.
     */
    public void setAvatar(Bitmap bitmap) {
        mBitmapObj = bitmap;
        new BitmapLoaderTask(mAvatar).execute(bitmap);
    }

    //region Avatar
    private void iniAvatar() {
        FrameLayout avatarDiv = (FrameLayout) findViewById(R.id.personal_avatar);

        // Draws a filled white circle, centered, with a radius of half the layer's width. For the
        // square dim×dim layer this fills the square's circle and sits behind the avatar.
        FrameLayout blurLayer = new FrameLayout(this)
        {
            @Override
            protected void onDraw(Canvas canvas)
            {
                super.onDraw(canvas);
                int cW = this.getWidth();
                int cH = this.getHeight();
                Paint pt = new Paint();
                pt.setColor(0xffFFFFFF);
                pt.setStrokeWidth(0F);
                pt.setAntiAlias(true);
                pt.setStyle(Paint.Style.FILL);
                canvas.drawCircle(cW/2, cH/2, cW/2, pt);
            };
        };
        // The layer uses the dp101 dimension and the avatar uses dp100, so the white circle shows
        // as a thin ring about half a dp wide on each side of the centered avatar.
        int dim = (int)getResources().getDimension(R.dimen.dp101);
        blurLayer.setLayoutParams(new FrameLayout.LayoutParams(dim, dim));
        blurLayer.setBackgroundColor(Color.TRANSPARENT);
        avatarDiv.addView(blurLayer);

        avatarDiv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Avatar taps count only in edit mode, when the edit button is hidden. They go
                // through the permission check before the popup.
                if (mEditButton.getVisibility() == View.VISIBLE) return;
                checkPermission();
            }
        });

        // Children of the avatar container draw in the order they are added: white circle, then
        // avatar, then the edit overlay on top.
        mAvatar = new ImageView(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mSizeAvatar, mSizeAvatar);
        params.gravity = Gravity.CENTER;
        mAvatar.setLayoutParams(params);
        mAvatar.setImageResource(R.drawable.ic_setting_camera_default);
        avatarDiv.addView(mAvatar);

        mDisplayNameTxt = (TextView) findViewById(R.id.personal_full_name);

        mBlurEdit = new ImageView(this);
        FrameLayout.LayoutParams blurEdiParam = new FrameLayout.LayoutParams(dim, dim);
        blurEdiParam.gravity = Gravity.CENTER;
        mBlurEdit.setLayoutParams(blurEdiParam);
        mBlurEdit.setImageResource(R.drawable.ic_blur_camera);
        mBlurEdit.setVisibility(View.GONE);
        avatarDiv.addView(mBlurEdit);

    }
    //endregion

    //region Name
    private void iniName() {
        mNameDiv = (EditText) findViewById(R.id.personal_act_name_et);
        // Name and phone stay disabled until enableEdit runs.
        mNameDiv.setEnabled(false);
    }
    //endregion

    //region Birthday
    private void iniBirthday() {
        mBirthdayIc = (ImageView) findViewById(R.id.birthday_ic);
        mBirthdayIc.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        mBirthdayEd = (EditText) findViewById(R.id.birthday_ed);

        // The birthday text is not enabled by enableEdit. It only changes through the date picker,
        // which opens in edit mode.
        View birthdayBtn = findViewById(R.id.birthday_btn);
        birthdayBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mEditButton.getVisibility() == View.VISIBLE) return;
                iniDatePickerDialog();
            }
        });
    }
    //endregion

    //region Email
    private void iniEmail() {
        mEmailTextView = (TextView) findViewById(R.id.personal_act_email_tv);
        mEmailTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email tap works only in edit mode, and only shows its dialog when the login
                // key contains "@".
                if (!isEditOn) return;
                if (UserController.getShared().getCurrentUser().keyLogin.contains("@"))
                showSendEmailDialog(getString(R.string.title_change_email_confirmation), getString(R.string.title_change_email_info));
            }
        });
    }
    //endregion

    //region Phone
    private void iniPhone() {
        mPhoneDiv = (EditText) findViewById(R.id.personal_act_phone_number_et);
        mPhoneDiv.setEnabled(false);
    }
    //endregion

    private void iniPassword() {
        mChangePassword = (TextView) findViewById(R.id.personal_act_change_password);
        String keyLogin = ServiceHost.getActiveUser().keyLogin;
        if (keyLogin.equals(ServiceHost.getActiveUser().mail == null? "": ServiceHost.getActiveUser().mail)) {
            mChangePassword.setVisibility(View.VISIBLE);

        } else {
            mChangePassword.setVisibility(View.GONE);
        }
        mChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackingController.INSTANCE.addTracking(new Track(null, Track.Category.PageView, Track.PageView.ProfileChangePassword.getString(), null));
                Intent newActivity = new Intent(PersonalActivity.this, ChangePasswordActivity.class);
                startActivity(newActivity);
            }
        });
    }

    //region Option popup
    private void iniOptionPopup() {
        // The popup covers the whole app area and receives both option lists, so its selected
        // index matches their order.
        mOptionPopup = new OptionPopupControl(this, ViewHelper.appWidth, ViewHelper.appHeight, listOptionCamera, listIconOptionCamera);
        mOptionPopup.setVisibility(View.GONE);
        mOptionPopup.notifyHideControl = new Runnable() {
            @Override
            public void run() {
                hidePopUp();
            }
        };

        mOptionPopup.notifyOptionSelected = new Runnable() {
            @Override
            public void run() {

                // Index 0 opens the camera panel and index 1 the system chooser. The popup is
                // hidden after either choice.
                int index = mOptionPopup.indexOptionSelected;
                if (index == 0) {
                    mChangeAvatar = true;
                    goCameraPanel();
                } else if (index == 1) {

                    mSelectCamera = false;
                    mSelectGallery = true;

                    showGallery();
                }
                hidePopUp();
            }
        };

        mFatherDiv.addView(mOptionPopup);
    }
    //endregion

    private void checkPermission() {

        // The popup appears only through the Runnable that Permission is given, and CAMERA is
        // passed along as the request code.
        Permission.checkCameraAndGallery(new Runnable() {
            @Override
            public void run() {
                showPopup();
            }
        }, PersonalActivity.this, CAMERA);

    }

    private void showPopup() {

        if (mIsShowPopup) return;

        mIsShowPopup = true;
        hideKeyboard();

        // Gives the popup the root layout to blur behind it before it becomes visible.
        mOptionPopup.setBlur(mFatherDiv);

        mOptionPopup.setVisibility(View.VISIBLE);
        mOptionPopup.showOption();
    }

    private void hidePopUp() {

        mOptionPopup.hideOption();

        // The popup stays visible and mIsShowPopup stays true for 300 ms after hideOption, so a
        // showPopup call in that span is ignored.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                mIsShowPopup = false;
                mOptionPopup.setVisibility(View.GONE);
            }
        }, 300);
    }

    // ini value for option
    private void updateListOption() {

        listOptionCamera = new ArrayList<>();
        listOptionCamera.add(PersonalActivity.this.getString(R.string.title_use_camera_48));
        listOptionCamera.add(PersonalActivity.this.getString(R.string.title_choose_library_49));
    }

    private void updateListIconOption() {

        listIconOptionCamera = new ArrayList<>();
        listIconOptionCamera.add(R.drawable.ic_camera);
        listIconOptionCamera.add(R.drawable.ic_gallery);
    }

    private void goCameraPanel() {

        // The panel is created lazily. hideCameraPanel nulls it, so each visit builds a new one.
        if (mCameraControl == null) iniCameraPanel();
        // When the camera check fails, only a toast appears. The panel is not attached and
        // mSelectCamera stays false.
        if (mCameraControl.isCheckCamera) {

            mFatherDiv.addView(mCameraControl);

            mSelectCamera = true;
            mSelectGallery = false;
        } else {
            Toast.makeText(this, "Camera unavailable", Toast.LENGTH_LONG).show();
        }
    }

    private void hideCameraPanel() {
        if (mOnClick) return;
        // The flag is set before the null check, so every call, including one with no panel,
        // starts the 300 ms debounce window.
        mOnClick = true;
        if (mCameraControl == null) return;
        mFatherDiv.removeView(mCameraControl);
        // The panel is detached and its camera stopped before the reference is dropped.
        mCameraControl.stopCamera();
        mCameraControl = null;
        mSelectCamera = false;

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mOnClick = false;
            }
        }, 300);
    }

    private void iniCameraPanel() {

        mCameraControl = new CameraControl(this, ViewHelper.appWidth, ViewHelper.appHeight, this);
        mCameraControl.setBackgroundColor(Color.WHITE);
        mCameraControl.hideIconSkip();

        mCameraControl.notifyCancelTakePhotoAction = new Runnable() {
            @Override
            public void run() {
                hideCameraPanel();
            }
        };

        mCameraControl.notifyTakePhotoSuccessful = new TimerTask() {
            @Override
            public void run() {
                // The photo must be read before hideCameraPanel nulls mCameraControl; after that
                // call the field is gone.
                Bitmap bmp = mCameraControl.bimapImg;

               hideCameraPanel();

               setAvatar(bmp);
            }
        };
    }

    //region Gallery
    private void showGallery() {
        mShowGallery = true;
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, PersonalActivity.this.getString(R.string.title_select_image_50)), SELECT_PICTURE);
    }

    private void setAvatarInCropAvatarPanel(Bitmap bmp) {
        // A bitmap that arrives when the library item was not the last choice is dropped.
        if (mSelectGallery) {
            goCropAvatarPanel();
            mCropAvatarControl.setBitmap(bmp);
        }

    }

    private void goCropAvatarPanel() {
        if (mCropAvatarControl == null) {
            iniCropAvatarControl();
            mFatherDiv.addView(mCropAvatarControl);
        } else {
            // Removing and adding the panel again makes it the last child of mFatherDiv, so it
            // draws above everything else.
            mFatherDiv.removeView(mCropAvatarControl);
            mFatherDiv.addView(mCropAvatarControl);
        }

        mIsShowCropAvatar = true;
    }

    private void iniCropAvatarControl() {
        mCropAvatarControl = new CropImageView(this, ViewHelper.appWidth, ViewHelper.appHeight);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewHelper.appWidth, ViewHelper.appHeight);
        mCropAvatarControl.setLayoutParams(params);
        mCropAvatarControl.setBackgroundColor(ContextCompat.getColor(this, R.color.navigationBarColor));

        mCropAvatarControl.onClickBack = new Runnable() {
            @Override
            public void run() {
                hideCropAvatarControl();
            }
        };

        // After a crop, the cropped image goes through setAvatar, so it becomes the bitmap saved
        // and uploaded.
        mCropAvatarControl.receiveImg = new TimerTask() {
            @Override
            public void run() {
                setAvatar(mCropAvatarControl.imgGallery);
                hideCropAvatarControl();
            }
        };
    }

    private void hideCropAvatarControl() {
        mFatherDiv.removeView(mCropAvatarControl);
        // Each crop session builds a new panel. mIsShowCropAvatar lags 300 ms behind, so the back
        // key calls this again during that span.
        mCropAvatarControl = null;

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mIsShowCropAvatar = false;
            }
        }, 300);
    }
    //endregion

    // region Loading
    private void showLoading() {
        // Slides the loading control down by animating its top margin from minus the dp100 height
        // to 0 over 300 ms. For example, a 300 px dimension gives a margin running from -300 to 0.
        if (mIsShowLoading) return;
        mIsShowLoading = true;

        mLoadingControl.setVisibility(View.VISIBLE);
        mLoadingControl.beginAnimation();
        int heightTopbar = (int) getResources().getDimension(R.dimen.dp100);
        ValueAnimator change = ValueAnimator.ofInt(heightTopbar, 0);
        change.setDuration(300);
        change.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLoadingControl.getLayoutParams();
                params.topMargin = -value;
                mLoadingControl.setLayoutParams(params);
            }
        });
        change.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        change.start();
    }

    /**
     * Runs the same animation in reverse, from 0 to minus the dp100 height. Stopping the spinner
     * and hiding the control wait for the end of the animation. The flag is cleared at once, so
     * showLoading can start again before the slide-out finishes.
     */
    private void hideLoading() {
        if (!mIsShowLoading) return;
        mIsShowLoading = false;

        int heightTopbar = (int) getResources().getDimension(R.dimen.dp100);
        ValueAnimator change = ValueAnimator.ofInt(0, heightTopbar);
        change.setDuration(300);
        change.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLoadingControl.getLayoutParams();
                params.topMargin = -value;
                mLoadingControl.setLayoutParams(params);
            }
        });
        change.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mLoadingControl.stopAnimation();
                mLoadingControl.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        change.start();
    }
    //endregion

    //region DatePickerDialog
    private void iniDatePickerDialog() {
        // The calendar starts on today, which is the fallback when the field's text fails to
        // parse.
        Calendar calendar = Calendar.getInstance();
        String currentBirthday = mBirthdayEd.getText().toString();
        Date date = null;
        // The same yyyy-MM-dd pattern is used when mDate writes the chosen date back to the field.
        SimpleDateFormat birthFormat = new SimpleDateFormat("yyyy-MM-dd");
        // An empty field or "0000-00-00" opens the picker on 2001-01-01. Any other text is parsed
        // as yyyy-MM-dd; text that does not parse opens the picker on today's date.
        if (currentBirthday.equals("") || currentBirthday.equals("0000-00-00")) {
            try {
                date = birthFormat.parse("2001-01-01");
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
            calendar.setTime(date);
        } else {
            try {
                date = birthFormat.parse(currentBirthday);
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
            if (date != null) calendar.setTime(date);
        }
        // Calendar months are 0-based, as DatePickerDialog expects. January is 0.
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);

        ContextThemeWrapper themeContext = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog);

        mDatePickerDialog = new DatePickerDialog(themeContext, mDate, year, month, day) {

            // Sets the fixed title again after each change of the picked date.
            public void onDateChanged(@NonNull DatePicker view, int year, int month, int dayOfMonth) {
                super.onDateChanged(view, year, month, dayOfMonth);
                setTitle(PersonalActivity.this.getString(R.string.activity_personal_choose_birthday_124));
            }

        };

        mDatePickerDialog.setTitle(this.getString(R.string.activity_personal_choose_birthday_124));

        // DatePickerDialog is its own click listener; for the positive button it calls mDate with
        // the picked date.
        mDatePickerDialog.setButton(DatePickerDialog.BUTTON_POSITIVE, this.getString(R.string.crop_image_view_done_55), mDatePickerDialog);

        mDatePickerDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, this.getString(R.string.title_cancel_125), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // The latest selectable day is today, so no future birthday can be picked.
        mDatePickerDialog.getDatePicker().setMaxDate(Calendar.getInstance().getTime().getTime());

        mDatePickerDialog.show();

    }

    /**
     * Writes the chosen date as yyyy-MM-dd. It reads the calendar view's time first; if
     * getCalendarView throws, as it can when the picker has no calendar view, it builds the time
     * from the callback's values. For example, year 2001, month 0 and day 15 give "2001-01-15".
     */
    DatePickerDialog.OnDateSetListener mDate = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

            long date = 0;
            try {
                date = view.getCalendarView().getDate();
            } catch (Exception ex) {
                ex.printStackTrace();
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, month, dayOfMonth);
                date = calendar.getTime().getTime();
            }
            String dateStr = ViewHelper.formatDate(date, "yyyy-MM-dd", true);
            mBirthdayEd.setText(dateStr);
        }
    };

    //endregion

    private void showKeyboard(View view) {
        mShowKeyboard = true;
        mViewFocus = view;
        mViewFocus.requestFocus();
        mViewFocus.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imgr.showSoftInput(mViewFocus, InputMethodManager.SHOW_IMPLICIT);

                if (mGlobalLayoutListener == null) {
                    iniGlobalLayoutListener();
                    mViewFocus.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
                }

            }
        }, 50);
    }

    private void iniGlobalLayoutListener() {
        mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                mViewFocus.getWindowVisibleDisplayFrame(r);
                int screenHeight = ViewHelper.getAppHeight();
                int keypadHeight = screenHeight - r.bottom;
                int sizeScreenWithoutStatusBar = ViewHelper.getAppHeight() - (int) getResources().getDimension(R.dimen.dp48);

                if (keypadHeight > 150) {
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, sizeScreenWithoutStatusBar - keypadHeight);
                    mScrollView.setLayoutParams(params);
                } else if (keypadHeight <= 150) {

                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, sizeScreenWithoutStatusBar);
                    mScrollView.setLayoutParams(params);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        mViewFocus.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
                    } else {
                        mViewFocus.getViewTreeObserver().removeGlobalOnLayoutListener(mGlobalLayoutListener);
                    }

                    mViewFocus.clearFocus();
                    mShowKeyboard = false;
                    mGlobalLayoutListener = null;
                }
            }
        };
    }

    /**
     * Hides the soft keyboard for the window of mViewFocus. It returns at once only when no focus
     * view is recorded and no keyboard is flagged.
     */
    public void hideKeyboard() {
        if (mViewFocus == null && !mShowKeyboard) return;
        InputMethodManager imgr = (InputMethodManager) OffpeakApplication.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imgr.hideSoftInputFromWindow(mViewFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        mShowKeyboard = false;
    }

    /**
     * Only name and phone become editable; birthday and avatar are gated by the edit button's
     * visibility.
     */
    private void enableEdit() {
        mNameDiv.setEnabled(true);
        mPhoneDiv.setEnabled(true);
        isEditOn = true;
    }

    private void disableEdit() {
        mNameDiv.setEnabled(false);
        mPhoneDiv.setEnabled(false);
        isEditOn = false;
    }

    private boolean isBirthdayValid(String birthday) {
        String[] dobItems = birthday.split("-");
        int dobYear = Integer.valueOf(dobItems[0]);
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        return (currentYear - dobYear) <= 13;
    }

    /**
     * With isUpdateAvatar, the avatar URL becomes downloadURL followed directly by key; for
     * example "X/" and "k.jpg" give "X/k.jpg". The user is stored locally before the request, so
     * the local copy already holds the new values whatever the server answers.
     */
    public void updateUserInfo(boolean isUpdateAvatar) {
        if (isUpdateAvatar) {
            ServiceHost.getActiveUser().avatarUrl = mAmazonImage.downloadURL + mAmazonImage.key;
        }
        KeyDatabase.saveUserLogin(OffpeakApplication.getContext(), ServiceHost.getActiveUser());
        NetworkingClient.sharedInstance().updateUserInfo(ServiceHost.getActiveUser(), new NetworkingObjectListener<User>() {
            @Override
            public void onSuccess(@Nullable User responseObject) {
                showGeneralDialog(getString(R.string.title_profile_updated_message), getString(R.string.title_profile_updated), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
            }

            @Override
            public void onError(int errorCode, String message) {
                // On error the loading control is hidden and the server's message is shown; the
                // screen stays open.
                hideLoading();
                showGeneralErrorDialog(getString(R.string.title_error), message);
            }
        });
    }

    /**
     * Asks the server for the signed fields of one avatar upload, uploads the picked picture with
     * them off the main thread, then saves the user with the new avatar URL.
     */
    private void getUploadAvatarUrl() {
        // The upload fields are requested for the current user's id.
        NetworkingClient.sharedInstance().getAvatarUploadFields(ServiceHost.getActiveUser().userId, new NetworkingObjectListener<AmazonImage>() {
            @Override
            public void onSuccess(@Nullable AmazonImage amazonImage) {
                mAmazonImage = amazonImage;
                // The fields are kept in mAmazonImage because both the upload task and the later
                // updateUserInfo(true) read them.
                new UploadAvatarTask().execute(mBitmapObj);
            }

            @Override
            public void onError(int code, String message) {
                uploadAvatarError();
            }
        });
    }

    private void uploadAvatarError() {
        // Shows no dialog while the activity is finishing.
        if (isFinishing()) return;
        hideLoading();
        showGeneralErrorDialog(getString(R.string.title_error_message_69), getString(R.string.title_error));
    }

    private class UploadAvatarTask extends AsyncTask<Bitmap, Void, Integer> {

        @Override
        protected Integer doInBackground(Bitmap... params) {
            // Returns the storage's HTTP status for the upload, which onPostExecute checks.
            return AmazonProcess.uploadBitmapToAmazon(params[0], mAmazonImage);
        }

        @Override
        protected void onPostExecute(Integer status) {
            // The storage answers a stored upload with a 2xx status; 0 means the request failed.
            if (status >= 200 && status < 300) {
                updateUserInfo(true);
            } else {
                uploadAvatarError();
            }
        }
    }

    private class BitmapLoaderTaskByString extends AsyncTask<String, Void, Bitmap> {

        /**
         * A weak reference, so a pending download does not keep the avatar view alive.
         */
        private final WeakReference<ImageView> refImgView;

        public BitmapLoaderTaskByString(ImageView imgView) {

            refImgView = new WeakReference<ImageView>(imgView);
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            String url = params[0];
            // Downloads the image and draws it as a circle into a new mSizeAvatar square; a null
            // result from makeCircleAvatar makes onPostExecute show the default icon.
            Bitmap srcBitmap = ViewHelper.downloadImg(url, PersonalActivity.this);
            Bitmap resBitmap = Bitmap.createBitmap(mSizeAvatar, mSizeAvatar, Bitmap.Config.ARGB_8888);

            if (ViewHelper.makeCircleAvatar(srcBitmap, mSizeAvatar, resBitmap) == null) return null;
            return resBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                final ImageView imgView = refImgView.get();
                if (imgView != null) {
                    imgView.setImageBitmap(bitmap);
                }
            } else {
                ImageView view = refImgView.get();
                if (view != null) {
                    mAvatar.setImageResource(R.drawable.ic_setting_camera_default);
                }
            }
        }
    }

    private class BitmapLoaderTask extends AsyncTask<Bitmap, Void, Bitmap> {

        /**
         * A weak reference, so a pending render does not keep the avatar view alive.
         */
        private final WeakReference<ImageView> refImgView;

        public BitmapLoaderTask(ImageView imgView) {

            refImgView = new WeakReference<ImageView>(imgView);
        }

        @Override
        protected Bitmap doInBackground(Bitmap... params) {
            Bitmap srcBitmap = params[0];
            Bitmap resBitmap = Bitmap.createBitmap(mSizeAvatar, mSizeAvatar, Bitmap.Config.ARGB_8888);
            ViewHelper.makeCircleAvatar(srcBitmap, mSizeAvatar, resBitmap);

            // A null result from makeCircleAvatar returns null, and onPostExecute then shows the
            // default camera icon.
            if (ViewHelper.makeCircleAvatar(srcBitmap, mSizeAvatar, resBitmap) == null) return null;
            return resBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                final ImageView imgView = refImgView.get();
                if (imgView != null) {
                    imgView.setImageBitmap(bitmap);
                }
            } else {
                ImageView view = refImgView.get();
                if (view != null) {
                    mAvatar.setImageResource(R.drawable.ic_setting_camera_default);
                }
            }
        }
    }
}
