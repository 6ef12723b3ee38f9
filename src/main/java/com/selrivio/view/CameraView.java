/*
 * Shows a live camera preview on a surface inside a ShowCanmera activity and turns a shutter press
 * into a saved JPEG that is handed to SearchResult. initView wires up the shutter button and the
 * torch and camera-switch checkboxes found in the activity, counts the cameras, and registers
 * MySurfaceCallback. That callback opens the camera when the surface is created, sets size, focus
 * and orientation on the first size change, and releases the camera when the surface is destroyed.
 * onClick focuses first when AUTO focus is supported, falling back to TryMicroFocus, and then
 * takes a picture. MyPictureCallback rotates, downsamples and saves that picture, starts
 * SearchResult and finishes the activity. The camera field is shared by all these paths and is
 * null whenever no camera is open.
 */
package com.selrivio.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.ixlaza.downloader.R;
import com.ixlaza.downloader.ac.BaseActivity;
import com.selrivio.activity.SearchResult;
import com.selrivio.activity.ShowCanmera;
import com.selrivio.util.YlImageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;

public class CameraView extends SurfaceView implements OnClickListener {

    /**
     * Camera ids by facing: index 0 holds the back camera and index 1 the front one. With one
     * camera it is a single zero entry, and with any count other than one or two it stays null,
     * which the switch listener treats as nothing to switch to.
     */
    private int camIds[] = null;

    private Button btnTakePhoto;
    private CheckBox chkLight;
    private CheckBox chkSwitcherCam;

    /**
     * Focus mode recorded by PickFocusMode. setAutoFoc and surfaceChanged only trigger autofocus
     * when it equals FOCUS_MODE_AUTO. It is null until PickFocusMode first runs.
     */
    private String currentFocusMode;

    /**
     * True when the current camera lists FOCUS_MODE_AUTO. It decides whether a shutter press
     * focuses first or shoots at once.
     */
    private boolean autoModeSupported;

    /**
     * Set to 1 after the first surfaceChanged setup and back to 0 in surfaceDestroyed.
     */
    private int onchanged = 0;

    private Camera camera;

    /**
     * Messages reach this handler by direct calls to handleMessage, not through the message queue,
     * so they run on the caller's thread. what 1 focuses and re-runs itself every 3000 ms, what 2
     * focuses once, and what 0 clears flag. While flag is true, focusing also needs an open
     * camera.
     */
    private Handler handler = new Handler() {
        private boolean flag = true;

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    if (!flag || camera != null) {
                        setAutoFoc();

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                handler.handleMessage(msg);
                            }
                        }, 3000);
                    }
                    break;
                case 2:
                    if (!flag || camera != null) {
                        setAutoFoc();
                    }
                    break;
                case 0:
                    flag = false;
                    break;
            }
        }
    };

    /**
     * Starts one autofocus pass with the no-op autoFoc callback, but only when the current mode is
     * FOCUS_MODE_AUTO. currentFocusMode is read after the null-camera check, so a null mode ends
     * in the catch, as does any exception from autoFocus.
     */
    public void setAutoFoc() {

        try {
            if (autoFoc == null) {
                autoFoc = new AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {

                    }
                };
            }

            if (camera == null) {

                return;
            }

            if (currentFocusMode.equals(Parameters.FOCUS_MODE_AUTO)) {

                camera.autoFocus(autoFoc);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ShowCanmera showCam;
    public int orientations;

    public AutoFocusCallback autoFoc = new AutoFocusCallback() {

        @Override
        public void onAutoFocus(boolean success, Camera camera) {

        }
    };

    private Context context;

    public CameraView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CameraView(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    /**
     * Every touch action is consumed, and only ACTION_DOWN asks for a focus pass.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                setAutoFoc();
                return true;
            default:

                return true;
        }
    }

    /**
     * The context must be the ShowCanmera activity that already holds the shutter button and both
     * checkboxes, because the casts and findViewById lookups rely on it. initCameraInfo must run
     * after chkSwitcherCam is found, because it may disable that box.
     */
    @SuppressLint("NewApi")
    public void initView(Context context) {

        showCam = (ShowCanmera) context;

        orientations = showCam.orientations;

        this.context = context;

        Activity activity = (Activity) context;

        btnTakePhoto = (Button) activity.findViewById(R.id.btn_take_photo);
        btnTakePhoto.setOnClickListener(this);

        chkLight = (CheckBox) showCam.findViewById(R.id.checkbox_light);
        chkLight.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                chkLight.setChecked(isChecked);
            }
        });

        chkSwitcherCam = (CheckBox) activity.findViewById(R.id.checkbox_camera);
        // Switching first releases the open camera, since Camera.open fails while the device is
        // held. It then opens camIds[1] when checked or camIds[0] otherwise, and repeats the
        // surfaceChanged preview setup apart from JPEG quality and format.
        chkSwitcherCam.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // With fewer than two known ids there is nothing to switch to, so toggling the box
                // leaves the camera as it is.
                if (camIds == null || camIds.length <= 1) {

                    return;
                }

                if (isChecked) {

                    stopCurrentCam();

                    // Camera.open(int) needs API 9; earlier releases can only open the default
                    // camera.
                    if (Build.VERSION.SDK_INT >= 9) {
                        camera = Camera.open(camIds[1]);
                    } else {
                        camera = Camera.open();
                    }

                    setCameraDisplayOrientation(camera, 90);

                    Parameters parameters = camera.getParameters();
                    setSize(parameters);
                    camera.setParameters(PickFocusMode(parameters));
                    try {
                        camera.setPreviewDisplay(getHolder());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                    camera.startPreview();
                } else {

                    stopCurrentCam();

                    if (Build.VERSION.SDK_INT >= 9) {
                        camera = Camera.open(camIds[0]);
                    } else {
                        camera = Camera.open();
                    }

                    setCameraDisplayOrientation(camera, 90);

                    Parameters parameters = camera.getParameters();
                    setSize(parameters);
                    camera.setParameters(PickFocusMode(parameters));
                    try {
                        camera.setPreviewDisplay(getHolder());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    camera.startPreview();
                }
            }
        });

        initCameraInfo();


        // The surface callback opens the camera, so no camera exists until the surface is created.
        // PUSH_BUFFERS is the surface type that camera previews need on old releases.
        SurfaceHolder holder = getHolder();
        holder.setKeepScreenOn(true);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        holder.addCallback(new MySurfaceCallback());
    }

    /**
     * Sets the preview to the widest 4:3 size the camera lists, or to the widest 16:9 size when no
     * 4:3 size exists, and then picks a picture size. For example, from 640x480, 1280x960 and
     * 1920x1080 it keeps 1280x960, because 1280*3 == 960*4 and 1280 > 640. If neither ratio
     * occurs, the preview size is left unchanged.
     */
    public void setSize(Parameters parameters) {

        List<Size> sizes_previw = parameters.getSupportedPreviewSizes();

        int previewMaxWidth_4_3 = 0;
        int previewMaxHeight_4_3 = 0;
        for (Size size : sizes_previw) {

            if (size.width * 3 == size.height * 4) {

                if (size.width > previewMaxWidth_4_3) {

                    previewMaxWidth_4_3 = size.width;
                    previewMaxHeight_4_3 = size.height;

                    parameters.setPreviewSize(size.width, size.height);
                }
            }
        }

        // A width still at 0 means no 4:3 size was found, and the same variables then track the
        // widest 16:9 size.
        if (previewMaxWidth_4_3 == 0) {
            for (Size size : sizes_previw) {

                if (size.width * 9 == size.height * 16) {

                    if (size.width > previewMaxWidth_4_3) {

                        previewMaxWidth_4_3 = size.width;
                        previewMaxHeight_4_3 = size.height;

                        parameters.setPreviewSize(size.width, size.height);
                    }
                }
            }
        }

        // Each size wider than 500 and shorter than 1000 becomes the picture size in list order,
        // so the last such size wins. The exception is a size with width*1280 == height*720, which
        // is kept and ends the loop; for 540x960, both products are 691200. If no size qualifies,
        // the picture size stays as it was.
        List<Size> sizes = parameters.getSupportedPictureSizes();
        for (Size size : sizes) {

            if (size.width > 500 && size.height < 1000) {

                parameters.setPictureSize(size.width, size.height);//设置照片尺寸

                if (size.width * 1280 == size.height * 720) {

                    parameters.setPictureSize(size.width, size.height);//设置照片尺寸
                    break;
                }
            }
        }
    }

    /**
     * Sends what 0 straight to handleMessage, which clears flag in the handler.
     */
    public void stopAuto() {
        Message msg = new Message();
        msg.what = 0;

        if (handler != null) {
            handler.handleMessage(msg);
        }
    }

    /**
     * Switches the flash to torch mode only when the camera lists torch and it is not already on.
     * A null camera, null parameters or a null flash-mode list leave it untouched. Because it is
     * static, it acts on whichever camera is passed, such as the one given to an autofocus
     * callback.
     */
    public static void turnLightOn(Camera mCamera) {
        if (mCamera == null) {
            return;
        }
        Parameters parameters = mCamera.getParameters();
        if (parameters == null) {
            return;
        }
        List<String> flashModes = parameters.getSupportedFlashModes();
        if (flashModes == null) {
            return;
        }
        String flashMode = parameters.getFlashMode();
        if (!Parameters.FLASH_MODE_TORCH.equals(flashMode) && flashModes.contains(Parameters.FLASH_MODE_TORCH)) {
            // Turn on the flash
            parameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
            mCamera.setParameters(parameters);
        }
    }

    /**
     * Same checks as turnLightOn, but applied to the camera field and setting FLASH_MODE_OFF.
     */
    public void turnLightOff() {
        if (camera == null) {
            return;
        }
        Parameters parameters = camera.getParameters();
        if (parameters == null) {
            return;
        }
        List<String> flashModes = parameters.getSupportedFlashModes();
        String flashMode = parameters.getFlashMode();
        if (flashModes == null) {
            return;
        }
        if (!Parameters.FLASH_MODE_OFF.equals(flashMode) && flashModes.contains(Parameters.FLASH_MODE_OFF)) {
            // Turn off the flash
            parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        }
    }

    /**
     * When AUTO is supported, the mode is forced to AUTO and the picture is taken only after a
     * successful focus; a failed focus goes to TryMicroFocus. Without AUTO the picture is taken at
     * once.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_take_photo:

                if (camera == null) {
                    break;
                }

                if (autoModeSupported) {

                    Parameters parameters = camera.getParameters();
                    parameters.setFocusMode(Parameters.FOCUS_MODE_AUTO);
                    camera.setParameters(parameters);
                    try {
                        // The torch is lit only when checkbox_light is ticked and the switch box
                        // is unticked, that is, for the back camera.
                        if (chkLight.isChecked() && !chkSwitcherCam.isChecked()) {

                            turnLightOn(camera);
                        }

                        camera.autoFocus(new AutoFocusCallback() {
                            @Override
                            public void onAutoFocus(boolean success, Camera camera) {
                                if (success) {

                                    if (camera != null) {
                                        try {

                                            if (chkLight.isChecked() && !chkSwitcherCam.isChecked()) {

                                                turnLightOn(camera);
                                            }

                                            camera.takePicture(null, null, new MyPictureCallback());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                } else {
                                    TryMicroFocus();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } else {

                    try {
                        if (chkLight.isChecked() && !chkSwitcherCam.isChecked()) {

                            turnLightOn(camera);
                        }

                        camera.takePicture(null, null, new MyPictureCallback());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                break;
        }
    }

    /**
     * Picks the first supported mode in the order continuous-picture, auto, continuous-video,
     * infinity, otherwise the first listed mode, and records it in currentFocusMode.
     * autoModeSupported is set separately from whether AUTO is listed, so a camera with both
     * continuous-picture and auto previews with continuous focus but still focuses on demand when
     * shooting. An empty list makes modes.get(0) throw.
     */
    private Parameters PickFocusMode(Parameters parameters) {
        List<String> modes = parameters.getSupportedFocusModes();
        for (String str : modes) {

        }

        if (modes.contains(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            currentFocusMode = Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
        } else if (modes.contains(Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Parameters.FOCUS_MODE_AUTO);
            currentFocusMode = Parameters.FOCUS_MODE_AUTO;
        } else if (modes.contains(Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parameters.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            currentFocusMode = Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
        } else if (modes.contains(Parameters.FOCUS_MODE_INFINITY)) {
            parameters.setFocusMode(Parameters.FOCUS_MODE_INFINITY);
            currentFocusMode = Parameters.FOCUS_MODE_INFINITY;
        } else {
            parameters.setFocusMode(modes.get(0));
            currentFocusMode = modes.get(0);
        }

        if (modes.contains(Parameters.FOCUS_MODE_AUTO)) {
            autoModeSupported = true;
        } else {
            autoModeSupported = false;
        }

        return parameters;
    }


    /**
     * Clears the preview callback and stops the preview before releasing, then nulls the field so
     * the next Camera.open can take the device.
     */
    private void stopCurrentCam() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private final class MySurfaceCallback implements Callback {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            // onchanged is reset when the surface is destroyed, so the setup below runs on the first
            // size change of each surface and later size changes are ignored.
            if (onchanged == 1) {

                return;
            }

            onchanged = 1;

            try {

                // Sizes the view to full screen width with a 4:3 height. For example, 1080 px wide
                // gives 1080*4/3 = 1440 px, which matches the 4:3 preview setSize prefers once it
                // is turned by 90 degrees.
                DisplayMetrics dm = getScreenWH();
                int width1 = dm.widthPixels;
                int height1 = width1 * 4 / 3;
                ViewGroup.LayoutParams layoutParams = CameraView.this.getLayoutParams();
                layoutParams.width = width1;
                layoutParams.height = height1;
                CameraView.this.setLayoutParams(layoutParams);

                // Opens the default camera only if surfaceCreated left no camera open.
                if (camera == null) {

                    camera = Camera.open();
                }


                Camera.Parameters parameters = camera.getParameters();

                setSize(parameters);

                parameters.setJpegQuality(100);
                parameters.setPictureFormat(ImageFormat.JPEG);
                camera.setParameters(PickFocusMode(parameters));

                setCameraDisplayOrientation(camera, 90);

                camera.setPreviewDisplay(getHolder());
                camera.startPreview();

                // AUTO mode is chosen only when continuous-picture is absent, so a single focus
                // pass is scheduled 1000 ms after the preview starts, through message what 2.
                if (currentFocusMode.equals(Parameters.FOCUS_MODE_AUTO)) {

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Message msg = new Message();
                            msg.what = 2;
                            handler.handleMessage(msg);
                        }
                    }, 1000);
                }
            } catch (Throwable e) {

                e.printStackTrace();
            }
        }


        /**
         * Opens the front camera when the switch box is ticked, two ids are known and the API
         * level is 9 or higher; otherwise it opens the default camera. Either way it attaches the
         * holder, while size, focus and preview start wait for surfaceChanged.
         */
        @Override
        public void surfaceCreated(SurfaceHolder holder) {


            try {
                if (chkSwitcherCam.isChecked() && camIds != null && camIds.length > 1
                        && Build.VERSION.SDK_INT >= 9) {
                    camera = Camera.open(camIds[1]);
                } else {
                    camera = Camera.open();
                }
                camera.setPreviewDisplay(holder);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Resets onchanged so the next surface gets its own setup, and releases the camera so a
         * later surfaceCreated can open it again.
         */
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            onchanged = 0;
            try {
                if (camera != null) {
                    camera.setPreviewCallback(null);
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                }
            } catch (Throwable e) {

                e.printStackTrace();
            }
        }
    }


    private final class MyPictureCallback implements PictureCallback {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            FileOutputStream outputStream = null;
            try {

                String filePath = BaseActivity.getCachePath(context) + System.currentTimeMillis() + ".jpg";
                File file = new File(filePath);

                outputStream = new FileOutputStream(file);

                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first decode reads only the dimensions, which are used to choose
                // inSampleSize.
                options.inJustDecodeBounds = true;

                BitmapFactory.decodeByteArray(data, 0, data.length, options);
                int imageWidth = options.outWidth;
                int imageHeight = options.outHeight;

                options.inJustDecodeBounds = false;

                // The sample size is the longer side divided by 640 with integer division. For
                // example, 2592x1944 gives 2592/640 = 4, so the bitmap decodes at 648x486. Sides
                // under 640 give 0, which BitmapFactory treats as 1.
                int sampleSize = imageWidth > imageHeight ? imageWidth / 640 : imageHeight / 640;
                options.inSampleSize = sampleSize;


                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);

                Matrix matrix = new Matrix();

                // Back-camera images are rotated by 90 degrees and front-camera images by 270.
                if (!chkSwitcherCam.isChecked()) {

                    matrix.setRotate(90);

                } else {

                    matrix.setRotate(270);
                }

                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                // The rotated bitmap is passed to YlImageUtil.cutImg with 640 and 640, and its
                // result is compressed as JPEG at quality 90.
                Bitmap newBitmap = YlImageUtil.cutImg(bitmap, 640, 640);

                newBitmap.compress(CompressFormat.JPEG, 90, outputStream);
                outputStream.flush();
                outputStream.close();

                YlImageUtil.releaseBitmap(newBitmap);

                // The torch is switched off before the activity is left.
                turnLightOff();

                Intent intent = new Intent(context, SearchResult.class);
                intent.putExtra("filePath", filePath);
                intent.putExtra("type", "camera");
                context.startActivity(intent);

                ((Activity) context).finish();
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    turnLightOff();
                    camera.startPreview();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }


    /**
     * Before API 9 a single camera is assumed. With one camera the switch box is disabled, and
     * with two cameras each id is stored by the direction it faces.
     */
    @SuppressLint("NewApi")
    private void initCameraInfo() {
        CameraInfo info = new CameraInfo();
        int number;
        if (Build.VERSION.SDK_INT >= 9)
            number = Camera.getNumberOfCameras();
        else
            number = 1;

        if (number == 1) {

            camIds = new int[1];

            chkSwitcherCam.setEnabled(false);

        } else if (number == 2) {

            camIds = new int[2];
            for (int i = 0; i < number; i++) {

                Camera.getCameraInfo(i, info);

                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {

                    camIds[0] = i;

                } else if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {

                    camIds[1] = i;
                }
            }
        }
    }


    /**
     * 获取手机屏幕宽、高属性
     */
    protected DisplayMetrics getScreenWH() {

        DisplayMetrics dm = new DisplayMetrics();

        dm = getResources().getDisplayMetrics();

        return dm;
    }

    /**
     * Runs after a failed AUTO focus. Without MACRO support it turns off the torch and restores
     * the preview focus mode; otherwise it retries focus in MACRO and shoots on success. If that
     * second attempt also fails, the front camera shoots anyway, while the back camera gives up
     * with the torch off and focus restored.
     */
    private void TryMicroFocus() {

        if (camera == null) {

            return;
        }

        Parameters parameters = camera.getParameters();

        List<String> supportFocusModes = parameters.getSupportedFocusModes();

        if (!supportFocusModes.contains(Parameters.FOCUS_MODE_MACRO)) {

            turnLightOff();

            restoreFocus();

            return;
        }

        parameters.setFocusMode(Parameters.FOCUS_MODE_MACRO);

        camera.setParameters(parameters);

        try {

            camera.autoFocus(new AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {

                    if (success) {

                        if (camera != null) {

                            try {
                                camera.takePicture(null, null, new MyPictureCallback());

                            } catch (Exception e) {

                                e.printStackTrace();
                            }
                        }
                    } else {

                        if (chkSwitcherCam.isChecked()) {
                            camera.takePicture(null, null, new MyPictureCallback());
                        } else {

                            turnLightOff();

                            restoreFocus();
                        }
                    }
                }
            });
        } catch (Exception e) {

            e.printStackTrace();
        }
    }


    /**
     * Reapplies PickFocusMode's choice, replacing the AUTO or MACRO mode set for a shot.
     */
    private void restoreFocus() {

        if (camera != null) {

            Parameters parameters = camera.getParameters();
            parameters = PickFocusMode(parameters);
            camera.setParameters(parameters);
        }
    }


    /**
     * Calls setDisplayOrientation through reflection, so any failure, including the method being
     * absent, is printed and ignored. Every caller passes 90.
     */
    private void setCameraDisplayOrientation(Camera camera, int angel) {

        if (camera == null) {
            return;
        }

        try {

            Class<?> clazz = camera.getClass();
            Method method = clazz.getMethod("setDisplayOrientation", int.class);
            if (method != null) {
                method.invoke(camera, angel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
