/*
 * Drives the system camera, gallery picker and crop activities for a host Activity and reports a
 * file path back through CameraResult. The get methods launch intents under distinct request
 * codes. The results must then be passed to onResult, which dispatches on those codes, calls
 * onSuccess or onFail and asks MediaScanner to index the file. The crop flows take two round
 * trips: the first result starts a crop, and the crop's result is reported. mUri carries the
 * location between these steps, so one instance must handle the whole sequence. destory releases
 * the scanner.
 */
package com.fenrenex.find.feature.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;

public class SystemCameraCore {
    /**
     * Output size in pixels for both crop flows, passed to the crop as outputX and outputY.
     */
    public static final int REQUEST_HEIGHT = 400;
    public static final int REQUEST_WIDTH = 400;

    /**
     * Codes 1001 and 1002 report a path directly. Codes 1003 and 1004 chain into a crop started
     * with 1005, whose result reports the cropped file.
     */
    public static final int REQUEST_TAKE_PHOTO_CODE = 1001;
    public static final int REQUEST_TAKE_PICTRUE_CODE = 1002;
    public static final int REQUEST_TAKE_PHOTO_CROP_CODE = 1003;
    public static final int REQUEST_TAKE_PICTRUE_CROP_CODE = 1004;
    public static final int REQUEST_TAKE_CROP_CODE = 1005;

    /**
     * Set when a capture or pick starts, replaced by the picked content URI on gallery results,
     * and read again when the crop result arrives.
     */
    private Uri mUri;
    private SystemCameraProxy.CameraResult cameraResult;
    private Activity activity;
    private MediaScanner mScanner;


    /**
     * The camera writes the full image to mUri through EXTRA_OUTPUT, so onResult takes the path
     * from mUri rather than from the result intent.
     */
    protected Intent startTakePhoto(Uri mUri) {
        this.mUri = mUri;
        Intent intent = new Intent();
        intent.setAction("android.media.action.IMAGE_CAPTURE");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
        return intent;
    }

    /**
     * 开启相册
     *
     * @param mUri
     */
    protected Intent startTakePicture(Uri mUri) {
        // The given URI is only stored; the picker ignores it, and onResult replaces mUri with the
        // URI the picker returns.
        this.mUri = mUri;
        Intent intent = new Intent();
        intent.setAction("android.intent.action.PICK");
        intent.setType("image/*");
        return intent;
    }

    /**
     * Builds a crop request for a square 1:1 region scaled to outputx by outputy. The output is
     * written back to the same uri instead of being returned as data, so input and output share
     * one location.
     */
    protected Intent takeCropPicture(Uri uri, int outputx, int outputy) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputx);
        intent.putExtra("outputY", outputy);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        return intent;
    }

    public SystemCameraCore(SystemCameraProxy.CameraResult cameraResult, Activity activity) {
        this.cameraResult = cameraResult;
        this.activity = activity;
        // The scanner is bound to the activity and is released through destory.
        mScanner = new MediaScanner(activity);
    }

    public void getPhoto2Camera(Uri mUri) {
        activity.startActivityForResult(startTakePhoto(mUri), REQUEST_TAKE_PHOTO_CODE);
    }

    public void getPhoto2CameraCrop(Uri mUri) {
        activity.startActivityForResult(startTakePhoto(mUri), REQUEST_TAKE_PHOTO_CROP_CODE);
    }

    public void getPhoto2Album(Uri mUri) {
        activity.startActivityForResult(startTakePicture(mUri), REQUEST_TAKE_PICTRUE_CODE);
    }

    public void getPhoto2AlbumCrop(Uri mUri) {
        activity.startActivityForResult(startTakePicture(mUri), REQUEST_TAKE_PICTRUE_CROP_CODE);
    }


    public void onResult(int requestCode, int resultCode, Intent data) {

        // Canceled or failed results are dropped without calling onFail.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 拍照
                case REQUEST_TAKE_PHOTO_CODE:
                    // mUri.getPath() is a file path here because the camera flow is given a file
                    // URI.
                    cameraResult.onSuccess(mUri.getPath());
                    mScanner.scanFile(mUri.getPath(), "image/jpeg");
                    break;
                case REQUEST_TAKE_PICTRUE_CODE:
                    // For a gallery pick the content URI comes from the result data. The file path
                    // is resolved through the DATA column, with the raw URI path used when the
                    // query returns no cursor; no row or no DATA column leaves no path.
                    mUri = data.getData();
                    String[] proj = {MediaStore.Images.Media.DATA};
                    String path = null;
                    Cursor cursor = activity.getContentResolver().query(mUri, proj,
                            null, null, null);
                    if (cursor != null) {
                        boolean hasRow = cursor.moveToFirst();
                        int column_index = cursor
                                .getColumnIndex(proj[0]);
                        if (hasRow && column_index != -1)
                            path = cursor.getString(column_index);
                        cursor.close();
                    } else {
                        path = mUri.getPath();
                    }
                    if (!TextUtils.isEmpty(path)) {
                        cameraResult.onSuccess(path);
                        mScanner.scanFile(path, "image/jpeg");
                    } else {
                        cameraResult.onFail("文件没找到");
                    }
                    break;
                // 裁切
                case REQUEST_TAKE_PHOTO_CROP_CODE:
                    // The captured file is wrapped again as a file URI, and the crop then
                    // overwrites that same photo.
                    activity.startActivityForResult(takeCropPicture(Uri.fromFile(new File(mUri.getPath())),REQUEST_WIDTH, REQUEST_HEIGHT), REQUEST_TAKE_CROP_CODE);
                    break;
                case REQUEST_TAKE_PICTRUE_CROP_CODE:
                    // The picked content URI becomes mUri so the crop result step can resolve it.
                    mUri = data.getData();
                    activity.startActivityForResult(takeCropPicture(mUri,REQUEST_WIDTH, REQUEST_HEIGHT), REQUEST_TAKE_CROP_CODE);
                    break;
                case REQUEST_TAKE_CROP_CODE:
                    // The crop wrote its output to mUri, so the path is resolved from that URI.
                    cameraResult.onSuccess(getPic2Uri(mUri, activity));
                    mScanner.scanFile(mUri.getPath(), "image/jpeg");
                    break;

            }
        }

    }

    /**
     * Resolves a URI to a file path through the DATA column. The context must be an Activity. A
     * failed cast, null cursor, missing column or empty cursor each throws, and the method falls
     * back to the URI's raw path.
     */
    public static String getPic2Uri(Uri selectedImage, Context context) {
        String picPath = null;
        try {
            Activity activity = (Activity) context;
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = activity.managedQuery(selectedImage, filePathColumn,
                    null, null, null);
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            picPath = cursor.getString(columnIndex);
        } catch (Exception e) {
            picPath = selectedImage.getPath();
        }
        return picPath;
    }


    /**
     * Nulls the scanner, so a second call does nothing. onResult uses the scanner, so results must
     * not arrive after this.
     */
    public void destory() {
        if (mScanner != null) {
            mScanner.destroy();
            mScanner = null;
        }

    }
}
