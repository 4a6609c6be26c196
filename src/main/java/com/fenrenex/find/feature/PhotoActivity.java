/*
 * Runs a portrait camera screen on the legacy android.hardware.Camera API. The camera is opened
 * when the preview surface is created and on each resume, and released on pause; changeScene picks
 * the camera whose facing matches camera_position. Clicks arrive at OnClick, which takes a
 * picture, switches facing, opens the last photo in a viewer, cycles the flash mode or closes the
 * screen. A selfie-detected broadcast starts a three-second countdown and then takes a picture;
 * isTakingPhoto is the shared guard that both capture paths set and the picture callback clears.
 * The picture callback rotates the JPEG, saves it through saveBitmap and shows a thumbnail on
 * iv_take, whose tag later drives the viewer.
 */
package com.fenrenex.find.feature;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.fenrenex.R;
import com.fenrenex.app.MyApplication;
import com.fenrenex.base.BaseActivity;
import com.fenrenex.utils.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 拍照
 */
public class PhotoActivity extends BaseActivity {

    private final String TAG = PhotoActivity.class.getSimpleName();

    /**
     * Gates the debug logging in the picture callback and saveBitmap.
     */
    private static final Boolean DEBUG = true;
    /**
     * These two values describe a facing, not a camera index; changeScene maps them to an index by
     * matching CameraInfo.facing.
     */
    private final int CAMERA_FRONT = 1; //前置摄像头
    private final int CAMERA_BACK = 0; //后置摄像头
    // 摄像头添加变量
    Camera mCamera;
    SurfaceView surfaceView;

    /**
     * The picture callback also reads this to choose the rotation direction for the saved image.
     */
    private int camera_position = CAMERA_BACK;
    /**
     * Set when a capture starts; cleared in the picture callback's finally block, or when the
     * delayed selfie shot finds no camera. takePhoto does nothing while it is true.
     */
    private boolean isTakingPhoto = false;

    // 拍照
    ImageView iv_take;
    /**
     * Shows the countdown digits driven by the selfie receiver.
     */
    TextView tvDelay;
    // 闪光灯
    TextView tv_light;
    /**
     * Values passed to showCameraConfig to pick the flash button's look.
     */
    private static final int CAMERA_LIGHT_CLOSE_MODEL = 0, CAMERA_LIGHT_OPEN_MODEL = 1,
            CAMERA_LIGHT_AOTU_MODEL = 2; // 灯光关闭、打开、自动
    private int lastFlashMode = CAMERA_LIGHT_CLOSE_MODEL; // 前一次闪关灯状态
    /**
     * Time of the last accepted selfie broadcast; the receiver uses it to accept at most one shot
     * per 6000 ms.
     */
    private long lastTime = 0;

    /**
     * Set by saveBitmap below Q; onResume clears the thumbnail when this file no longer exists.
     */
    private String lastPhotoPath = "";
    /**
     * MediaStore uri of the last image saved on Q and later; used as the thumbnail source and as
     * iv_take's tag.
     */
    private Uri lastUri;

    /**
     * Registered in init and unregistered in onDestroy; each accepted broadcast starts a visible
     * countdown and schedules one picture.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(TAG, "action = " + action);
            // Math.abs also accepts a broadcast if the clock moved backwards. Example: a shot
            // accepted at t=10000 blocks one at t=15000 (difference 5000), while one at t=16500
            // passes.
            if (action.equals("com.fenrenex.ACTION_SELFIE_DETECTED") && Math.abs(System.currentTimeMillis() - lastTime) > 6000) {
                isTakingPhoto = true;
                lastTime = System.currentTimeMillis();
                //startCountDown
                ValueAnimator freezeAnimator = ValueAnimator.ofInt(3, 2, 1, 0);
                freezeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        if (tvDelay != null) {
                            int number = (int) animation.getAnimatedValue();
                            // Reaching 0 blanks and hides the label, so no stale digit stays on
                            // screen.
                            if (number > 0) {
                                tvDelay.setVisibility(View.VISIBLE);
                                tvDelay.setText(String.valueOf(number));
                            } else {
                                tvDelay.setText("");
                                tvDelay.setVisibility(View.GONE);
                            }
                        }
                    }
                });
                freezeAnimator.setRepeatCount(0);
                freezeAnimator.setDuration(4000);
                freezeAnimator.start();

                // Handler() binds to the looper of the calling thread, which is the main thread
                // for a receiver registered this way. The camera is checked again at fire time
                // because onPause may have released it during the 3000 ms delay; the shot is then
                // dropped and the shutter freed.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mCamera != null)
                            mCamera.takePicture(callback, null, mPicture);
                        else
                            isTakingPhoto = false;
                    }
                }, 3000);
            }

        }
    };

    @Override
    protected int getResourceId() {
        return R.layout.activity_photo;
    }

    @Override
    protected void init() {

        // Only these four views are looked up here; the click targets reach OnClick by view id.
        surfaceView = findViewById(R.id.sv_surface);
        tv_light = findViewById(R.id.tv_light);
        tvDelay = findViewById(R.id.tvDelay);
        iv_take = findViewById(R.id.iv_take);

        // Opening waits for the surface so the preview has somewhere to draw.
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(@NonNull SurfaceHolder surfaceHolder) {
                // Resets the choice to the back camera and passes CAMERA_BACK (0) straight to
                // openCamera as the camera index.
                camera_position = CAMERA_BACK;
                openCamera(surfaceHolder, camera_position);
            }

            @Override
            public void surfaceChanged(@NonNull SurfaceHolder surfaceHolder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(@NonNull SurfaceHolder surfaceHolder) {

            }
        });

        // Returning here skips both the receiver registration and the storage permission request.
        if (!checkCameraHardware(this)) {
            Toast.makeText(this, getString(R.string.camera_not_available), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        IntentFilter intentFilter = new IntentFilter("com.fenrenex.ACTION_SELFIE_DETECTED");
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out of this receiver.
        ContextCompat.registerReceiver(this, receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // The request is not awaited; saveBitmap's branch below Q writes under public DCIM, which
        // needs this permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);

    }


    /**
     * The receiver is unregistered when init() registered it, which it does only on a device with
     * a camera. The selfie=false broadcast mirrors the selfie=true one sent from onResume.
     */
    @Override
    public void onDestroy() {
        if (checkCameraHardware(this))
            unregisterReceiver(receiver);
        Intent intent = new Intent("com.fenrenex.ACTION_SET_SELFIE");
        intent.putExtra("selfie", false);
        sendBroadcast(intent);
        // releaseCamera accepts a camera that onPause already released.
        releaseCamera();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Frees the device camera while the screen is not in front; onResume opens it again.
        releaseCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reopens the camera for the current camera_position, so a front-camera choice survives a
        // pause.
        changeScene(surfaceView.getHolder());

        // Clearing the tag as well means a later tap on iv_take opens nothing.
        if (!new File(lastPhotoPath).exists()) {
            iv_take.setImageBitmap(null);
            iv_take.setTag(null);
        }
        // Tells listeners that the selfie screen is active; onDestroy sends the matching false.
        Intent intent = new Intent("com.fenrenex.ACTION_SET_SELFIE");
        intent.putExtra("selfie", true);
        sendBroadcast(intent);

    }

    /**
     * Preview sizes are landscape while the surface is portrait, so each size's height is compared
     * with the surface width. A size matching the surface width with enough room in height wins at
     * once. Otherwise it keeps the size whose height/width ratio is closest to width/height.
     * Example: on a 1080x1920 surface, 1920x1080 returns immediately, and 1280x720 gives 720/1280
     * = 0.5625, an exact ratio match.
     */
    private Camera.Size getSupportSize(Camera mCamera) {
        List<Camera.Size> sizes = mCamera.getParameters().getSupportedPreviewSizes();
        int width = surfaceView.getWidth();
        int height = surfaceView.getHeight();
        Log.d(TAG, "surfaceview width: " + width + " height: " + height);
        float ratio = (float) width / height;
        // Starting difference; any real ratio beats it, so bestPos stays -1 only if no size was
        // examined.
        float bestRatio = 1000.0f;
        int bestPos = -1;
        for (int i = 0; i < sizes.size(); i++) {
            Log.d(TAG, "width: " + sizes.get(i).width + " height: " + sizes.get(i).height);
            if (width == sizes.get(i).height && height >= sizes.get(i).width) {
                return sizes.get(i);
            }
            final float s = Math.abs((float) sizes.get(i).height / sizes.get(i).width - ratio);
            // An exact ratio ends the search, and the tie pass below is then skipped.
            if (s == 0) {
                bestPos = i;
                bestRatio = s;
                break;
            }

            if (s < bestRatio) {
                Log.d(TAG, "best size: width " + (float) sizes.get(i).height + " height: " + (float) sizes.get(i).width);
                bestPos = i;
                bestRatio = s;
            }
        }
        if (bestPos != -1) {
            if (bestRatio != 0) {
                // Among sizes tied at the best difference, takes the first in list order whose
                // height fits the surface width or whose width fits the surface height.
                for (int i = 0; i < sizes.size(); i++) {
                    final float s = Math.abs((float) sizes.get(i).height / sizes.get(i).width - ratio);
                    if (s == bestRatio) {
                        if (sizes.get(i).height <= width || sizes.get(i).width <= height) {
                            return sizes.get(i);
                        }
                    }
                }
            }
            return sizes.get(bestPos);
        }


        // Reached only when bestPos is still -1.
        return sizes.get(0);
    }

    private void doAutoFocus() {
        String focusMode = "auto";//为自动对焦
        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setFocusMode(focusMode);
        mCamera.setParameters(parameters);
        mCamera.autoFocus(new Camera.AutoFocusCallback() {
            //自动对焦完成回调触发
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                if (success) {
                    camera.cancelAutoFocus();
                    if (!Build.MODEL.equals("KORIDY H30")) {
                        Camera.Parameters parameters = camera.getParameters();
                        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                        camera.setParameters(parameters);
                    } else {
                        Camera.Parameters parameters = camera.getParameters();
                        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                        camera.setParameters(parameters);
                    }
                }
            }
        });
    }

    /**
     * Every bound view lands here, and the view id picks the action.
     */
    public void OnClick(View view) {

        switch (view.getId()) {
            case R.id.iv_photo:   //拍照
                takePhoto();
                break;
            case R.id.iv_scene:  //切换前后置摄像头
                // Flips the facing and reopens the camera through changeScene.
                camera_position = camera_position == CAMERA_BACK ? CAMERA_FRONT : CAMERA_BACK;
                changeScene(surfaceView.getHolder());
                break;
            case R.id.iv_take:
                // The tag holds a Uri on Q and later and a String path below Q, matching what the
                // picture callback stores; the casts depend on that pairing.
                if (iv_take.getTag() != null) { //用户浏览照片，查看照片
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // From Q the MediaStore uri is passed with a read grant; from N to P a
                    // FileProvider content uri is built, because handing a file uri to another app
                    // throws FileUriExposedException on N and later; below N the file uri is used
                    // directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        //query and pass uri of media to VIEW app

                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setDataAndType((Uri) iv_take.getTag(), "image/*");

                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        File imageFile = new File((String) iv_take.getTag());
                        // 通过FileProvider创建一个content类型的Uri
                        Uri photoURI = FileProvider.getUriForFile(this,
                                "com.fenrenex.fileProvider", imageFile);
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setDataAndType(photoURI, "image/*");

                    } else {
                        intent.setDataAndType(Uri.fromFile(new File((String) iv_take.getTag())), "image/*");
                    }

                    startActivity(intent);
                }
                break;
            case R.id.tv_light: //摄像头灯光开启
                changeLight();
                break;
            case R.id.tv_cancel://取消拍照
                finish();
                break;

        }

    }

    /**
     * A NullPointerException from a null camera is swallowed and frees the shutter again;
     * otherwise the picture callback resets isTakingPhoto.
     */
    private void takePhoto() {
        if (!isTakingPhoto) {
            try {
                // The flag is raised before the call so a second click during capture is ignored.
                isTakingPhoto = true;
                mCamera.takePicture(callback, null, mPicture);
            } catch (NullPointerException e) {
                isTakingPhoto = false;
            }
        }
    }

    private void changeLight() {
        try {
            turnLight(mCamera);
        } catch (NullPointerException e) {
        }
    }

    /**
     * Opens each camera whose facing matches, and openCamera releases the previous one each time.
     * With two back cameras, both are opened in turn and the higher index stays open. If none
     * matches, mCamera is left as it was.
     */
    private void changeScene(SurfaceHolder holder) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (camera_position == CAMERA_BACK && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                openCamera(holder, i);
            } else if (camera_position == CAMERA_FRONT && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                openCamera(holder, i);
            }
        }
    }

    /**
     * Releases any held camera first because mCamera holds only one.
     */
    private void openCamera(SurfaceHolder holder, int position) {
        releaseCamera();
        try {
            mCamera = Camera.open(position);
            if (mCamera == null) {
                Log.e(TAG, "init camera error");
                return;
            } else {
                // Rotates the landscape sensor image by 90 degrees for portrait display.
                mCamera.setDisplayOrientation(90);
                Camera.Parameters parameters = mCamera.getParameters();
                Camera.Size size = getSupportSize(mCamera);//获得手机的分辨率
                parameters.setPreviewSize(size.width, size.height);
                parameters.setPictureSize(size.width, size.height);

                //set correct ratio of camera view
                ConstraintLayout.LayoutParams layoutParams =
                        (ConstraintLayout.LayoutParams) surfaceView.getLayoutParams();
                // Width and height are swapped because the chosen size is landscape while the
                // display is rotated.
                layoutParams.height = size.width;
                layoutParams.width = size.height;
                surfaceView.setLayoutParams(layoutParams);

                holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                // Keeps the display awake while the preview runs.
                holder.setKeepScreenOn(true);
                mCamera.setPreviewDisplay(surfaceView.getHolder());
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                mCamera.setParameters(parameters);
                mCamera.startPreview();

            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failure inside Camera.open leaves no camera, so there is nothing to retry.
            if (mCamera == null) {
                Log.e(TAG, "camera error");
                return;
            }
            try {
                //VERISION 1
                Camera.Parameters parameters = mCamera.getParameters();
                Camera.Size size = getSupportSize(mCamera);//获得手机的分辨率
                parameters.setPreviewSize(size.width, size.height);
                parameters.setPictureSize(surfaceView.getWidth(), surfaceView.getHeight());
                //set correct ratio of camera view
                ConstraintLayout.LayoutParams layoutParams =
                        (ConstraintLayout.LayoutParams) surfaceView.getLayoutParams();
                layoutParams.height = size.width;
                layoutParams.width = size.height;
                surfaceView.setLayoutParams(layoutParams);
                mCamera.setParameters(parameters);
                mCamera.startPreview();
            } catch (Exception e2) {
                try {
                    //VERSION 2
                    Camera.Parameters parameters = mCamera.getParameters();
                    Camera.Size size = getSupportSize(mCamera);//获得手机的分辨率
                    parameters.setPreviewSize(size.width, size.height);

                    //set correct ratio of camera view
                    ConstraintLayout.LayoutParams layoutParams =
                            (ConstraintLayout.LayoutParams) surfaceView.getLayoutParams();
                    surfaceView.setLayoutParams(layoutParams);
                    mCamera.setParameters(parameters);
                    mCamera.startPreview();
                } catch (Exception e3) { //if error then make simple default
                    e3.printStackTrace();
                    Camera.Parameters parameters = mCamera.getParameters();
                    List<Camera.Size> sizes = mCamera.getParameters().getSupportedPreviewSizes();
                    parameters.setPreviewSize(sizes.get(0).width, sizes.get(0).height);
                    RelativeLayout.LayoutParams layoutParams =
                            (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
                    layoutParams.height = sizes.get(0).width;
                    layoutParams.width = sizes.get(0).height;
                    surfaceView.setLayoutParams(layoutParams);
                    mCamera.setParameters(parameters);
                    mCamera.startPreview();
                }

            }
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.release();
        }
        // Nulling the field is what the delayed selfie shot and the picture callback check to see
        // that the camera was released.
        mCamera = null;
    }


    /**
     * 闪关灯开启以及关闭
     */
    public void turnLight(Camera mCamera) {
        if (mCamera == null || mCamera.getParameters() == null
                || mCamera.getParameters().getSupportedFlashModes() == null) {
            return;
        }

        // FLASH_MODE_OFF  关闭
        // FLASH_MODE_ON   开启
        // FLASH_MODE_AUTO 自动
        // FLASH_MODE_TORCH  手电筒一直亮
        Camera.Parameters parameters = mCamera.getParameters();
        String flashMode = mCamera.getParameters().getFlashMode();
        List<String> supportedModes = mCamera.getParameters().getSupportedFlashModes();
        if (Camera.Parameters.FLASH_MODE_OFF.equals(flashMode) && supportedModes.contains(Camera.Parameters.FLASH_MODE_ON)) { // 关闭状态
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
            mCamera.setParameters(parameters);
            showCameraConfig(CAMERA_LIGHT_OPEN_MODEL);
        } else if (Camera.Parameters.FLASH_MODE_ON.equals(flashMode)) {// 开启状态
            if (supportedModes.contains(Camera.Parameters.FLASH_MODE_AUTO)) { // 支持自动状态
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                mCamera.setParameters(parameters);
                showCameraConfig(CAMERA_LIGHT_AOTU_MODEL);
            } else if (supportedModes.contains(Camera.Parameters.FLASH_MODE_OFF)) { // 支持全关状态
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                showCameraConfig(CAMERA_LIGHT_CLOSE_MODEL);
                mCamera.setParameters(parameters);
            }
        } else if (Camera.Parameters.FLASH_MODE_AUTO.equals(flashMode) && supportedModes.contains(Camera.Parameters.FLASH_MODE_OFF)) { // 自动状态
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(parameters);
            showCameraConfig(CAMERA_LIGHT_OPEN_MODEL);
            showCameraConfig(CAMERA_LIGHT_CLOSE_MODEL);
        }
    }

    /// 展示闪光灯当前状态
    /// <param name="index">下一个状态</param>
    public void showCameraConfig(int index) {
        switch (index) {
            case CAMERA_LIGHT_CLOSE_MODEL: {
                tv_light.setText("");
                tv_light.setBackgroundResource(R.mipmap.light_off);
                lastFlashMode = CAMERA_LIGHT_CLOSE_MODEL;
                break;
            }
            case CAMERA_LIGHT_OPEN_MODEL: {
                tv_light.setText("");
                tv_light.setBackgroundResource(R.mipmap.light_open);
                lastFlashMode = CAMERA_LIGHT_OPEN_MODEL;
                break;
            }
            case CAMERA_LIGHT_AOTU_MODEL: {
                tv_light.setText(getString(R.string.auto));
                tv_light.setBackgroundResource(0);
                lastFlashMode = CAMERA_LIGHT_AOTU_MODEL;
                break;
            }
            default:
                break;
        }
    }

    private boolean checkCameraHardware(Context context) {
        // FEATURE_CAMERA refers to a back-facing camera, so a device with only a front camera
        // reports false.
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            // this device has a camera
            return true;
        } else {
            // no camera on this device
            return false;
        }
    }

    Camera.ShutterCallback callback = new Camera.ShutterCallback() {
        public void onShutter() {
            //Refrash the shutter for the sound of camera

        }
    };


    /**
     * Decodes the JPEG, rotates it 90 degrees for the back camera or -90 for the front, saves it
     * and shows a thumbnail of at most 200x200.
     */
    Camera.PictureCallback mPicture = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {

            try {
                // decodeByteArray returns null for undecodable data; the NullPointerException that
                // follows is caught and logged below.
                Bitmap realImage = BitmapFactory.decodeByteArray(data, 0, data.length);

                Matrix matrix = new Matrix();
                if (camera_position == CAMERA_FRONT)
                    matrix.preRotate(-90);
                else
                    matrix.preRotate(90);
                // A swallowed OutOfMemoryError skips the save, and the thumbnail then comes from
                // the previous lastUri or lastPhotoPath.
                try {
                    Bitmap bMapRotate = Bitmap.createBitmap(realImage, 0, 0, realImage.getWidth(), realImage.getHeight(), matrix, true);
                    saveBitmap(bMapRotate);
                } catch (OutOfMemoryError e) {
                    //oom protect!!!
                }
                // The tag type chosen here (Uri or String) must match the casts in OnClick.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    iv_take.setImageBitmap(ImageUtils.decodeBitmapWithOrientationMax(MyApplication.getContext(),
                            lastUri, 200, 200));
                    iv_take.setTag(lastUri);
                } else {
                    iv_take.setImageBitmap(ImageUtils.decodeBitmapWithOrientationMax(lastPhotoPath, 200, 200));
                    iv_take.setTag(lastPhotoPath);
                }


            } catch (Exception e) {
                if (DEBUG)
                    Log.d(TAG, "File not found: " + e.getMessage());
            } finally {
                // onPause may have released the camera while the picture was on its way.
                if (mCamera != null)
                    mCamera.startPreview();
                // Freed in finally, so a failed decode or save does not block later shots.
                isTakingPhoto = false;
            }

        }
    };

    /**
     * Writes a JPEG at quality 100 named from the current second, so two shots within the same
     * second get the same name. On Q and later the image goes into DCIM through MediaStore and
     * lastUri is set. Below Q it goes to DCIM/FenreNex and lastPhotoPath is set. Returns false on
     * any exception.
     */
    private boolean saveBitmap(Bitmap bMapRotate) {

        OutputStream outputStream;
        Uri uri = null;
        // Locale.CHINA fixes the digits used; the name is year, month and day, an underscore, then
        // hour, minute and second.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());


        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, timeStamp + ".jpg");
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
                // The new row is placed under DCIM through RELATIVE_PATH, and its uri becomes
                // lastUri before anything is written.
                uri = MyApplication.getContext().getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                outputStream = MyApplication.getContext().getContentResolver().openOutputStream(uri);
                lastUri = uri;
            } else {

                File myDir = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DCIM), "FenreNex");
                // A failed mkdirs is only logged; FileOutputStream then throws, and the catch
                // below returns false.
                if (!myDir.exists()) {
                    if (!myDir.mkdirs()) {
                        if (DEBUG) {
                            Log.d("MyCameraApp", "failed to create directory");
                        }
                    }
                }

                File pictureFile = new File(myDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
                //set last photo path
                outputStream = new FileOutputStream(pictureFile);
                lastPhotoPath = pictureFile.getAbsolutePath();
                uri = Uri.fromFile(pictureFile);
            }

            // The stream is closed only on success; an exception during compress leaves it open
            // and falls through to false.
            if (outputStream != null) {
                bMapRotate.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);

                outputStream.flush();
                outputStream.close();
                // Asks the media scanner to index the new image so gallery apps see it.
                if(uri != null)
                    MyApplication.getContext().sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
                return true;
            }
        } catch (Exception e) { //capture errors
            e.printStackTrace();
        }
        return false;
    }

    private void scanFile(String path) {

        MediaScannerConnection.scanFile(PhotoActivity.this,
                new String[]{path}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        if (DEBUG)
                            Log.i("TAG", "Finished scanning " + path);
                    }
                });
    }

    private static File getOutputMediaFile() {
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before trying to access it.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), "FenreNex");
        // This location works best if you want the created images to be shared
        // between applications and persist after your app has been uninstalled.

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                if (DEBUG) {
                    Log.d("MyCameraApp", "failed to create directory");
                }
                return null;
            }
        }
        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        return new File(mediaStorageDir.getPath() + File.separator +
                "IMG_" + timeStamp + ".jpg");
    }

}
