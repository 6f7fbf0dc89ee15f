/*
 * Shows four country contact cards, fills each card from string resources, and turns taps on its
 * social icons and contact rows into outgoing intents. onCreate makes the window full screen,
 * inflates the layout, wires the navigation bar's back button to finish(), then calls iniUI. iniUI
 * collects the clickable icons into images and the contact rows into rows. It gives each list one
 * shared listener, which picks an action by comparing the tapped view against the captured
 * references. A social tap first writes the target address into the static fields, logs a tracking
 * record and a Firebase event with a country code, then calls the matching go method, which reads
 * those fields.
 */
package com.ixvero.android.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.makeramen.roundedimageview.RoundedImageView;
import com.ixvero.android.MPView.AboutUs;
import com.ixvero.android.MPView.NavigationBar;
import com.ixvero.android.MPView.ViewHelper;
import com.ixvero.android.Models.Service.LocationClient;
import com.ixvero.android.Models.Service.Permission;
import com.ixvero.android.Models.Track;
import com.ixvero.android.R;
import com.ixvero.android.controller.FirebaseTracking;
import com.ixvero.android.controller.TrackingController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

public class AboutUsActivity extends OPBaseActivity{

    /**
     * Static, so the value is shared by every instance and kept between visits. The image listener
     * assigns it just before goFacebook reads it through getFacebookPageURL, so any new caller of
     * goFacebook must set it first or it gets whatever the last tap left.
     */
    static public String FACEBOOK_URL = "";
    /**
     * Read only on the branch of getFacebookPageURL for installed app versions below the
     * threshold, where it goes into a page URI instead of the full address.
     */
    static public String FACEBOOK_PAGE_ID = "";
    /**
     * Set by the image listener and read by goInstagram for both the app-targeted intent and the
     * fallback intent.
     */
    static public String INSTAGRAM_URL = "";
    /**
     * Assigned only by the Twitter branch of the image listener.
     */
    static public String TWITTER_URL = "";
    /**
     * Every social icon that shares imageListener; an icon left out of this list gets no click
     * handler even if the listener has a branch for it.
     */
    ArrayList<ImageView> images = new ArrayList<>();
    /**
     * Contact rows that share rowListener, under the same rule as images.
     */
    ArrayList<LinearLayout> rows = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Publishes this activity through a static field of ViewHelper before the layout's custom
        // views are inflated.
        ViewHelper.activitySelect = this;

        setContentView(R.layout.activity_aboutus_main_layout);

        NavigationBar nv = (NavigationBar)findViewById(R.id.aboutus_act_nv);

        // The back button only closes this activity; no result is set for a caller.
        nv.setListener(new NavigationBar.OnBackButtonClickListener() {
            @Override
            public void onBackButtonClick() {
                finish();
            }
        });

        // Must run after setContentView, since every lookup in iniUI goes through findViewById on
        // the inflated layout and would return null before it.
        this.iniUI();
    }

    private void iniUI() {
        // Each AboutUs is one country card, and all four use the same child ids, so children below
        // are looked up on the card, not the activity, to get the right one.
        AboutUs myAboutUs = findViewById(R.id.aboutus_my);
        AboutUs sgAboutUs = findViewById(R.id.aboutus_sg);
        AboutUs thAboutUs = findViewById(R.id.aboutus_th);
        AboutUs vnAboutUs = findViewById(R.id.aboutus_vn);

        ImageView myFlag = myAboutUs.findViewById(R.id.aboutus_flag);
        ImageView sgFlag = sgAboutUs.findViewById(R.id.aboutus_flag);
        ImageView thFlag = thAboutUs.findViewById(R.id.aboutus_flag);
        ImageView vnFlag = vnAboutUs.findViewById(R.id.aboutus_flag);

        final ImageView myFacebook = myAboutUs.findViewById(R.id.aboutus_facebook);
        // Icons are added as Facebook, then Instagram, then Twitter; the order only affects the
        // attach loop, since the listener matches by reference.
        images.add(myFacebook);

        final ImageView sgFacebook = sgAboutUs.findViewById(R.id.aboutus_facebook);
        images.add(sgFacebook);

        final ImageView thFacebook = thAboutUs.findViewById(R.id.aboutus_facebook);
        images.add(thFacebook);

        final ImageView vnFacebook = vnAboutUs.findViewById(R.id.aboutus_facebook);
        images.add(vnFacebook);

        final ImageView myInsta = myAboutUs.findViewById(R.id.aboutus_instagram);
        images.add(myInsta);

        final ImageView sgInsta = sgAboutUs.findViewById(R.id.aboutus_instagram);
        images.add(sgInsta);

        final ImageView thInsta = thAboutUs.findViewById(R.id.aboutus_instagram);
        images.add(thInsta);

        final ImageView vnInsta = vnAboutUs.findViewById(R.id.aboutus_instagram);
        images.add(vnInsta);

        final ImageView myTwitter = myAboutUs.findViewById(R.id.aboutus_twitter);
        // Only the MY Twitter icon is made visible and added to images, so it is the only Twitter
        // icon that reacts to taps.
        myTwitter.setVisibility(View.VISIBLE);
        images.add(myTwitter);

        // Hide cellphone layout of MY
        LinearLayout myCellLayout = myAboutUs.findViewById(R.id.aboutus_cellphone_layout);
        // With this row hidden, MY gets no setCellphone call below and no cellphone row in rows;
        // only SG, TH and VN cellphone rows are wired.
        myCellLayout.setVisibility(View.GONE);

        myFlag.setImageResource(R.drawable.ic_language_my_contact);
        sgFlag.setImageResource(R.drawable.ic_language_sg_contact);
        thFlag.setImageResource(R.drawable.ic_language_th_contact);
        vnFlag.setImageResource(R.drawable.ic_language_vi_contact);

        myAboutUs.setCompanyName(getResources().getString(R.string.offpeak_my_name));
        myAboutUs.setAddress(getResources().getString(R.string.offpeak_my_address));
        myAboutUs.setTelephone(getResources().getString(R.string.offpeak_my_telephone));
        myAboutUs.setMail(getResources().getString(R.string.offpeak_my_mail));
        myAboutUs.setWebsite(getResources().getString(R.string.offpeak_my_website));

        thAboutUs.setCompanyName(getResources().getString(R.string.offpeak_th_name));
        thAboutUs.setAddress(getResources().getString(R.string.offpeak_th_address));
        thAboutUs.setTelephone(getResources().getString(R.string.offpeak_th_telephone));
        thAboutUs.setMail(getResources().getString(R.string.offpeak_th_mail));
        thAboutUs.setWebsite(getResources().getString(R.string.offpeak_th_website));

        sgAboutUs.setCompanyName(getResources().getString(R.string.offpeak_sg_name));
        sgAboutUs.setAddress(getResources().getString(R.string.offpeak_sg_address));
        sgAboutUs.setTelephone(getResources().getString(R.string.offpeak_sg_telephone));
        sgAboutUs.setCellphone(getResources().getString(R.string.offpeak_sg_cellphone));
        sgAboutUs.setMail(getResources().getString(R.string.offpeak_sg_mail));
        sgAboutUs.setWebsite(getResources().getString(R.string.offpeak_sg_website));

        vnAboutUs.setCompanyName(getResources().getString(R.string.offpeak_vn_name));
        vnAboutUs.setAddress(getResources().getString(R.string.offpeak_vn_address));
        vnAboutUs.setTelephone(getResources().getString(R.string.offpeak_vn_telephone));
        vnAboutUs.setCellphone(getResources().getString(R.string.offpeak_vn_cellphone));
        vnAboutUs.setMail(getResources().getString(R.string.offpeak_vn_mail));
        vnAboutUs.setWebsite(getResources().getString(R.string.offpeak_vn_website));

        // One listener for all social icons; identity comparison with the final references
        // captured above decides the branch, and a view that matches none does nothing. Each
        // branch keeps the same order: set the static address fields, record an Impression track
        // with the platform string and country code, send a Firebase event with a country_code
        // parameter, then open the target. For example, a tap on sgInsta sets INSTAGRAM_URL, logs
        // contact_us_instagram with country_code sg, then goInstagram opens that address.
        View.OnClickListener imageListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view == myFacebook) {
                    FACEBOOK_URL = "https://www.facebook.com/example.brand.my";
                    FACEBOOK_PAGE_ID = "example.brand.my";
                    // The Track's first argument is null on every social tap; the last argument
                    // carries the two-letter country code.
                    TrackingController.INSTANCE.addTracking(new Track(null, Track.Category.Impression,Track.Impression.Facebook.getString(), "my"));

                    // firebase logs
                    Map<String, String> facebookEvents = new HashMap<>();
                    facebookEvents.put("country_code", "my");
                    FirebaseTracking.INSTANCE.addEvent("contact_us_facebook", facebookEvents);

                    goFacebook();
                } else if (view == sgFacebook) {
                    FACEBOOK_URL = "https://www.facebook.com/example.brand.sg";
                    FACEBOOK_PAGE_ID = "example.brand.sg";
                    TrackingController.INSTANCE.addTracking(new Track(null, Track.Category.Impression,Track.Impression.Facebook.getString(), "sg"));

                    // firebase logs
                    Map<String, String> facebookEvents = new HashMap<>();
                    facebookEvents.put("country_code", "sg");
                    FirebaseTracking.INSTANCE.addEvent("contact_us_facebook", facebookEvents);

                    goFacebook();
                } else if (view == thFacebook) {
                    FACEBOOK_URL = "https://www.facebook.com/example.brand.th";
                    FACEBOOK_PAGE_ID = "example.brand.th";
                    TrackingController.INSTANCE.addTracking(new Track(null, Track.Category.Impression,Track.Impression.Facebook.getString(), "th"));

                    // firebase logs
                    Map<String, String> facebookEvents = new HashMap<>();
                    facebookEvents.put("country_code", "th");
                    FirebaseTracking.INSTANCE.addEvent("contact_us_facebook", facebookEvents);

                    goFacebook();
                } else if (view == vnFacebook) {
                    FACEBOOK_URL = "https://www.facebook.com/ExampleBrandVn/";
                    FACEBOOK_PAGE_ID = "ExampleBrandVn";
                    TrackingController.INSTANCE.addTracking(new Track(null, Track.Category.Impression,Track.Impression.Facebook.getString(), "vn"));

                    // firebase logs
                    Map<String, String> facebookEvents = new HashMap<>();
                    facebookEvents.put("country_code", "vn");
                    FirebaseTracking.INSTANCE.addEvent("contact_us_facebook", facebookEvents);

                    goFacebook();
                } else if (view == myInsta) {
                    INSTAGRAM_URL = "https://www.instagram.com/example.brand.my/";
                    TrackingController.INSTANCE.addTracking(new Track(null, Track.Category.Impression,Track.Impression.Instagram.getString(), "my"));

                    // firebase logs
                    Map<String, String> instagramEvents = new HashMap<>();
                    instagramEvents.put("country_code", "my");
                    FirebaseTracking.INSTANCE.addEvent("contact_us_instagram", instagramEvents);

                    goInstagram();
                } else if (view == sgInsta) {
                    INSTAGRAM_URL = "https://www.instagram.com/example.brand.sg/";
                    TrackingController.INSTANCE.addTracking(new Track(null, Track.Category.Impression,Track.Impression.Instagram.getString(), "sg"));

                    // firebase logs
                    Map<String, String> instagramEvents = new HashMap<>();
                    instagramEvents.put("country_code", "sg");
                    FirebaseTracking.INSTANCE.addEvent("contact_us_instagram", instagramEvents);

                    goInstagram();
                } else if (view == thInsta) {
                    INSTAGRAM_URL = "https://www.instagram.com/example.brand.th/";
                    TrackingController.INSTANCE.addTracking(new Track(null, Track.Category.Impression,Track.Impression.Instagram.getString(), "th"));

                    // firebase logs
                    Map<String, String> instagramEvents = new HashMap<>();
                    instagramEvents.put("country_code", "th");
                    FirebaseTracking.INSTANCE.addEvent("contact_us_instagram", instagramEvents);

                    goInstagram();
                } else if (view == vnInsta) {
                    INSTAGRAM_URL = "https://www.instagram.com/examplebrandvn/";
                    TrackingController.INSTANCE.addTracking(new Track(null, Track.Category.Impression,Track.Impression.Instagram.getString(), "vn"));

                    // firebase logs
                    Map<String, String> instagramEvents = new HashMap<>();
                    instagramEvents.put("country_code", "vn");
                    FirebaseTracking.INSTANCE.addEvent("contact_us_instagram", instagramEvents);

                    goInstagram();
                } else if (view == myTwitter) {
                    TWITTER_URL = "https://twitter.com/ExampleBrand_my";
                    TrackingController.INSTANCE.addTracking(new Track(null, Track.Category.Impression,Track.Impression.Twitter.getString(), "my"));

                    // firebase logs
                    Map<String, String> twitterEvents = new HashMap<>();
                    twitterEvents.put("country_code", "my");
                    FirebaseTracking.INSTANCE.addEvent("contact_us_twitter", twitterEvents);

                    goTwitter();
                }
            }
        };
        // Listeners are attached only to icons already in images; an icon added after this loop
        // would stay inert.
        for(ImageView view: images) {
            view.setOnClickListener(imageListener);
        }

        LinearLayout webLayoutMy = myAboutUs.findViewById(R.id.aboutus_web_layout);
        rows.add(webLayoutMy);

        LinearLayout webLayoutSg = sgAboutUs.findViewById(R.id.aboutus_web_layout);
        rows.add(webLayoutSg);

        LinearLayout webLayoutTh = thAboutUs.findViewById(R.id.aboutus_web_layout);
        rows.add(webLayoutTh);

        LinearLayout webLayoutVn = vnAboutUs.findViewById(R.id.aboutus_web_layout);
        rows.add(webLayoutVn);

        LinearLayout emailLayoutMy = myAboutUs.findViewById(R.id.aboutus_email_layout);
        rows.add(emailLayoutMy);

        LinearLayout emailLayoutSg = sgAboutUs.findViewById(R.id.aboutus_email_layout);
        rows.add(emailLayoutSg);

        LinearLayout emailLayoutTh = thAboutUs.findViewById(R.id.aboutus_email_layout);
        rows.add(emailLayoutTh);

        LinearLayout emailLayoutVn = vnAboutUs.findViewById(R.id.aboutus_email_layout);
        rows.add(emailLayoutVn);

        LinearLayout telLayoutMy = myAboutUs.findViewById(R.id.aboutus_telephone_layout);
        rows.add(telLayoutMy);

        LinearLayout telLayoutSg = sgAboutUs.findViewById(R.id.aboutus_telephone_layout);
        rows.add(telLayoutSg);

        LinearLayout telLayoutTh = thAboutUs.findViewById(R.id.aboutus_telephone_layout);
        rows.add(telLayoutTh);

        LinearLayout telLayoutVn = vnAboutUs.findViewById(R.id.aboutus_telephone_layout);
        rows.add(telLayoutVn);

        LinearLayout cellLayoutSg = sgAboutUs.findViewById(R.id.aboutus_cellphone_layout);
        rows.add(cellLayoutSg);

        LinearLayout cellLayoutTh = thAboutUs.findViewById(R.id.aboutus_cellphone_layout);
        rows.add(cellLayoutTh);

        LinearLayout cellLayoutVn = vnAboutUs.findViewById(R.id.aboutus_cellphone_layout);
        rows.add(cellLayoutVn);

        // Row taps re-read the same string resources that filled the cards, so the card text and
        // the action target match. Web rows go to goWebsite, email rows to goMail, and telephone
        // and cellphone rows to call. The row locals are captured by this anonymous class, so they
        // must stay effectively final.
        View.OnClickListener rowListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view == webLayoutMy) {
                    goWebsite(getResources().getString(R.string.offpeak_my_website));
                } else if (view == webLayoutSg) {
                    goWebsite(getResources().getString(R.string.offpeak_sg_website));
                } else if (view == webLayoutTh) {
                    goWebsite(getResources().getString(R.string.offpeak_th_website));
                } else if (view == webLayoutVn) {
                    goWebsite(getResources().getString(R.string.offpeak_vn_website));
                } else if (view == emailLayoutMy) {
                    goMail(getResources().getString(R.string.offpeak_my_mail));
                } else if (view == emailLayoutSg) {
                    goMail(getResources().getString(R.string.offpeak_sg_mail));
                } else if (view == emailLayoutTh) {
                    goMail(getResources().getString(R.string.offpeak_th_mail));
                } else if (view == emailLayoutVn) {
                    goMail(getResources().getString(R.string.offpeak_vn_mail));
                } else if (view == telLayoutMy) {
                    call(getResources().getString(R.string.offpeak_my_telephone));
                } else if (view == telLayoutSg) {
                    call(getResources().getString(R.string.offpeak_sg_telephone));
                } else if (view == telLayoutTh) {
                    call(getResources().getString(R.string.offpeak_th_telephone));
                } else if (view == telLayoutVn) {
                    call(getResources().getString(R.string.offpeak_vn_telephone));
                } else if (view == cellLayoutSg) {
                    call(getResources().getString(R.string.offpeak_sg_cellphone));
                } else if (view == cellLayoutTh) {
                    call(getResources().getString(R.string.offpeak_th_cellphone));
                } else if (view == cellLayoutVn) {
                    call(getResources().getString(R.string.offpeak_vn_cellphone));
                }
            }
        };
        for(LinearLayout ll: rows) {
            ll.setOnClickListener(rowListener);
        }

        RoundedImageView bgImage = findViewById(R.id.aboutus_country_bg);
        // getDisplayImage returns a boxed drawable id as Object, so it is cast back to Integer and
        // unboxed for getDrawable; the picture follows the country from LocationClient, not any
        // tap.
        bgImage.setImageDrawable(getResources().getDrawable(((Integer) getDisplayImage())));
    }

    /**
     * Records a PageView track, then opens the URI that getFacebookPageURL builds from the static
     * fields set by the image listener.
     */
    private void goFacebook() {
        TrackingController.INSTANCE.addTracking(new Track(null, Track.Category.PageView,Track.PageView.ProfileSignUp.getString(), null));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(this.getFacebookPageURL(this)));
        startActivity(intent);
    }

    /**
     * Chooses the URI form by whether the Facebook app package is installed and by its
     * versionCode. Installed at or above the threshold gives a facewebmodal URI wrapping the full
     * FACEBOOK_URL; installed below it gives a page URI built from FACEBOOK_PAGE_ID. When the
     * package is absent, getPackageInfo throws NameNotFoundException and the plain web address is
     * returned, so a browser can open it.
     */
    private String getFacebookPageURL(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850) { //newer versions of fb app
                return "fb://facewebmodal/f?href=" + FACEBOOK_URL;
            } else { //older versions of fb app
                return "fb://page/" + FACEBOOK_PAGE_ID;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return FACEBOOK_URL; //normal web url
        }
    }

    /**
     * Tries the Instagram app first by pinning the intent to its package. If that app is missing,
     * startActivity throws ActivityNotFoundException and the same address is reopened without a
     * package, so any handler such as a browser can take it.
     */
    private void goInstagram() {
        Uri uri = Uri.parse(INSTAGRAM_URL);
        Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
        likeIng.setPackage("com.instagram.android");
        try {
            startActivity(likeIng);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(INSTAGRAM_URL)));
        }
    }

    /**
     * getPackageInfo serves only as a check: it throws when the Twitter app is absent, and the
     * catch then builds a plain view intent. Both branches open the same fixed address; the
     * installed case only adds FLAG_ACTIVITY_NEW_TASK. The catch takes any Exception, not just
     * NameNotFoundException.
     */
    private void goTwitter() {
        Intent intent;
        try {
            // get the Twitter app if possible
            this.getPackageManager().getPackageInfo("com.twitter.android", 0);
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/ExampleBrand_my"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } catch (Exception e) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/ExampleBrand_my"));
        }
        this.startActivity(intent);
    }

    /**
     * Opens the in-app WebsiteActivity rather than an external browser; the address travels under
     * the RESTAURANT_WEBSITE extra key, which WebsiteActivity must read under the same name.
     */
    private void goWebsite(String _url) {
        Intent intent = new Intent(this, WebsiteActivity.class);
        intent.putExtra("RESTAURANT_WEBSITE", _url);
        startActivity(intent);
    }

    /**
     * Hands the dial step to Permission.checkPhoneCall as a TimerTask whose run calls
     * makePhoneCall, so when and whether dialing happens is decided by that helper. phone is final
     * so the anonymous task can capture it.
     */
    private void call(final String phone) {
        Permission.checkPhoneCall(new TimerTask() {
            @Override
            public void run() {
                makePhoneCall(phone);
            }
        }, this);
    }

    /**
     * Builds an ACTION_DIAL intent with a tel: URI. If CALL_PHONE is not granted it returns
     * without starting anything or showing a message; a device with no handler for the intent
     * raises ActivityNotFoundException, shown as a short toast.
     */
    private void makePhoneCall(String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        try {
            intent.setData(Uri.parse("tel:" + phoneNumber));
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            startActivity(intent);
        } catch (ActivityNotFoundException activityException) {
            Toast.makeText(this, "Your Activity is not found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends ACTION_SEND with the message/rfc822 type so the chooser lists mail-capable apps.
     * EXTRA_EMAIL must be a String array, here holding the one address; the chooser title comes
     * from a string resource.
     */
    private void goMail(String mail) {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType("message/rfc822");
        intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { mail });
        this.startActivity(Intent.createChooser(intent, this.getString(R.string.title_sent_mail_using_225)));
    }

    /**
     * Compares the LocationClient country in order Malaysia, Singapore, Thailand, calling
     * sharedInstance for each test. Any other value falls through to the Vietnam background. The
     * id is returned as Object, so callers must cast it.
     */
    private Object getDisplayImage() {
        if(LocationClient.sharedInstance().getCountry() == LocationClient.Country.MALAYSIA) {
            return R.drawable.bg_malaysia;
        }else if(LocationClient.sharedInstance().getCountry() == LocationClient.Country.SINGAPORE) {
            return R.drawable.bg_singapore;
        }else if(LocationClient.sharedInstance().getCountry() == LocationClient.Country.THAILAND) {
            return R.drawable.bg_thailand;
        }else {
            return R.drawable.bg_vietnam;
        }
    }
}
