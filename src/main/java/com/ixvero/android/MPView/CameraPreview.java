/*
 * Shows a live camera preview on a SurfaceView through the legacy android.hardware.Camera API and
 * captures still photos from it. The constructor picks a facing, opens the camera into the static
 * camera field and registers itself as the surface callback. surfaceChanged then sizes the view
 * and the preview once and starts the preview, and surfaceDestroyed releases the camera. Touch
 * focus, zoom, flash and camera switching all act on that shared static camera, so it must be
 * open. A captured JPEG is decoded, rotated by the listener-tracked orientationScreen, cropped and
 * saved by a background task, which then hands the bitmap to receiveImg on the UI thread.
 */
package com.ixvero.android.MPView;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.Area;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.ixvero.android.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressWarnings("deprecation")
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback
{
    private static final int ORIENTATION_PORTRAIT_NORMAL = 1;
    private static final int ORIENTATION_PORTRAIT_INVERTED = 2;
    private static final int ORIENTATION_LANDSCAPE_INVERTED = 4;
    private static final int ORIENTATION_LANDSCAPE_NORMAL = 3;

    /**
     * Degrees passed to ViewHelper.rotateImageBitmap for each capture. The constructor sets it to
     * 90 and the orientation listener rewrites it; being static, it is shared by every instance.
     */
    public static int orientationScreen;
    /**
     * Holds a CameraInfo facing constant once one is chosen. -1 means no facing was picked:
     * changeCamera then does nothing and startCamera picks a default.
     */
    public static int cameraType = -1;
    // The id of the open camera, looked up once when it opens.
    private int openCameraId;
    /**
     * Static, so each new instance overwrites it; initPreview and startCamera attach the camera to
     * whichever holder was stored last.
     */
    public static SurfaceHolder surfaceHolder;
    public static int postCamera = 1;
    public static int chatCamera = 2;
    public static int profileCamera = 3;
    /**
     * Set by surfaceChanged and read by startCamera and the capture task, so they are 0 until the
     * first surfaceChanged.
     */
    public static int widthSurfaceView;
    public static int heightSurfaceView;
    public static int rightSurfaceView, leftSurfaceView, topSurfaceView;
    /**
     * One camera handle shared by all instances. stopCamera releases it and sets it to null, and
     * several methods here use it without a null check.
     */
    public static Camera camera;
    public static CameraPreview ins;
    public int topMargin = 0;
    public int cameraTypeSelected = 0;
    /**
     * Last captured thumbnail, stored on the UI thread just before receiveImg runs.
     */
    public Bitmap imgCamera;
    public Runnable receiveImg;
    public boolean isTakePhoto = true;

    private static OrientationEventListener orientationEventListener;
    private Context context;
    private Activity mainActivity;
    private boolean cameraConfigured = false;
    private boolean hasCamera = false;
    private boolean hasFrontFacingCamera = false;
    private boolean inPreview = false;
    private boolean isCameraByPost = false;
    private boolean listenerSet = false;
    private boolean drawingViewSet = false;

    /**
     * Both stay -1 until the first surfaceChanged; after that optH makes every later
     * surfaceChanged return at once.
     */
    private int optW = -1;
    private int optH = -1;

    private CameraPreview camPreview;
    private DrawingView drawingView;
    private int       timeout;

    private Bitmap cacheBmp = null;
    private String keyBitmap = "";


    /**
     * Constructor
     * @param context
     */
    public CameraPreview(Context context, Activity context2)
    {
        super(context);

        this.context = context;
        mainActivity = context2;
        ins = this;
        orientationScreen = 90;
        rightSurfaceView = leftSurfaceView = topSurfaceView = 0;

        // The listener starts disabled. Its callback reads openCameraId, which is 0 until a camera
        // has been opened.
        createOrientationEventListener();
        orientationEventListener.disable();

        // Registering as the callback lets surfaceCreated, surfaceChanged and surfaceDestroyed
        // drive the preview's lifetime.
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // hasCamera reflects only FEATURE_CAMERA. testExistCamera also sets hasFrontFacingCamera
        // as a side effect, and the branch below reads it.
        hasCamera = testExistCamera();
        if (hasCamera)
        {
            if (hasFrontFacingCamera)
                cameraType = Camera.CameraInfo.CAMERA_FACING_FRONT;
            else
                cameraType = Camera.CameraInfo.CAMERA_FACING_BACK;

            // The camera id is looked up for the chosen facing. The front camera is
            // used when one exists.
            camera = Camera.open(openCameraId = findCameraId());

            // camPreview is this same instance, so focus touches act on this view. Until this
            // runs, onTouchEvent ignores touches, so a device without a camera never handles them.
            setListener(this);
            setDrawingView(new DrawingView(this.context));
        }
    }

    /**
     * DISABLE
     */
    public static void disableOrientationEventListener()
    {
        // Acts on the listener of the most recently constructed instance, since the field is
        // static.
        orientationEventListener.disable();
    }

    /**
     * ENABLE
     */
    public static void enableOrientationEventListener()
    {
        orientationEventListener.enable();
    }

    public void doTouchFocus(final Rect tFocusRect)
    {
        try
        {
            // One focus area with weight 1000, the top of Camera.Area's 1 to 1000 range. The same
            // list also sets metering, so exposure follows the touched spot.
            List<Area> focusList = new ArrayList<Camera.Area>();
            Area focusArea = new Area(tFocusRect, 1000);
            focusList.add(focusArea);

            Camera.Parameters param = camera.getParameters();
            param.setFocusAreas(focusList);
            param.setMeteringAreas(focusList);
            camera.setParameters(param);

            // Focusing runs asynchronously. Any exception from getParameters, setParameters or
            // autoFocus is caught and printed.
            camera.autoFocus(myAutoFocusCallback);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    AutoFocusCallback myAutoFocusCallback = new AutoFocusCallback() {

        @Override
        public void onAutoFocus(boolean success, Camera focusedCamera)
        {
            // A successful focus is followed by cancelAutoFocus; a failed one leaves the camera
            // untouched.
            if (success)
            {
                camera.cancelAutoFocus();
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // The method returns false on every path, so the view never consumes the gesture.
        if (listenerSet == false)
            return false;

        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            final float x = event.getX();
            final float y = event.getY();
            // A 200x200 pixel square centred on the touch. It may reach past the view's edges; it
            // is clamped only after mapping.
            final Rect touchRect = new Rect((int) (x - 100), (int) (y - 100),
                    (int) (x + 100), (int) (y + 100));

            // Maps view pixels to the camera's -1000..1000 area space with integer math. With
            // width 1080 and x = 540, left 440 gives 880000 / 1080 = 814, minus 1000 is -186;
            // right 640 gives 1185 - 1000 = 185. The view must have a non-zero size.
            final Rect targetFocusRect = new Rect(
                    Math.max(-1000, touchRect.left * 2000 / this.getWidth() - 1000),
                    Math.max(-1000, touchRect.top * 2000 / this.getHeight() - 1000),
                    Math.min(1000, touchRect.right * 2000 / this.getWidth() - 1000),
                    Math.min(1000, touchRect.bottom * 2000 / this.getHeight() - 1000));

            camPreview.doTouchFocus(targetFocusRect);

            if (drawingViewSet != false)
            {
                drawingView.setHaveTouch(true, touchRect);
                drawingView.invalidate();

                // Remove the square after some time
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run()
                    {
                        drawingView.setHaveTouch(false, new Rect(0, 0, 0, 0));
                        drawingView.invalidate();
                    }
                }, 1000);

            }
        }

        return false;
    }

    public void setListener(CameraPreview cp)
    {
        camPreview = cp;
        listenerSet = true;
    }

    public void setDrawingView(DrawingView dv)
    {
        drawingView = dv;
        drawingViewSet = true;
    }

    /**
     * START FACE DETECTION
     */
    public void startFaceDetection()
    {
        // Try starting Face Detection
        Camera.Parameters params = camera.getParameters();

        // A maximum of 0 means face detection is not supported. Camera.startFaceDetection also
        // needs a running preview, so this belongs after startPreview.
        if (params.getMaxNumDetectedFaces() > 0)
        {
            camera.startFaceDetection();
        }
    }

    /**
     * EVENT ZOOM CAMERA
     *
     * @param zoomIn
     */
    public void zoomCamera(boolean zoomIn)
    {
        if (camera != null)
        {
            Camera.Parameters params = camera.getParameters();
            if (params.isZoomSupported() == true)
            {
                // Each call moves exactly one zoom level within 0..getMaxZoom. For example, with
                // max 30 and current 30, zooming in leaves the level unchanged.
                int currentZoomLevel = params.getZoom();
                int maxZoomLevel = params.getMaxZoom();
                // ZOOM IN
                if (zoomIn == true && currentZoomLevel < maxZoomLevel
                        && currentZoomLevel >= 0)
                {
                    currentZoomLevel++;
                    params.setZoom(currentZoomLevel);
                }

                // ZOOM OUT
                else if (zoomIn == false && currentZoomLevel <= maxZoomLevel
                        && currentZoomLevel > 0)
                {
                    currentZoomLevel--;
                    params.setZoom(currentZoomLevel);
                }
            } else
            {
                Toast.makeText(context, "Zoom Not Avaliable",
                        Toast.LENGTH_LONG).show();
            }

            // Runs on every path, including when zoom is unsupported and only the toast was shown.
            camera.setParameters(params);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int x, int y, int w)
    {
        // The callback's arguments are format (x), width (y) and height (w); sizing happens only
        // on the first call.
        if (optH != -1)
            return;

        initPreview(y, w);

        // Must follow initPreview so that openCameraId and the display rotation decide the
        // preview's turn before it starts.
        setCameraDisplayOrientation(mainActivity, openCameraId, camera);

        Camera.Parameters parameters = camera.getParameters();
        // The preview size's width and height are swapped, treating the preview as turned a
        // quarter turn inside a portrait view.
        int h = parameters.getPreviewSize().width;
        w = parameters.getPreviewSize().height;

        optH = h;
        optW = w;

        x = ViewHelper.appWidth;
        // Scales the height to keep the preview's aspect ratio at the app's width. A 1280x720
        // preview with appWidth 1080 gives h = 1280 * 1080 / 720 = 1920, so the view is 1080x1920.
        // The multiply comes first to keep integer precision.
        h = h * x / w;

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(x, h);
        heightSurfaceView = h;
        widthSurfaceView = x;
        setLayoutParams(params);

        // Starts only if updateBestPreviewSize has set cameraConfigured.
        startPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        try
        {
            // The camera is null after stopCamera or on a device without a camera. In those cases
            // the display is attached later, by initPreview or startCamera.
            if (camera != null)
                camera.setPreviewDisplay(holder);
        } catch (Exception e)
        {
            Log.d("Error ", "Error setting camera preview: " + e.getMessage());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        // After this the static camera is null, so the preview only comes back through
        // startCamera.
        stopCamera();
    }

    /**
     * Sizes a parameters copy that is never sent to the camera, and returns that copy's preview
     * size. It still sets cameraConfigured as a side effect of updateBestPreviewSize.
     */
    public Camera.Size getHeightCamera(int x, int y)
    {
        Camera.Parameters params = camera.getParameters();
        updateBestPreviewSize(x, y, params);
        Camera.Size psize = params.getPictureSize();
        Log.d("Size Camera", "W: " + psize.width + "_H: " + psize.height);
        return params.getPreviewSize();
    }

    public void initPreview(int width, int height)
    {
        // Does nothing without a camera. A setPreviewDisplay failure is only logged, and sizing
        // still goes ahead.
        if (camera != null && surfaceHolder.getSurface() != null)
        {
            try
            {
                camera.setPreviewDisplay(surfaceHolder);
            } catch (Throwable t)
            {
                Log.e("PreviewDemo-surfaceCallback",
                        "Exception in setPreviewDisplay()", t);
            }
            // Sizing is sent to the camera only until some earlier call has marked it configured.
            if (!cameraConfigured)
            {
                Camera.Parameters parameters = camera.getParameters();
                updateBestPreviewSize(width, height, parameters);
                Camera.Size psize = parameters.getPictureSize();
                Log.d("Size Camera", "W: " + psize.width + "_H: " + psize.height);

                camera.setParameters(parameters);
            }
        }
    }

    /**
     * ORIENTATION
     *
     * @param activity
     * @param cameraId
     * @param camera
     */
    public void setCameraDisplayOrientation(Activity activity, int cameraId,
                                            android.hardware.Camera camera)
    {
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();

        android.hardware.Camera.getCameraInfo(cameraId, info);
        int rotation = activity.getWindowManager().getDefaultDisplay()
                .getRotation();
        // ROTATION_0 keeps degrees at 0.
        int degrees = 0;
        switch (rotation)
        {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
        {
            // A front camera's preview is mirrored, so the sum is negated mod 360. With sensor
            // orientation 270 and rotation 0: 270, then (360 - 270) % 360 = 90. A back camera at
            // 90 with rotation 90 gives (90 - 90 + 360) % 360 = 0.
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360; // compensate the mirror
        } else
        { // back-facing
            result = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(result);
    }

    /**
     * Writes picture and preview sizes into the given parameters without applying them, so the
     * caller must call setParameters. It prefers 1280x720 for both. Otherwise it takes the largest
     * preview fitting width x height and then looks for a picture size with the same aspect ratio.
     * It sets cameraConfigured whenever a preview size is set.
     */
    private void updateBestPreviewSize(int width, int height,
                                       Camera.Parameters parameters)
    {
        boolean selectAdvance = false;
        List<Size> listPize = parameters.getSupportedPictureSizes();
        // The first supported picture size of exactly 1280x720 is taken; selectAdvance records
        // that it was found.
        for (Size s : listPize)
        {
            if ((s.height == 720) && (s.width == 1280))
            {
                parameters.setPictureSize(s.width, s.height);
                selectAdvance = true;
                break;
            }
        }

        Camera.Size bestSize = null;
        if (selectAdvance == true)
        {
            // Reset so that it ends true only if the preview list also has 1280x720. Otherwise the
            // fallback below runs, keeping the 1280x720 picture size.
            selectAdvance = false;
            List<Size> previewSizes = parameters.getSupportedPreviewSizes();
            for (Size s : previewSizes)
            {
                if ((s.width == 1280) && (s.height == 720))
                {
                    parameters.setPreviewSize(s.width, s.height);
                    // On this path the camera counts as configured only if the preview supports
                    // 1280x720. Otherwise the fallback below picks the preview size.
                    cameraConfigured = true;
                    selectAdvance = true;
                }
            }
        }
        if (selectAdvance == false)
        {
            List<Camera.Size> sizeList = parameters.getSupportedPreviewSizes();
            // Keeps the largest-area size that fits within both limits. With limits 1920x1080 and
            // sizes 1920x1080, 1280x720 and 640x480, all three fit and 1920x1080 wins. Ties keep
            // the earlier entry because the test is strict.
            for (int i = 0; i < sizeList.size(); i++)
            {
                if ((sizeList.get(i).width <= width)
                        && (sizeList.get(i).height <= height))
                {
                    if ((bestSize == null)
                            || ((sizeList.get(i).width * sizeList.get(i).height) > (bestSize.width * bestSize.height)))
                    {
                        bestSize = sizeList.get(i);
                    }
                }
            }

            // If nothing fits, it returns with cameraConfigured unchanged, which on the first run
            // leaves startPreview doing nothing.
            if (bestSize == null)
                return;

            parameters.setPreviewSize(bestSize.width, bestSize.height);

            cameraConfigured = true;

            Camera.Size psize = parameters.getPictureSize();
            // The ratios are compared as exact floats. 1920/1080 and 1280/720 both round to the
            // same float for 16/9, so that pair counts as equal.
            float ratioPicture = (float) psize.width / psize.height;
            float ratioScreen = (float) bestSize.width / bestSize.height;

            if (ratioPicture != ratioScreen)
            {

                // Walks the list in order. A 1280x720 entry ends the search at once, whatever its
                // ratio. Before that, each size at least widthSurfaceView wide with the preview's
                // ratio overwrites the picture size, so the last such entry wins.
                for (Size s : listPize)
                {
                    if ((s.height == 720) && (s.width == 1280))
                    {
                        parameters.setPictureSize(s.width, s.height);
                        return;
                    }

                    ratioPicture = (float) s.width / s.height;
                    ratioScreen = (float) bestSize.width / bestSize.height;
                    if ((s.width >= widthSurfaceView) && (ratioPicture == ratioScreen))
                        parameters.setPictureSize(s.width, s.height);
                }
            }
        }
    }

    /**
     * CHECK EXIST CAMERA
     *
     * @return
     */
    private boolean testExistCamera()
    {
        // Only FEATURE_CAMERA decides the result. The front-camera lookup only sets the flag.
        if (context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA))
        {
            if (findFrontFacingCamera() != -1)
                hasFrontFacingCamera = true;
            else
                hasFrontFacingCamera = false;

            return true;
        } else
        {
            return false;
        }
    }

    private int findFrontFacingCamera()
    {
        int cameraId = -1;
        // Search for the front facing camera
        int numberOfCameras = Camera.getNumberOfCameras();
        // Returns the first front-facing index, or -1 when there is none, including when no
        // cameras are reported.
        for (int i = 0; i < numberOfCameras; i++)
        {
            CameraInfo info = new CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == CameraInfo.CAMERA_FACING_FRONT)
            {
                cameraId = i;
                break;
            }
        }
        return cameraId;
    }

    private int findBackFacingCamera()
    {
        int cameraId = -1;
        // Search for the back facing camera
        int numberOfCameras = Camera.getNumberOfCameras();
        // Same search as for the front camera, for the first back-facing index.
        for (int i = 0; i < numberOfCameras; i++)
        {
            CameraInfo info = new CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == CameraInfo.CAMERA_FACING_BACK)
            {
                cameraId = i;
                break;
            }
        }
        return cameraId;
    }

    // The id of the camera that faces as cameraType says.
    private int findCameraId()
    {
        // Any cameraType other than front, including -1, searches for a back camera.
        return cameraType == CameraInfo.CAMERA_FACING_FRONT ? findFrontFacingCamera() : findBackFacingCamera();
    }

    public void startPreview()
    {
        // inPreview tells stopCamera whether stopPreview is needed before release.
        if (cameraConfigured && camera != null)
        {
            camera.startPreview();

            inPreview = true;
        }
    }

    public void stopCamera()
    {
        if (camera != null)
        {
            if (inPreview)
            {
                camera.stopPreview();
            }
            // Release happens whether or not a preview ran. Nulling the field makes checkCamera
            // report false.
            camera.release();
            camera = null;
            inPreview = false;
        }
    }

    public void changeCamera()
    {
        // cameraType stays -1 only when the constructor found no camera, so there is nothing to
        // switch.
        if (cameraType == -1)
            return;

        // Switches only if a camera of the other facing exists. Otherwise the facing and the open
        // camera stay as they are.
        if (cameraType == CameraInfo.CAMERA_FACING_BACK)
        {
            if (findFrontFacingCamera() == -1)
                return;
            cameraType = CameraInfo.CAMERA_FACING_FRONT;
        } else
        {
            if (findBackFacingCamera() == -1)
                return;
            cameraType = CameraInfo.CAMERA_FACING_BACK;
        }

        // startCamera releases the current camera and reopens with the new facing.
        startCamera();
    }

    public boolean checkCameraType()
    {
        return (cameraType == CameraInfo.CAMERA_FACING_BACK);
    }

    public boolean checkCamera()
    {
        return camera != null;
    }

    public void processFlashOption(int type)
    {
        Camera.Parameters params = camera.getParameters();
        // 0 is off, 1 is on and 2 is auto. Any other value keeps the current flash mode, though
        // setParameters still runs.
        switch (type)
        {
            case 0:
            { // off flashlight
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }
            break;

            case 1:
            { // on flashlight
                params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
            }
            break;

            case 2:
            { // auto flashlight
                params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
            }
            break;
        }

        camera.setParameters(params);
    }

    public void startCamera()
    {
        // hasCamera is set only in the constructor.
        if (hasCamera == false)
            return;

        if (camera != null)
            stopCamera();

        // With no facing yet, the back camera is picked when a front one also exists, and the
        // front one otherwise.
        if (cameraType == -1)
        {
            if (hasFrontFacingCamera == true)
                cameraType = CameraInfo.CAMERA_FACING_BACK;
            else
                cameraType = CameraInfo.CAMERA_FACING_FRONT;

        }

        // Updating openCameraId here lets the orientation listener and the display orientation use
        // the newly opened camera.
        camera = Camera.open(openCameraId = findCameraId());
        Camera.Parameters params = camera.getParameters();
        // Uses the size from the last surfaceChanged. Before that both are 0, so only the 1280x720
        // path can configure the camera.
        updateBestPreviewSize(widthSurfaceView, heightSurfaceView, params);
        camera.setParameters(params);
        Camera.Size psize = params.getPictureSize();
        Log.d("Size Camera", "W: " + psize.width + "_H: " + psize.height);

        setCameraDisplayOrientation(mainActivity, openCameraId, camera);

        try
        {
            // An IOException is printed, and startPreview is still attempted.
            camera.setPreviewDisplay(surfaceHolder);

        } catch (IOException exception)
        {
            exception.printStackTrace();
        }

        startPreview();
    }

    public void takePicture(int timeout)
    {
        this.timeout = timeout;
        try{
            // Only a JPEG callback is passed. Any exception, such as a null camera after
            // stopCamera, is caught and dropped, so no image arrives and receiveImg does not run.
            camera.takePicture(null, null, myPictureCallback_JPG);
        }
        catch (Exception e) {

        }
    }

    ShutterCallback myShutterCallback = new ShutterCallback() {
        @Override
        public void onShutter()
        {
        }
    };

    PictureCallback myPictureCallback_RAW = new PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera)
        {
        }
    };

    PictureCallback myPictureCallback_JPG = new PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera)
        {
            // Null data means no JPEG was delivered; it is only logged.
            if (data != null)
            {
                // Decode and save the image off the UI thread.

                Log.d("_offpeak", "myPictureCallback_JPG:" + data.length);

                // A new task is made for each capture, since an AsyncTask can execute only once.
                BitmapLoaderTask loaderTask = new BitmapLoaderTask();
                loaderTask.execute(data);
                int height = heightSurfaceView;
                int width = widthSurfaceView;

            } else
                Log.d("_offpeak", "myPictureCallback_JPG: null");
        }
    };

    /**
     * Decodes, rotates, crops and saves a capture off the UI thread. It then publishes the cropped
     * bitmap on the UI thread. uriStr gets the saved file's path, or stays null if saving fails.
     */
    private class BitmapLoaderTask extends AsyncTask<byte[], Void, Bitmap>
    {
        byte[] data;
        String uriStr;

        public BitmapLoaderTask()
        {

        }

        @Override
        protected Bitmap doInBackground(byte[]... params)
        {
            data = params[0];
            int height = heightSurfaceView;
            int width = widthSurfaceView;
            // Reads the static surface size on the worker thread, at decode time.
            Bitmap bitmap = ViewHelper.createImageBitmap(width, height, data);
            // Uses cameraType and orientationScreen as they are when the task runs, not as they
            // were at the shutter.
            Bitmap bitmapNew = ViewHelper.rotateImageBitmap(bitmap, cameraType, orientationScreen);
            bitmap.recycle();
            width = ViewHelper.sizeThumbImg;
            height = ViewHelper.sizeThumbImg;
            // Crops a sizeThumbImg square from the rotated image's top-left corner. The rotated
            // image must be at least that size on each side, or createBitmap throws.
            bitmap = Bitmap.createBitmap(bitmapNew, 0, 0, width, height);
            int widthThumb = bitmapNew.getWidth();
            bitmapNew.recycle();

            Log.d("CameraPreview", "w: " + bitmap.getWidth()
                    + " h: " + bitmap.getHeight());
            try
            {
                // Each file is named temp plus the current epoch milliseconds, with a .jpg ending.
                String path = "temp"
                        + String.valueOf((new Date()).getTime()) + ".jpg";
                // The cast requires the view's context to be a MainActivity. getDir creates the
                // private directory if needed.
                ContextWrapper cw = new ContextWrapper((MainActivity) getContext());
                File directory = cw.getDir("imageDir",
                        Context.MODE_PRIVATE);
                // Create imageDir
                path = directory.getPath() + "/"
                        + path;
                File mypath = new File(path);
                // Output stream to file
                FileOutputStream outtemp = new FileOutputStream(mypath);
                // Saved at JPEG quality 100. Any failure here is swallowed, and the bitmap is
                // still returned.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outtemp);
                outtemp.close();
                uriStr = path;
            } catch (Exception e)
            {

            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result)
        {
            // Runs on the UI thread: imgCamera is set first so that receiveImg can read it.
            if (result != null)
            {
                imgCamera = result;
                if (receiveImg != null)
                    receiveImg.run();

            }
        }
    }

    private void createOrientationEventListener()
    {
        // getContext here is the view's context, so it must be a MainActivity. Each call replaces
        // the static listener.
        orientationEventListener = new OrientationEventListener(context,
                SensorManager.SENSOR_DELAY_NORMAL)
        {

            @Override
            public void onOrientationChanged(int posOrientation)
            {
                // Map the device orientation to the rotation used for captured images
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(openCameraId, info);
                // The display rotation is one of Surface's constants 0 to 3.
                int currentOrientation = ((MainActivity) getContext()).getWindowManager().getDefaultDisplay().getRotation();
                int orientation = 90;

                // With rotation 0, sensor angles map as follows: 315..44 gives 90, 45..134 gives
                // 180, 135..224 gives 270 and 225..314 gives 0. An unknown reading of -1 falls in
                // the first range and gives 90.
                if (currentOrientation == 0)
                {
                    if (posOrientation >= 315 || posOrientation < 45)
                    {
                        if (currentOrientation == 3)
                            orientation = posOrientation;
                    } else if (posOrientation < 315 && posOrientation >= 225)
                    {
                        orientation = currentOrientation == 2 ? posOrientation : 0;
                    } else if (posOrientation >= 225 || posOrientation < 135)
                    {
                        if (posOrientation < 135 && posOrientation > 45 && currentOrientation != 1)
                            orientation = 180;
                        else
                            orientation = posOrientation;
                    } else
                    {
                        orientation = posOrientation == 4 ? posOrientation : 270;
                    }
                } else if (posOrientation >= 315 || posOrientation < 45)
                {
                    orientation = currentOrientation == 1 ? posOrientation : 0;
                } else if (posOrientation >= 315 || posOrientation < 225)
                {
                    if (posOrientation < 225 && posOrientation >= 135)
                    {
                        orientation = currentOrientation == 2 ? posOrientation : 180;
                    } else if (posOrientation >= 135 || posOrientation <= 45 || currentOrientation == 4)
                    {
                        orientation = posOrientation;
                    }
                } else
                {
                    orientation = currentOrientation == 3 ? posOrientation : 270;
                }

                // The result lands in the static orientationScreen, which the next capture task
                // reads.
                if (orientation != orientationScreen)
                    orientationScreen = orientation;
            }
        };
    }
}
