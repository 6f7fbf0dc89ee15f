/*
 * Builds a camera capture screen as a FrameLayout: a CameraPreview fills a content frame and, only
 * when the preview reports a usable camera, a row of options (grid toggle, camera switch, flash
 * mode), a hidden thirds grid and a bottom panel with shutter and skip controls are layered over
 * it. Sizes come from the constructor's width and height together with ViewHelper.appWidth. A
 * shutter click calls cameraPreview.takePicture(timeout); the preview's receiveImg task then stops
 * the camera, copies imgCamera into bimapImg and runs notifyTakePhotoSuccessful. The constructor
 * stores each new instance in the static ins.
 */
package com.ixvero.android.MPView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvero.android.R;

import java.util.TimerTask;

public class CameraControl extends FrameLayout {

    /**
     * Run by the receiveImg task after bimapImg has been set; when null, the capture completes
     * with no callback.
     */
    public Runnable notifyTakePhotoSuccessful;
    /**
     * Run when the skip area is clicked; when null, the click does nothing.
     */
    public Runnable notifyCancelTakePhotoAction;
    public static CameraControl ins;
    /**
     * Assigned only inside the receiveImg task, from cameraPreview.imgCamera.
     */
    public Bitmap bimapImg;
    private String keyFullBitmap;
    private int widthLayout;
    private int heightLayout;
    private FrameLayout contentDiv;
    private LinearLayout blurBody;
    private CameraPreview cameraPreview;
    private int hOptionCamera;
    private int hBlurBody;
    private int wCircleDiv;
    private FrameLayout gridLine;
    private int hLine;
    private int hGridLine;
    /**
     * Guards stopCamera so cameraPreview.stopCamera is reached once per start; startCamera clears
     * it.
     */
    private boolean isStopCamera;
    private TextView txtFlash;
    private int hTakePhotoBtnDiv;
    /**
     * Refreshed only by the camera switch click, so it stays false from construction until a
     * switch makes checkCameraType return true; while false, flash clicks are ignored.
     */
    private boolean checkCameraType;
    private FrameLayout buttonLayout;
    private Context mContext;

    private Activity activity;

    /**
     * Current flash state, matching the label: 0 is AUTO, 1 is ON, 2 is OFF. Each accepted flash
     * click moves 2 to 0, 0 to 1 and 1 to 2.
     */
    private int numberClickFlashOp = 0;

    /**
     * The whole view tree is built here, so whether the controls exist depends on
     * CameraPreview.checkCamera at construction time.
     */
    public CameraControl(Context context, int width, int height, Activity act) {
        super(context);
        mContext = context;
        ins = this;

        widthLayout = width;
        heightLayout = height;

        hOptionCamera = (int) getResources().getDimension(R.dimen.dp80);

        // Height left for the bottom panel after the square area and the option row. With a height
        // of 1920, appWidth 1080 and hOptionCamera 240, this gives 600.
        hBlurBody = heightLayout - ViewHelper.appWidth - hOptionCamera;
        // One third of the width per option cell, so the three cells fill the row; a width of 1080
        // gives 360 each.
        wCircleDiv = widthLayout/3;
        hLine = (int) getResources().getDimension(R.dimen.dp1);

        hTakePhotoBtnDiv = hBlurBody;
        // Substituting hBlurBody makes this equal appWidth, so the grid is appWidth by appWidth;
        // in the example above, 1920 - 600 - 240 = 1080.
        hGridLine = heightLayout - hBlurBody - hOptionCamera;

        activity = act;

        iniContentDiv();

        // Swallow clicks so they do not reach views underneath
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }
    public void showIconSkip() {
        buttonLayout.setVisibility(VISIBLE);
    }
    public void hideIconSkip() {
        buttonLayout.setVisibility(GONE);
    }

    /**
     * Calling it twice is harmless: the flag makes the second call a no-op.
     */
    public void stopCamera() {
        if (isStopCamera == false) {
            isStopCamera = true;
            cameraPreview.stopCamera();
        }
    }

    /**
     * Unlike stopCamera, this runs unconditionally, even if the camera is already running.
     */
    public void startCamera() {
        isStopCamera = false;
        cameraPreview.startCamera();
    }

    public void resetData() {
        keyFullBitmap = null;
    }

    /**
     * Passed unchanged to takePicture on every shutter click.
     */
    public int timeout = 0;
    /**
     * Records the checkCamera result. The grid, option row, flash label and skip button are
     * created only when it is true.
     */
    public boolean isCheckCamera = false;
    private void iniContentDiv() {
        contentDiv = new FrameLayout(mContext);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(widthLayout, heightLayout);
        contentDiv.setLayoutParams(params);
        addView(contentDiv);

        // The preview must exist first: checkCamera is called on it next, and the flash setup
        // calls processFlashOption on it.
        iniCameraPreview();

        if (cameraPreview.checkCamera()) {
            isCheckCamera = true;
            // The option row's grid click handler refers to gridLine, created on the next line;
            // this works because clicks can only arrive after construction finishes.
            iniRowOptionCamera();
            iniGridLine();
            iniBlurBody();
        } else {
            isCheckCamera = false;
        }
    }

    private void iniCameraPreview() {
        cameraPreview = new CameraPreview(mContext, activity);
        cameraPreview.cameraTypeSelected = CameraPreview.chatCamera;
        contentDiv.addView(cameraPreview);

        // Stops the camera before reading imgCamera and sets bimapImg before running the callback,
        // so the callback can read the new bitmap from bimapImg.
        cameraPreview.receiveImg = new TimerTask() {
            @Override
            public void run() {
                stopCamera();

                bimapImg = cameraPreview.imgCamera;

                if (notifyTakePhotoSuccessful != null) {
                    notifyTakePhotoSuccessful.run();
                }
            }
        };
    }

    private void iniGridLine() {
        gridLine = new FrameLayout(mContext) {
            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);

                int w = getWidth();
                int h = getHeight();

                // Horizontal lines also use the width step, giving true thirds because this view
                // is square (appWidth by hGridLine, which equals appWidth). With w = 1080, lines
                // fall at 360 and 720 on both axes.
                int stepW = w/3;

                Paint paint = new Paint();
                paint.setColor(Color.WHITE);
                paint.setAntiAlias(true);
                paint.setStrokeWidth(1);
                paint.setStyle(Paint.Style.STROKE);
                Path path = new Path();
                // Outlines the whole view before adding the two inner lines each way.
                path.moveTo(0,0);
                path.lineTo(w,0);
                path.lineTo(w,h);
                path.lineTo(0,h);
                path.lineTo(0,0);

                for (int i = 1; i < 3; i++) {
                    path.moveTo(stepW * i,0);
                    path.lineTo(stepW * i, h);
                    path.moveTo(0, stepW * i);
                    path.lineTo(w, stepW * i);
                }
                canvas.drawPath(path, paint);
            }
        };
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewHelper.appWidth, hGridLine);
        gridLine.setLayoutParams(params);
        gridLine.setBackgroundColor(Color.TRANSPARENT);
        // Starts hidden; only the grid icon in the option row toggles it.
        gridLine.setVisibility(GONE);
        contentDiv.addView(gridLine);
    }

    private void iniBlurBody() {
        blurBody = new LinearLayout(mContext);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, hBlurBody);
        // Anchored to the bottom of contentDiv, below the square area and the option row.
        params.gravity = Gravity.BOTTOM;
        blurBody.setLayoutParams(params);
        blurBody.setBackgroundColor(ContextCompat.getColor(mContext, R.color.navigationBarColor));
        blurBody.setOrientation(LinearLayout.VERTICAL);
        contentDiv.addView(blurBody);

        iniTakePhotoBtn(blurBody);
    }

    private void iniRowOptionCamera() {
        LinearLayout linearLayout = new LinearLayout(mContext) {
            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);

                int w = getWidth();
                int h = getHeight();
                Paint paint = new Paint();
                // The resource string is prefixed to the RGB digits of white, so the joined text
                // must be a valid colour string or Color.parseColor throws
                // IllegalArgumentException.
                paint.setColor(Color.parseColor("#" + getResources().getString(R.string.op_10) + "FFFFFF"));
                paint.setAntiAlias(true);
                paint.setStrokeWidth(1);
                paint.setStyle(Paint.Style.STROKE);
                Path path = new Path();
                // Draws a single line along the bottom edge as a separator.
                path.moveTo(w, h);
                path.lineTo(0,h);
                canvas.drawPath(path, paint);
            }
        };
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, hOptionCamera);
        // Offsets the row down by widthLayout pixels from the top of contentDiv.
        params.topMargin = widthLayout;
        linearLayout.setLayoutParams(params);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.navigationBarColor));
        contentDiv.addView(linearLayout);

        FrameLayout circle = drawCircle(R.drawable.ic_photo_grid);
        linearLayout.addView(circle);
        circle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gridLine.getVisibility() == VISIBLE) {
                    gridLine.setVisibility(GONE);
                } else {
                    gridLine.setVisibility(VISIBLE);
                }
            }
        });

        FrameLayout circle1 = drawCircle(R.drawable.ic_change_camera_white);
        linearLayout.addView(circle1);
        circle1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraPreview.changeCamera();

                checkCameraType = cameraPreview.checkCameraType();

                // Only the label and flash state change here; processFlashOption is not called on
                // a switch. A true result shows AUTO (state 0). A false result shows OFF (state 2)
                // and blocks further flash clicks.
                if (checkCameraType) {
                    txtFlash.setText(getContext().getString(R.string.camera_control_auto_51).toUpperCase());
                    numberClickFlashOp = 0;
                } else {
                    txtFlash.setText(getContext().getString(R.string.camera_filter_control_off_52).toUpperCase());
                    numberClickFlashOp = 2;
                }
            }
        });

        iniFlashDiv(linearLayout);
    }

    /**
     * Makes a cell wCircleDiv wide and as tall as the row, with the drawable centred in it;
     * nothing round is drawn.
     */
    private FrameLayout drawCircle(int id) {
        FrameLayout frameLayout = new FrameLayout(mContext);
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(wCircleDiv, LayoutParams.MATCH_PARENT));

        ImageView imgView = new ImageView(mContext);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        imgView.setLayoutParams(params);
        imgView.setImageResource(id);
        frameLayout.addView(imgView);

        return frameLayout;
    }

    private void iniFlashDiv(LinearLayout linearLayout) {
        int wImageFlash = (int) getResources().getDimension(R.dimen.dp20);

        FrameLayout div = new FrameLayout(mContext);
        div.setLayoutParams(new FrameLayout.LayoutParams(wCircleDiv, LayoutParams.MATCH_PARENT));
        linearLayout.addView(div);

        ImageView imgFlash = new ImageView(mContext);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        imgFlash.setLayoutParams(params);
        imgFlash.setImageResource(R.drawable.ic_flash_white);
        div.addView(imgFlash);

        txtFlash = new TextView(mContext, null);
        Typeface type = Typefaces.Companion.get("sans-serif-light");
        txtFlash.setTypeface(type);
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params1.gravity = Gravity.CENTER;
        // Pushes the centred label right by dp20 so it clears the centred flash icon.
        params1.leftMargin = wImageFlash;
        txtFlash.setLayoutParams(params1);
        txtFlash.setText(getContext().getString(R.string.camera_filter_control_off_52).toUpperCase());
        txtFlash.setTextColor(Color.WHITE);
        txtFlash.setTextSize(8);
        txtFlash.setSingleLine();
        div.addView(txtFlash);

        // Starts in mode 0 with state 2, matching the OFF label set just above.
        cameraPreview.processFlashOption(0);
        numberClickFlashOp = 2;

        div.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkCameraType == false) {
                    return;
                }
                // Label and preview mode move together: OFF (2) goes to AUTO with mode 2, AUTO (0)
                // goes to ON with mode 1, and ON (1) goes to OFF with mode 0.
                switch (numberClickFlashOp) {
                    case 0: {
                        txtFlash.setText(getContext().getString(R.string.camera_control_on_53).toUpperCase());
                        cameraPreview.processFlashOption(1);

                        numberClickFlashOp = 1;
                        break;
                    }
                    case 1: {
                        txtFlash.setText(getContext().getString(R.string.camera_filter_control_off_52).toUpperCase());
                        cameraPreview.processFlashOption(0);

                        numberClickFlashOp = 2;
                        break;
                    }
                    case 2: {
                        txtFlash.setText(getContext().getString(R.string.camera_control_auto_51).toUpperCase());
                        cameraPreview.processFlashOption(2);

                        numberClickFlashOp = 0;
                        break;
                    }
                }
            }
        });
    }

    private void iniTakePhotoBtn(LinearLayout linearLayout) {
        FrameLayout div = new FrameLayout(mContext);
        div.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, hTakePhotoBtnDiv));
        linearLayout.addView(div);

        FrameLayout contentBtn = new FrameLayout(mContext) {
            @Override
            public void draw(Canvas canvas) {
                super.draw(canvas);

                int w = getWidth();
                int h = getHeight();
                Paint paint = new Paint();
                paint.setColor(ContextCompat.getColor(mContext, R.color.colorAccent));
                paint.setStrokeWidth(2);
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.STROKE);
                // Outer ring inset by dp5 and inner filled disc inset by dp10 from half the width,
                // both centred in the view.
                int r = w/2 - (int) getResources().getDimension(R.dimen.dp5);
                canvas.drawCircle(w/2, h/2, r, paint);

                Paint paint1 = new Paint();
                paint1.setColor(Color.WHITE);
                paint1.setStrokeWidth(1);
                paint1.setAntiAlias(true);
                paint1.setStyle(Paint.Style.FILL);
                r = w/2 - (int) getResources().getDimension(R.dimen.dp10);
                canvas.drawCircle(w/2, h/2, r, paint1);
            }
        };
        // Width is two thirds of the panel height, and the radii come from that width, so the
        // circles fit vertically. A panel height of 600 gives a 400 by 600 view with radii of 200
        // minus the insets.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(hTakePhotoBtnDiv *2/3, hTakePhotoBtnDiv);
        params.gravity = Gravity.CENTER;
        contentBtn.setLayoutParams(params);
        contentBtn.setBackgroundColor(Color.TRANSPARENT);
        div.addView(contentBtn);

        contentBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraPreview.takePicture(timeout);
            }
        });

        // The skip button shares the shutter's row and is right-aligned inside it.
        iniCancelBtn(div);
    }

    private void iniCancelBtn(FrameLayout div) {
        int m = (int) getResources().getDimension(R.dimen.dp15);

        buttonLayout = new FrameLayout(mContext);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.RIGHT;
        // Right margin m keeps the skip control off the panel's right edge.
        params.rightMargin = m;
        buttonLayout.setLayoutParams(params);
        div.addView(buttonLayout);

        ImageView imgView = new ImageView(mContext);
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params1.gravity = Gravity.RIGHT | Gravity.CENTER;
        imgView.setLayoutParams(params1);
        imgView.setBackgroundColor(Color.TRANSPARENT);
        imgView.setImageResource(R.drawable.ic_arrow_white);
        buttonLayout.addView(imgView);

        TextView txtCancel = new TextView(mContext, null);
        Typeface typeface = Typefaces.Companion.get("sans-serif-light");
        txtCancel.setTypeface(typeface);
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params2.gravity = Gravity.RIGHT | Gravity.CENTER;
        // The arrow and the text are both right-aligned; this margin places the text m pixels left
        // of the arrow's edge.
        params2.rightMargin = m;
        txtCancel.setLayoutParams(params2);
        txtCancel.setText(getContext().getString(R.string.camera__control_skip_12).toUpperCase());
        txtCancel.setTextColor(Color.WHITE);
        txtCancel.setTextSize(15);
        txtCancel.setSingleLine();
        buttonLayout.addView(txtCancel);

        // The listener sits on buttonLayout, so a tap on the arrow or the text triggers it, and
        // showIconSkip/hideIconSkip toggle both together.
        buttonLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (notifyCancelTakePhotoAction != null) {
                    notifyCancelTakePhotoAction.run();
                }
            }
        });
    }

    private void saveImage(Bitmap bitmap) {
        keyFullBitmap = "full_bitmap_camera_chat";
    }
}
