/*
 * Screen for building a custom dial image: it shows the preset layouts in a list, lets the user
 * pick one and replace its background with a gallery or camera photo, and sends the resulting
 * binary to the connected device. initView wires the list to selectIndex, which sets the chosen
 * item's background and preview. onBG leads through album or takePhoto, onActivityResult and
 * cropPhoto to afterTakePhoto, which stores the cropped picture in bg. onSend turns bg, or the
 * preset background bgBMP, into bytes with createBin and hands them to DialDownload.updateImage.
 * isSyncing blocks selection, background changes and resends until updateEnd clears it.
 */
package com.dravibex.dial;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrenex.R;
import com.fenrenex.app.MyApplication;
import com.fenrenex.service.BluetoothLeService;
import com.fenrenex.utils.SPUtils;
import com.dravibex.dial.model.DialAssest;
import com.dravibex.dial.model.ParseItemFile;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CustomDetailFragment extends Fragment {
    private View rootView;
    /**
     * Target pixel width for photo backgrounds, the crop aspect and the generated binary.
     */
    int dial_width = 0;
    /**
     * Replaced in initView by the height the device reports.
     */
    int dial_height = 1;
    /**
     * Background the user chose from a photo, already scaled to the dial size; while it is null,
     * the preset asset background bgBMP is used instead.
     */
    Bitmap bg;
    List<ParseItemFile> items;
    String[] files;
    RecyclerView list;
    ImageView image;
    ProgressBar progress;

    /**
     * Parsed item for the current list position; backgrounds and preview rendering go through it.
     */
    ParseItemFile selectItem;
    TextView tvSync;
    /**
     * TEMP_IMAGE_PATH and CUSTON_IMAGE_URI are the key and the SharedPreferences file name under
     * which the last photo or crop path is kept.
     */
    private static final String TEMP_IMAGE_PATH = "temp_image_path";
    private static final String CUSTON_IMAGE_URI = "custom_image_uri";
    private static final String imageName = "updateimage.jpg";
    CustomAdapter adapter;
    private static final String TAG = "CustomDetailActivity";
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated root is kept and reused, while initView still runs on every call.
        if ( rootView == null) {
            rootView = inflater.inflate( R.layout.dial_custom_view, container,false);
        }
        initView();
        return rootView;
    }

    protected void initView() {
        try {
            // If setItems was not called beforehand, the dial size and the preset items are loaded
            // from stored preferences and asset data.
            if ( files == null || assestPath == null) {
                dial_width = (int) SPUtils.get(MyApplication.getContext(), "dial_width", 0);
                dial_height = (int) SPUtils.get(MyApplication.getContext(), "dial_height", 0);
                int dial_color = (int) SPUtils.get(MyApplication.getContext(), "dial_color", 0);
                int dial_flash_size = (int) SPUtils.get(MyApplication.getContext(), "dial_flash_size", 0);
                DialAssest assest = new DialAssest( getContext(), dial_width, dial_height);
                setItems( assest.customItems(), assest.customBackground(), assest.getAssetPath());
            }
            dial_height = DialDownload.updateImage.getHeight();
            // Width comes from the same device report as the height, so both match whatever
            // DialDownload.updateImage describes.
            dial_width = DialDownload.updateImage.getWidth();
            list = rootView.findViewById( R.id.rv_list);
            tvSync = rootView.findViewById( R.id.tv_sync);
            rootView.findViewById( R.id.tv_change_bg).setOnClickListener((v)->{
                onBG();
            });
            rootView.findViewById( R.id.tv_sync).setOnClickListener((v)->{
                onSend(v);
            });
            image = rootView.findViewById( R.id.iv_image);
            progress = rootView.findViewById( R.id.pb_sync_bar);
            adapter = new CustomAdapter(getContext(), files);
            adapter.setAssetPath( assestPath);
            adapter.setItems( items);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            list.setLayoutManager( linearLayoutManager);
            list.setAdapter(adapter);
            // Taps in the list come back here as boxed Integer positions and are unpacked for
            // selectIndex.
            adapter.setCallback(new AdapterCallback() {
                @Override
                void selectedItem(Object index) {
                    selectIndex((Integer) index);
                }
            });
            progress.setProgress( 100);
            // Shows position 0 at start, matching the adapter's initial selection.
            selectIndex(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Must run before the view is created for these values to skip the preferences path in
     * initView; nothing here refreshes an existing adapter.
     */
    public void setItems(ArrayList<ParseItemFile> items, String[] files, String assestPath) {
        this.items = items;
        this.files = files;
        this.assestPath = assestPath;
    }

    public void OnClick(View view) {
    }

    private boolean isSyncing = false;
    String assestPath;
    /**
     * Ignored while a sync runs. Otherwise the item at i becomes selectItem, its cover path is
     * built from i, and the preview is redrawn over the user's background when one exists, or over
     * the preset asset decoded from files[i], which is kept in bgBMP for onSend.
     */
    private void selectIndex(int i) {
        if (isSyncing) {
            return;
        }
        try {
            selectItem = items.get(i);
            tvSync.setText(R.string.sync_band);
            progress.setProgress( 100);
            // For i = 2 the cover is <assestPath>custom/cover/2.png, the same path the adapter
            // uses for that row.
            cover = assestPath+"custom/cover/"+i+".png";
            if (bg != null) {
                selectItem.setBackground(bg);
                Bitmap coverBitmap = selectItem.prevBitmap(bg, cover);
                image.setImageBitmap(coverBitmap);
            } else {
                bgBMP = BitmapFactory.decodeStream(getContext().getAssets().open(files[i]));
                selectItem.setBackground(bgBMP);
                Bitmap coverBitmap = selectItem.prevBitmap(bgBMP, cover);
                image.setImageBitmap(coverBitmap);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Photo or crop file in use; it is mirrored in SharedPreferences so it can be recovered when
     * this field is null.
     */
    private File filePath;

    /**
     * Ignored while syncing; the dialog's item index picks gallery (0) or camera (1).
     */
    private void onBG() {
        if (isSyncing) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        final String[] items = {getString(R.string.album), getString(R.string.camera)};
        builder.setItems( items, (dialog , which)-> {
                    switch (which) {
                        case 0:
                            album();
                            break;
                        case 1:
                            takePhoto();
                            break;
                    }
        });
        builder.create().show();
    }

    private void album() {
        Log.d(TAG, "album");
        // The picked image comes back to onActivityResult with PHOTO_REQUEST_GALLERY.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
    }
    private Uri imageUri;
    private void takePhoto() {
        Log.d(TAG, "takePhoto");
        // Without camera permission the method asks for it (or, below API 23, just returns), so
        // the user must tap again after granting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                getActivity().requestPermissions(new String[]{Manifest.permission.CAMERA,}, 123);
                return;
            }
        } else {
            int hasCameraPermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA);
            if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                int camera = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA);
                return;
            }
        }
        // 可以拍照
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "FenreNex");
        if (!file.exists() && !file.mkdirs()) {
            Log.d("MyCameraApp", "failed to create directory");
            return;
        }
        // The timestamp keeps each photo name distinct; a file already at that name is deleted
        // first.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss_", Locale.CHINA).format(new Date());
        File mediaFile = new File(file.getPath() + File.separator + "IMG_" + timeStamp + imageName);
        if (mediaFile.exists()) {
            mediaFile.delete();
        }
        filePath = mediaFile;
        // The path goes to preferences before the camera starts, because onActivityResult falls
        // back to it when filePath is null.
        saveImagePath(filePath.getAbsolutePath());
        Uri fileUri = FileProvider.getUriForFile(getContext(), "com.fenrenex.fileProvider", mediaFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera app writes the full photo to this URI instead of returning
        // a thumbnail.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(intent, PHOTO_REQUEST_CAREMA);
    }

    /**
     * Request codes: 1 for a gallery pick, 2 for a camera capture, 5 for the crop result.
     */
    private static final int PHOTO_REQUEST_GALLERY = 1;
    private static final int PHOTO_RESIZE_REQUEST_CODE = 5;
    private static final int PHOTO_REQUEST_CAREMA = 2;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results of any request are dropped.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Gallery and camera results both go on to the crop step; the crop's own result then
        // reaches afterTakePhoto.
        if (requestCode == PHOTO_REQUEST_GALLERY) {
            cropPhoto(data.getData(), false);
        } else if (requestCode == PHOTO_REQUEST_CAREMA) {
            // When filePath is null, the path saved by takePhoto is read back; if nothing was
            // saved, the result is ignored.
            if (filePath == null) {
                String imagePath = getImagePath();
                if (imagePath == null) return;
                filePath = new File(imagePath);
            }
            Uri fileUri = FileProvider.getUriForFile(getContext(), "com.fenrenex.fileProvider", filePath);
            cropPhoto(fileUri, true);
        }
        if (requestCode == PHOTO_RESIZE_REQUEST_CODE) {
            afterTakePhoto(data);
        } else if (requestCode == 3) {
            afterAlbum(data);
        }
    }

    /**
     * Loads the cropped picture from imageUri as set by cropPhoto, or from the saved path when
     * imageUri is null. It scales the picture to the dial size into bg and redraws the preview for
     * the selected item with the current cover.
     */
    private void afterTakePhoto(Intent data) {
        Log.d(TAG, "afterTakePhoto");
        try{
            if(imageUri == null){
                String imagePath = getImagePath();
                imageUri = Uri.fromFile(new File(imagePath));
            }
            bg = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), imageUri);
            bg = Bitmap.createScaledBitmap(bg, dial_width, dial_height, true);
            selectItem.setBackground(bg);
            if(selectItem!=null) {
                image.setImageBitmap(selectItem.prevBitmap(bg, cover));
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void afterAlbum(Intent data) {
        Log.d(TAG, "afterAlbum");
        try{
            bg = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), imageUri);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Starts the system crop activity on uri, sized to the dial, and records in imageUri where the
     * crop is written so that afterTakePhoto can read it.
     */
    private void cropPhoto(Uri uri, boolean isCamera) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        // From API 29, a gallery pick is first copied as a full-quality JPEG into the app's own
        // pictures folder, and the crop works on a FileProvider URI of that copy; if the copy
        // fails, the original URI is kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !isCamera) {
            File path = MyApplication.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (!path.exists() && !path.mkdirs()) {
                Log.d("MyCameraApp", "failed to create directory");
                return;
            }
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss_", Locale.CHINA).format(new Date());
            File mediaFile = new File(path.getPath() + File.separator + "IMG_" + timeStamp + imageName);
            if (mediaFile.exists()) {
                mediaFile.delete();
            }
            filePath = mediaFile;
            saveImagePath(filePath.getAbsolutePath());
            final Uri newUri = FileProvider.getUriForFile(getContext(), "com.fenrenex.fileProvider", mediaFile);
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(MyApplication.getContext().getContentResolver().openInputStream(uri));
                FileOutputStream out = new FileOutputStream(filePath);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
                uri = newUri;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        // Crop aspect follows the dial, in the whole numbers the crop reads: 240x280 asks for
        // 240:280.
        intent.putExtra("aspectX", dial_width); // 输出宽
        intent.putExtra("aspectY", dial_height); // 输出高
        // Output size is the dial size times one dp in pixels; for example, 240x280 at 2 px per dp
        // asks for 480x560.
        int dp = getResources().getDimensionPixelSize(R.dimen.one_dp);
        int outputWidth = dp * dial_width;
        int outputHeight = dp * dial_height;
        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
            // A source smaller than that on either side gets an output whose height is twice its
            // width and that fits the source. A 300x500 image gives 600 > 500, so height 500 and
            // width 250; a 200x500 one gives width 200 and height 400. If the image can't be read,
            // the dp-based size is kept.
            if (bitmap.getWidth() < outputWidth || bitmap.getHeight() < outputHeight) {
                if (bitmap.getWidth() * 2 > bitmap.getHeight()) {
                    outputHeight = bitmap.getHeight();
                    outputWidth = outputHeight / 2;
                } else {
                    outputWidth = bitmap.getWidth();
                    outputHeight = outputWidth * 2;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        intent.putExtra("outputX", outputWidth); // 输出图片大小
        intent.putExtra("outputY", outputHeight);
        intent.putExtra("noFaceDetection", true); // 不进行人脸识别
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("return-data", false); // true: 返回bitmap false: 不返回bitmap
        // Where the crop writes: from API 29, and for camera photos, it overwrites its input;
        // below API 29, a gallery crop goes to a fixed file in the app's pictures folder whose
        // path is also saved to preferences.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            imageUri = uri;
        } else {
            if (!isCamera) {
                File path = MyApplication.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                String name = "take_photo_photo_custom_crop.jpeg";
                String filePath = path + "/" + name;
                imageUri = Uri.fromFile(new File(filePath));
                saveImagePath(filePath);
            } else {
                imageUri = uri;
            }
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, PHOTO_RESIZE_REQUEST_CODE);

    }

    private void onSend(View v) {
        // Refused with a toast when the link is down or DialDownload.updateImage reports a lock,
        // and ignored while a sync is already running.
        if (BluetoothLeService.getConnectionState() == false || DialDownload.updateImage.getIsLock()) {
            Toast.makeText(getContext(), R.string.device_not_connect, Toast.LENGTH_LONG).show();
            return;
        }
        if (isSyncing) {
            return;
        }

        // The user's photo takes precedence over the preset background; a null result marks the
        // sync as failed without starting it.
        byte[] binDataClock = createBin(bg == null ? bgBMP : bg);
        if (binDataClock == null) {
            tvSync.setText( R.string.sync_failed);
            return;
        }

        // A flash size of 0 skips the check; otherwise a binary larger than the reported flash is
        // refused, for example 300000 bytes against 262144.
        if (DialDownload.updateImage.getFlashSize() != 0 && (binDataClock.length > DialDownload.updateImage.getFlashSize()))
        {// 超出设备flash时提示
            Toast.makeText(getContext(), "not enough buffer size", Toast.LENGTH_LONG).show();
            Log.e(TAG, "not enough buffer size");
            return;
        }
        // From here isSyncing stays true until updateEnd, so only that callback re-enables
        // selection, background changes and sending.
        isSyncing = true;
        tvSync.setText( R.string.syning);
        progress.setProgress(0);
        DialDownload.updateImage.setContext( getContext());
        DialDownload.updateImage.setBinData( binDataClock, (byte) OnlineImageFragment.FILE_DAIL);
        DialDownload.updateImage.setCallback(new UpdateCallback() {
            @Override
            void percent( float percent) {
                // Percent arrives as a fraction: 0.456 becomes 45 on the bar, and a value of 1.0
                // or more also shows the success text.
                int value = (int) (percent * 100);
                progress.setProgress( value);
                if (value >= 100) {
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(() -> tvSync.setText( R.string.sync_success));
                }
                Log.d(TAG, "percent: " + percent);
            }
            @Override
            void updateEnd(boolean state) {
                isSyncing = false;
                // The final text and bar changes are posted to the main thread's looper; whatever
                // the outcome, the bar ends at 100 and the text shows success or failure.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(() -> {
                    if (!state) {
                        tvSync.setText( R.string.sync_failed);
                    } else {
                        tvSync.setText( R.string.sync_success);
                    }
                    progress.setProgress(100);
                });
            }
        });
        try{
            // The action string equals DialConstant.ACTION_UPDATE_IMAGE, and the bytes and
            // callback are already set on DialDownload.updateImage before the broadcast goes out.
            Intent intent = new Intent("com.fenrenex.ACTION_UPDATE_IMAGE");
            getActivity().sendBroadcast(intent);
        }catch(Exception e){
            e.printStackTrace();
        }

        return;
    }

    /**
     * Scales the given background to the dial size and copies it pixel by pixel into an RGB_565
     * bitmap (16 bits per pixel) before setting it on the selected item. When DialAssest.TEST is
     * set, a background decoded from the test assets replaces it. The item then produces the
     * bytes, and saveBin writes out a copy.
     */
    private byte[] createBin(Bitmap bitmap) {
        byte[] bin = null;
        try {
            if (bitmap != null) {
                bitmap = Bitmap.createScaledBitmap(bitmap, dial_width, dial_height, true);

                Bitmap bmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.RGB_565);
                for (int i = 0; i < bitmap.getWidth(); i++) {
                    for (int j = 0; j < bitmap.getHeight(); j++) {
                        int pixel = bitmap.getPixel(i, j);
                        bmp.setPixel(i, j, pixel);
                    }
                }
                selectItem.setBackground(bmp);
            }

            if (DialAssest.TEST != null) {
                bitmap = BitmapFactory.decodeStream(getContext().getAssets().open("test/" + DialAssest.TEST + "/idle_res/背景图片/" + DialAssest.TEST + ".bmp"));
                selectItem.setBackground(bitmap);
            }

            bin = selectItem.createBytes();
            saveBin(bin);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The result is null if anything above throws; onSend then shows the sync as failed.
        return bin;
    }

    /**
     * Writes the bytes to test/ui/out/image<TEST>.bin under external storage, replacing any
     * earlier file; failures are only printed.
     */
    private void saveBin(byte[] binDataClock) {
        try {
            String path = Environment.getExternalStorageDirectory() + "/test/ui/out/";
            File file = new File(path);
            if (!file.exists()) {
                file.mkdir();
            }
            File mFile = new File(path + "image"+DialAssest.TEST + ".bin");
            if (mFile.exists()) {
                mFile.delete();
            }
            mFile.createNewFile();
            FileOutputStream out = new FileOutputStream(mFile);
            out.write(binDataClock);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Preset background decoded in selectIndex; onSend uses it when no user photo is set.
     */
    Bitmap bgBMP;
    /**
     * Cover path of the selected item, reused when a new background is applied.
     */
    private String cover;

    private void saveImagePath(String filePath) {
        SharedPreferences sharedPreferences = MyApplication.getContext().getSharedPreferences(CUSTON_IMAGE_URI, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(TEMP_IMAGE_PATH, filePath);
        editor.apply();
    }

    /**
     * Returns null when no path has been saved yet.
     */
    private String getImagePath(){
        SharedPreferences sharedPreferences = MyApplication.getContext().getSharedPreferences(CUSTON_IMAGE_URI, Context.MODE_PRIVATE);
        return sharedPreferences.getString(TEMP_IMAGE_PATH, null);
    }
}
