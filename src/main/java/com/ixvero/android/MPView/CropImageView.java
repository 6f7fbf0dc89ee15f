/*
 * Builds a full-page image cropper from stacked children: a title bar at the top, a zoomable
 * square image below it, a square overlay and a rule-of-thirds grid over the image, and a white
 * strip filling the rest of the page. The back icon runs the caller's onClickBack. The Done text
 * calls takeCropPicture, which copies the visible zoomed region into a square bitmap, stores it
 * and its geometry in public fields, and then runs receiveImg. recycle swaps in a fresh image view
 * and keeps the overlays above it.
 */
package com.ixvero.android.MPView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixvero.android.R;

import java.util.TimerTask;

public class CropImageView extends FrameLayout {
    /**
     * Title bar height. The image, overlay and grid use it as their top margin, and the bottom
     * strip subtracts it, so iniTitleControl must run first in the constructor.
     */
    private int hTitle;
    private int hButton;
    private int widthPage;
    private int heightPage;
    private TitleControl titleControl;
    public int btnSize;
    private TouchImageView inImgView;
    private ImageView cropViewRect;
    private FrameLayout gridLine;
    private FrameLayout divBottom;
    public int cropSize;
    public float imgScale;
    public float imgLeft;
    public float imgTop;
    public float imgWidth;
    public float imgHeight;
    public Bitmap imgGallery;
    public Runnable receiveImg;
    public Runnable onClickBack;
    private boolean onClick = false;
    public String keyBitmap;
    public String keyThumbnailBitmap;
    private Context context;
    /**
     * Points to the most recently constructed instance; every construction overwrites it.
     */
    public static CropImageView ins;

    public CropImageView(Context context, int widthPage, int heightPage) {
        super(context);
        ins = this;

        this.context = context;
        this.widthPage = widthPage;
        this.heightPage = heightPage;
        // Half the page width, less the dp1 dimension resource.
        btnSize = this.widthPage / 2 - (int) getResources().getDimension(R.dimen.dp1);

        iniTitleControl();
        iniTouchImageView(context);

        cropViewRect = new ImageView(context);
        cropViewRect.setImageBitmap(makeCropBitmapByRect());
        LayoutParams layoutParams = new LayoutParams(this.widthPage, this.widthPage);
        layoutParams.topMargin = hTitle;
        cropViewRect.setLayoutParams(layoutParams);
        addView(cropViewRect);


        iniGridLine(context);
        iniBottom(context);

    }

    public void setBitmap(Bitmap bitmap) {
        inImgView.setImageBitmap(bitmap);
    }

    /**
     * The replacement image view is added last and so sits on top; the three bringToFront calls
     * put the overlay, the grid and the bottom strip back above it, in that order.
     */
    public void recycle() {
        removeView(inImgView);

        iniTouchImageView(context);
        cropViewRect.bringToFront();
        gridLine.bringToFront();
        divBottom.bringToFront();
    }


    public String getKeyBitmap() {
        return keyBitmap;
    }

    public String getKeyThumbnailBitmap() {
        return keyThumbnailBitmap;
    }


    private void iniTitleControl() {
        titleControl = new TitleControl(context);
        LayoutParams layoutParams = new LayoutParams(widthPage, titleControl.getHeightTitle());
        titleControl.setLayoutParams(layoutParams);
        titleControl.setBackgroundColor(Color.WHITE);
        addView(titleControl);

        titleControl.setTextCenter(getContext().getString(R.string.crop_image_view_crop_image_54), "", R.color.colorAccent, false);
        titleControl.setIconLeft(R.drawable.ic_back_pink);
        titleControl.showhideLeft(true);
        titleControl.setTextRight(getContext().getString(R.string.crop_image_view_done_55), "", R.color.colorAccent, false);
        titleControl.showhideRight(false);
        hTitle = titleControl.getHeightTitle();

        titleControl.onClickIcLeft = new TimerTask() {
            @Override
            public void run() {
                // The back icon does nothing unless a caller has set onClickBack.
                if (onClickBack != null)
                    onClickBack.run();
            }
        };

        titleControl.onClickTextRight = new TimerTask() {
            @Override
            public void run() {
                takeCropPicture();
            }
        };
    }

    private void iniTouchImageView(Context context) {
        inImgView = new TouchImageView(context);
        inImgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams layoutParams = new LayoutParams(widthPage, widthPage);
        layoutParams.topMargin = hTitle;
        inImgView.setLayoutParams(layoutParams);
        addView(inImgView);
    }

    private void iniGridLine(Context context) {
        gridLine = new FrameLayout(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                int width = getWidth();
                int height = getHeight();
                int w = width / 3, rw = width;
                int rh = height;
                Paint paint = new Paint();
                paint.setColor(Color.WHITE);
                paint.setAntiAlias(true);
                paint.setStrokeWidth(1);
                paint.setStyle(Paint.Style.STROKE);

                Path path = new Path();
                path.moveTo(0, 0);
                path.lineTo(rw, 0);
                path.lineTo(rw, rh);
                path.lineTo(0, rh);
                path.lineTo(0, 0);
                // The grid cell size comes from the width and is used for both directions
                for (int i = 1; i < 3; i++) {
                    path.moveTo(w * i, 0);
                    path.lineTo(w * i, rh);
                    path.moveTo(0, w * i);
                    path.lineTo(rw, w * i);
                }
                canvas.drawPath(path, paint);
            }
        };
        LayoutParams layoutParams = new LayoutParams(widthPage, widthPage);
        layoutParams.topMargin = hTitle;
        gridLine.setLayoutParams(layoutParams);
        // Giving this FrameLayout a background, even a transparent one, makes it run onDraw; a
        // ViewGroup with no background skips drawing its own content.
        gridLine.setBackgroundColor(Color.TRANSPARENT);
        addView(gridLine);
    }

    private void iniBottom(Context context) {
        // The strip takes whatever height the title and the square image leave. For example, with
        // a page height of 1920, a title of 150 and a width of 1080, it is 690 high, and bottom
        // gravity places it under the image.
        hButton = heightPage - hTitle - widthPage;
        divBottom = new FrameLayout(context);
        LayoutParams layoutParams = new LayoutParams(widthPage, hButton);
        layoutParams.gravity = Gravity.BOTTOM;
        divBottom.setLayoutParams(layoutParams);
        divBottom.setBackgroundColor(Color.WHITE);
        addView(divBottom);
    }


    /**
     * The overlay is sized from ViewHelper.appWidth rather than widthPage; its ImageView is laid
     * out as a widthPage square.
     */
    private Bitmap makeCropBitmapByRect() {
        int appWidth = ViewHelper.appWidth;
        Bitmap result = Bitmap.createBitmap(appWidth, appWidth, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas();
        canvas.setBitmap(result);

        Path path1 = new Path();
        path1.addRect(0, 0, appWidth, appWidth, Path.Direction.CCW);
        Paint paint1 = new Paint();
        paint1.setStyle(Paint.Style.FILL);
        paint1.setColor(Color.BLACK);
        canvas.drawPath(path1, paint1);

        Path path2 = new Path();
        path2.addRect(0, 0, appWidth, appWidth, Path.Direction.CCW);
        Paint paint2 = new Paint();
        paint2.setStyle(Paint.Style.FILL);
        paint2.setColor(Color.TRANSPARENT);
        // With SRC_IN, the result takes the source colour scaled by the destination alpha, so this
        // transparent pass replaces the black fill with fully transparent pixels.
        paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawPath(path2, paint2);

        return result;
    }

    private void takeCropPicture() {

        cropSize = ViewHelper.sizeThumbImg;
        float scale = inImgView.getCurrentZoom();
        RectF rect = inImgView.getZoomedRect();
        // The image view must hold a BitmapDrawable, as it does after setBitmap; the method
        // returns early only when that drawable has no bitmap.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) inImgView.getDrawable();
        Bitmap myBitmap = bitmapDrawable.getBitmap();
        if (myBitmap == null) {
            return;
        }
        int sizeOriginW = myBitmap.getWidth();
        int sizeOriginH = myBitmap.getHeight();

        // The zoomed rect is treated as fractions of the bitmap. For example, left 0.25 and right
        // 0.75 on a 2000-pixel-wide bitmap give x = 500 and r = 1500, and the casts truncate any
        // fractional pixel.
        int x = (int) (rect.left * sizeOriginW);
        int r = (int) (rect.right * sizeOriginW);
        int y = (int) (rect.top * sizeOriginH);
        int b = (int) (rect.bottom * sizeOriginH);

        Rect rectSrc = new Rect();
        rectSrc = new Rect(x, y, r, b);

        Rect rectDes = new Rect(0, 0, cropSize, cropSize);
        // Exposes the zoom and the source rectangle in bitmap pixels so that receiveImg can read
        // them along with imgGallery.
        imgScale = scale;
        imgLeft = x;
        imgTop = y;
        imgWidth = r - x;
        imgHeight = b - y;
        Bitmap bitmap = Bitmap.createBitmap(cropSize, cropSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas();
        canvas.setBitmap(bitmap);
        // The source rectangle is scaled into a cropSize square; if the region is not square, it
        // is stretched unevenly.
        canvas.drawBitmap(myBitmap, rectSrc, rectDes, null);
        imgGallery = bitmap;
        if (receiveImg != null)
            receiveImg.run();
    }
}
