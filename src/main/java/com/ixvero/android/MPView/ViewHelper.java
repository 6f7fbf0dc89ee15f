package com.ixvero.android.MPView;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.PathParser;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Xml;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.ixvero.android.Models.Service.LocationClient;
import com.ixvero.android.Models.Service.TimeService;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static helpers shared by the views and activities: screen size, bitmaps, map markers, keyboard,
 * dates, distances, prices, md5 and svg.
 */
public class ViewHelper {

    /**
     * The activity in front; each activity sets itself here when it is created or restarted.
     */
    public static Activity activitySelect;
    public static int appWidth;
    public static int appHeight;
    /**
     * Side of the square avatar picture, in px. The camera and crop views show a square as wide as
     * the screen, so it is the screen width.
     */
    public static int sizeThumbImg;

    /**
     * Weekday names indexed by Date.getDay(), 0 for Sunday.
     */
    public static final String[] VN_DATE_DATA = {"Chủ nhật", "Thứ hai", "Thứ ba", "Thứ tư", "Thứ năm", "Thứ sáu", "Thứ bảy"};
    public static final String[] EN_DATE_DATA = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};

    private static final String BOOKING_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String BOOKING_DATE_FORMAT_US = "MM/dd/yyyy hh:mm:ss a";

    private static final HashMap<String, BitmapDescriptor> sMarkerIcons = new HashMap<>();

    // region Screen

    public static void calculateScreenParameter(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        appWidth = metrics.widthPixels;
        appHeight = metrics.heightPixels;
        sizeThumbImg = appWidth;
    }

    public static int getAppWidth() {
        return appWidth > 0 ? appWidth : Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getAppHeight() {
        return appHeight > 0 ? appHeight : Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static boolean appInstalledOrNot(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the store page of the package from activitySelect: the Play Store app when there is
     * one, else the web page.
     */
    public static void openGooglePlayStore(String packageName) {
        try {
            activitySelect.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activitySelect.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static void showKeyboard(View view, Activity activity) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) return;
        View view = activity.getCurrentFocus();
        if (view == null) view = activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    // endregion

    // region Map markers

    /**
     * True when the pin for this drawable and discount has already been drawn.
     */
    public static boolean containtMapMarker(int drawableId, int promotion) {
        return sMarkerIcons.containsKey(drawableId + "_" + promotion);
    }

    /**
     * The pin with the discount written on its head, such as "-30%". Each pin is drawn once and
     * kept.
     */
    public static BitmapDescriptor rendMapMarkerIcon(Context context, int drawableId, int promotion) {
        String key = drawableId + "_" + promotion;
        BitmapDescriptor icon = sMarkerIcons.get(key);
        if (icon == null) {
            Bitmap bitmap = drawableToBitmap(ContextCompat.getDrawable(context, drawableId), 0, 0);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setFakeBoldText(true);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(bitmap.getWidth() / 3.5f);
            canvas.drawText("-" + promotion + "%", bitmap.getWidth() / 2f, bitmap.getHeight() * 0.45f, paint);
            icon = BitmapDescriptorFactory.fromBitmap(bitmap);
            sMarkerIcons.put(key, icon);
        }
        return icon;
    }

    public static BitmapDescriptor rendMapMarkerIcon(Context context, int drawableId) {
        return BitmapDescriptorFactory.fromBitmap(drawableToBitmap(ContextCompat.getDrawable(context, drawableId), 0, 0));
    }

    /**
     * The pin drawn sizeDp tall, keeping its shape.
     */
    public static Bitmap rendMapMarkerIconBmp(Context context, int drawableId, int sizeDp) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        int height = Math.round(sizeDp * context.getResources().getDisplayMetrics().density);
        int width = drawable.getIntrinsicHeight() > 0 ? height * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight() : height;
        return drawableToBitmap(drawable, width, height);
    }

    /**
     * A pin points with the middle of its bottom edge, whatever its bitmap.
     */
    public static float[] getMarkerAnchor(Bitmap bitmap) {
        return new float[]{0.5f, 1f};
    }

    private static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        if (width <= 0 || height <= 0) {
            int fallback = Math.round(48 * Resources.getSystem().getDisplayMetrics().density);
            width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : fallback;
            height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : fallback;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    // endregion

    // region Bitmaps

    /**
     * Decodes a camera JPEG scaled, keeping its shape, so that it covers a width x height area in
     * either orientation.
     */
    public static Bitmap createImageBitmap(int width, int height, byte[] jpeg) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        int shortSide = Math.min(bitmap.getWidth(), bitmap.getHeight());
        float scale = Math.max((float) Math.max(width, height) / longSide, (float) Math.min(width, height) / shortSide);
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
        if (scaled != bitmap) bitmap.recycle();
        return scaled;
    }

    /**
     * Decodes a picture file, halved until it is at most twice the screen width. Null when there
     * is no path or it cannot be read.
     */
    public static Bitmap createImageBitmap(String path) {
        if (path == null) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / sample > 2 * getAppWidth()) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Turns the picture by the screen orientation in degrees, and mirrors a front camera picture.
     * Always returns a new bitmap, so the caller may recycle the one it passed.
     */
    public static Bitmap rotateImageBitmap(Bitmap bitmap, int cameraType, int orientation) {
        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);
        if (cameraType == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            matrix.postScale(-1, 1);
        }
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return rotated == bitmap ? bitmap.copy(bitmap.getConfig(), true) : rotated;
    }

    /**
     * Like BitmapFactory.decodeResource, but also draws drawables that are not bitmap files.
     */
    public static Bitmap decodeResource(Resources resources, int id) {
        Bitmap bitmap = BitmapFactory.decodeResource(resources, id);
        return bitmap != null ? bitmap : drawableToBitmap(resources.getDrawable(id, null), 0, 0);
    }

    /**
     * Downloads a picture on the calling thread, which must not be the main one. Null on failure.
     */
    public static Bitmap downloadImg(String url, Context context) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            InputStream in = connection.getInputStream();
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * Draws the middle square of src as a circle filling out, which must be size x size. Returns
     * out, or null when there is no picture or drawing fails.
     */
    public static Bitmap makeCircleAvatar(Bitmap src, int size, Bitmap out) {
        if (src == null || out == null) return null;
        try {
            Canvas canvas = new Canvas(out);
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            int side = Math.min(src.getWidth(), src.getHeight());
            int left = (src.getWidth() - side) / 2;
            int top = (src.getHeight() - side) / 2;
            canvas.drawBitmap(src, new Rect(left, top, left + side, top + side), new Rect(0, 0, size, size), paint);
            return out;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap getBitmapInView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * The file path of a picture picked from the gallery. A Google Photos picture gives its web
     * address instead; null when no path is found.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) return null;
        if ("file".equalsIgnoreCase(uri.getScheme())) return uri.getPath();
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if (split.length < 2) return null;
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                return queryDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?", new String[]{split[1]});
            }
            return null;
        }
        if ("com.google.android.apps.photos.content".equals(uri.getAuthority())) return uri.getLastPathSegment();
        return queryDataColumn(context, uri, null, null);
    }

    private static String queryDataColumn(Context context, Uri uri, String selection, String[] args) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, args, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (Exception e) {
            return null;
        }
    }

    // endregion

    // region Dates

    /**
     * Parses s as a time in the country's zone (byDevice false) or the device's zone (byDevice
     * true). Null when s does not match the pattern.
     */
    public static Date formatDate(String s, String pattern, boolean byDevice) {
        try {
            return dateFormat(pattern, byDevice ? TimeZone.getDefault() : TimeService.getTimeZoneByCountryCode()).parse(s);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String formatDate(long millis, String pattern, boolean byDevice) {
        return dateFormat(pattern, byDevice ? TimeZone.getDefault() : TimeService.getTimeZoneByCountryCode()).format(new Date(millis));
    }

    /**
     * Reads a booking date, "yyyy-MM-dd HH:mm:ss" or "MM/dd/yyyy hh:mm:ss a", as a time in the
     * booking's country. Null when it matches neither.
     */
    public static Date getDateInBooking(String s, String countryCode) {
        try {
            return dateFormat(s.contains("/") ? BOOKING_DATE_FORMAT_US : BOOKING_DATE_FORMAT, timeZoneOf(countryCode)).parse(s);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * A booking date as it is shown: "weekday, dd/MM/yyyy, HH:mm" in the booking's country. Text
     * that is no booking date is returned as it is.
     */
    public static String getDateStringInBooking(String s, String countryCode) {
        Date date = getDateInBooking(s, countryCode);
        if (date == null) return s;
        Calendar calendar = Calendar.getInstance(timeZoneOf(countryCode));
        calendar.setTime(date);
        String[] days = Language.sCurrentLanguage != 0 ? EN_DATE_DATA : VN_DATE_DATA;
        return days[calendar.get(Calendar.DAY_OF_WEEK) - 1] + ", " + dateFormat("dd/MM/yyyy, HH:mm", timeZoneOf(countryCode)).format(date);
    }

    /**
     * The current time in the selected country.
     */
    public static Calendar getCalendar() {
        return LocationClient.getCurrentTime();
    }

    /**
     * Two digits, so 5 gives "05".
     */
    public static String getNumberStr(int number) {
        return number < 10 ? "0" + number : String.valueOf(number);
    }

    private static SimpleDateFormat dateFormat(String pattern, TimeZone timeZone) {
        // Server dates use English AM/PM markers whatever the device language.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(timeZone);
        return format;
    }

    private static TimeZone timeZoneOf(String countryCode) {
        switch (countryCode == null ? "" : countryCode.toLowerCase(Locale.US)) {
            case "sg":
            case "my":
                return TimeZone.getTimeZone("GMT+8");
            case "th":
            case "vn":
                return TimeZone.getTimeZone("GMT+7");
            default:
                return TimeZone.getDefault();
        }
    }

    // endregion

    // region Text

    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }

    /**
     * A distance in km as it is shown: metres under 1 km ("850 m"), else km with one decimal
     * ("1.2 km").
     */
    public static String getRangeFull(double km) {
        if (km < 1) {
            return Math.round(km * 1000) + " m";
        }
        return String.format(Locale.US, "%.1f km", km);
    }

    /**
     * The same for a distance in metres.
     */
    public static String getDistancedFull(double metres) {
        return getRangeFull(metres / 1000);
    }

    /**
     * The price level as one "$" per level, so 3 gives "$$$".
     */
    public static void setPrice(TextView textView, int priceLevel, Context context) {
        StringBuilder price = new StringBuilder();
        for (int i = 0; i < priceLevel; i++) {
            price.append('$');
        }
        textView.setText(price.toString());
    }

    /**
     * The MD5 digest of the text as 32 lower-case hex digits.
     */
    public static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // endregion

    /**
     * Draws an SVG held in res/raw at width x height. Android has no SVG decoder, so this reads the
     * svg's viewBox and its path elements with their fill colours, which is what icons hold. Null
     * when the resource cannot be read.
     */
    public static Drawable svgToDrawable(Context context, int rawId, int width, int height) {
        try (InputStream in = context.getResources().openRawResource(rawId)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) continue;
                if ("svg".equals(parser.getName())) {
                    String viewBox = parser.getAttributeValue(null, "viewBox");
                    String[] box = viewBox != null ? viewBox.trim().split("[\\s,]+")
                            : new String[]{"0", "0", parser.getAttributeValue(null, "width").replace("px", ""), parser.getAttributeValue(null, "height").replace("px", "")};
                    canvas.scale(width / Float.parseFloat(box[2]), height / Float.parseFloat(box[3]));
                    canvas.translate(-Float.parseFloat(box[0]), -Float.parseFloat(box[1]));
                } else if ("path".equals(parser.getName())) {
                    String fill = parser.getAttributeValue(null, "fill");
                    if ("none".equals(fill)) continue;
                    paint.setColor(fill == null ? Color.BLACK : Color.parseColor(fill));
                    Path path = PathParser.createPathFromPathData(parser.getAttributeValue(null, "d"));
                    canvas.drawPath(path, paint);
                }
            }
            return new BitmapDrawable(context.getResources(), bitmap);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
