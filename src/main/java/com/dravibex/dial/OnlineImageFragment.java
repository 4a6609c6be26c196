/*
 * Shows a three-column grid of preset dial images from the app's assets; choosing one opens a
 * preview dialog whose sync button reads the matching binary from assets and hands it to the
 * shared DialDownload.updateImage transfer. The asset folder and two index-keyed name maps come
 * from setItems if it ran before the view was built, else from a DialAssest sized by the dial
 * width and height saved in preferences. For one index, the effects map names the preview image
 * and the items map names the binary sent. Transfer progress moves the dialog's bar, and the
 * dialog closes when the transfer ends.
 */
package com.dravibex.dial;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrenex.R;
import com.fenrenex.app.MyApplication;
import com.fenrenex.utils.SPUtils;
import com.dravibex.dial.model.DialAssest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.HashMap;

public class OnlineImageFragment extends Fragment {
    private static final String TAG = OnlineImageFragment.class.getSimpleName();
    public static final int TakePhotoCode = 2;

    public static final int EditCode = 3;
    public static final int AlbumCode = 1;
    public static final String IMAGE_UNSPECIFIED = "image/*";
    private static final String imageName = "updateimage.jpg";
    public static final int REQUEST_CROP = 5;
    public static final int BINCODE = 4;
    /**
     * File-type codes; initView sets file_type to FILE_DAIL, and onSend passes FILE_DAIL as the
     * type byte with the binary.
     */
    protected static final int FILE_IMAGE = 0;
    private static final int FILE_FW = 2;
    private static final int FILE_ZHIKU = 1;
    public static final int FILE_DAIL = 3;
    private ProgressBar bar;

    private int file_type = FILE_IMAGE;
    private Uri binpath;
    private Uri imageUri;
    private View rootView;
    private TextView tv_percent;


    RecyclerView listView;
    ImageAdapter adapter;
    private int page = 0;
    /**
     * Maps an item index to its binary file name under online/bin/.
     */
    HashMap<Integer, String> items = new HashMap<>();
    /**
     * Maps an item index to its preview image name under online/effect/; its size sets how many
     * grid cells are built.
     */
    HashMap<Integer, String> effects = new HashMap<>();
    private AlertDialog alert;
    /**
     * Binary name of the item last opened in the preview, read by onSend.
     */
    private String selectedFile;
    /**
     * Asset folder prefix joined directly to "online/..."; while it is null, initView rebuilds it
     * and both maps from preferences.
     */
    private String assetPath;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only once and reused if the fragment's view is created again;
        // initView still runs each time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.dial_online_view, container, false);
        }
        initView();
        return rootView;
    }

    protected void initView() {
        // Storage permission is requested at runtime only on Android 6.0 and later; the request
        // does not block, so the grid is built whether or not it is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED ||
                    getContext().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                String[] PERMISSION = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                //如果没有获取存储权限，就去提示用户开启
                requestPermissions(PERMISSION, 8);
            }
        }
        file_type = FILE_DAIL;
        try {
            // Skipped when setItems already ran; otherwise the saved dial width and height, 0 if
            // never stored, choose the asset set.
            if (assetPath == null) {
                int width = (int) SPUtils.get(MyApplication.getContext(), UpdateDialView.DIAL_WIDTH, 0);
                int height = (int) SPUtils.get(MyApplication.getContext(), UpdateDialView.DIAL_HEIGHT, 0);
                int color = (int) SPUtils.get(MyApplication.getContext(), UpdateDialView.DIAL_COLOR, 0);
                int flashSize = (int) SPUtils.get(MyApplication.getContext(), UpdateDialView.DIAL_FLASH_SIZE, 0);
                DialAssest dialManager = new DialAssest(getContext(), width, height);
                setItems(dialManager.onlineEffect(), dialManager.onlineBin(), dialManager.getAssetPath());
            }
            listView = rootView.findViewById(R.id.rv_list);
            listView.setLayoutManager(new GridLayoutManager(getContext(), 3));
            // One thumbnail path per effects entry, numbered from 1: three effects give
            // online/effect/1.png, 2.png and 3.png under assetPath. This local array shadows the
            // items field, which still holds the binary names.
            String[] items = new String[effects.size()];
            for (int i = 0; i < effects.size(); i++) {
                items[i] = assetPath + "online/effect/" + (i + 1) + ".png";
            }
            adapter = new ImageAdapter(getContext(), items);
            listView.setAdapter(adapter);

            adapter.setCallback(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Each selection builds a new dialog and overwrites bar, tv_percent and alert, so onSend and
     * the progress callbacks act on the most recently opened dialog.
     */
    private AdapterCallback callback = new AdapterCallback() {
        @Override
        void selectedItem(Object index) {

            View inflate = LayoutInflater.from(getContext()).inflate(R.layout.dial_sync_view, null);
            TextView tv_sync = inflate.findViewById(R.id.tv_sync);
            bar = inflate.findViewById(R.id.pb_sync_bar);
            // The bar shows full before any transfer; percent() later overwrites it with per times
            // 100.
            bar.setProgress(100);
            View syncView = inflate.findViewById(R.id.tv_sync);
            tv_percent = inflate.findViewById(R.id.tv_percent);
            // An accepted send removes this listener so the same dialog cannot start a second
            // transfer, and makes the dialog non-cancelable until updateEnd dismisses it; a
            // refused send leaves the button active and the dialog cancelable.
            syncView.setOnClickListener(v -> {
                if (onSend(v)) {
                    tv_percent.setText("");
                    syncView.setOnClickListener(null);
                    tv_sync.setText(R.string.syning);
                    alert.setCancelable(false);
                } else {
                    alert.setCancelable(true);
                }
            });
            try {
                // Set before the preview is decoded, so a failed image load still leaves this
                // item's binary selected.
                selectedFile = items.get(index);
                ImageView iv_preview = inflate.findViewById(R.id.iv_preview);

                Log.d(TAG, effects.get(index));
                Bitmap bitmap = BitmapFactory.decodeStream(getContext().getAssets().open(assetPath + "online/effect/" + effects.get(index)));

                // The preview matches the dial's size in pixels scaled by one dp, e.g. a 240 by
                // 240 dial with a 3-pixel dp gives a 720 by 720 view.
                int dp = getResources().getDimensionPixelSize(R.dimen.one_dp);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv_preview.getLayoutParams();
                layoutParams.width = DialDownload.updateImage.getWidth() * dp;
                layoutParams.height = DialDownload.updateImage.getHeight() * dp;
                iv_preview.setLayoutParams(layoutParams);
                iv_preview.setImageBitmap(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Stored in alert only after show; the click handler and updateEnd reach this dialog
            // through that field.
            AlertDialog create = new AlertDialog.Builder(getContext(), R.style.DialStyles).setView(inflate).create();
            create.show();
            alert = create;
        }
    };

    /**
     * Has effect only when called before initView, which reads these fields when it builds the
     * grid; the effects map comes first, then the binary map.
     */
    public void setItems(HashMap<Integer, String> effects, HashMap<Integer, String> items, String assetPath) {
        this.items = items;
        this.effects = effects;
        this.assetPath = assetPath;
    }

    /**
     * Writes the bytes to image.bin under test/ui/out on external storage, replacing any earlier
     * file; errors are only logged.
     */
    private void saveBin(byte[] result) {
        try {
            String path = Environment.getExternalStorageDirectory() + "/test/ui/out/";
            File pathFile = new File(path);
            // mkdir makes only the last folder, so this needs the test/ui parent to exist already.
            if (!pathFile.exists())
                pathFile.mkdir();
            File file = new File(path + "image.bin");
            if (file.exists())
                file.delete();
            file.createNewFile();
            FileOutputStream out = new FileOutputStream(file);
            out.write(result);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Returns true once the binary is handed to updateImage and the broadcast sent, and false when
     * it cannot be read or is larger than a known flash size, e.g. 300000 bytes against a
     * 262144-byte flash is refused and the message shown in the dialog.
     */
    public boolean onSend(View view) {
        byte[] bin = createBin(selectedFile);
        // A null bin from a failed read is refused like an oversized one.
        if (bin == null)
            return false;
        // A flash size of 0 means unknown and skips the check.
        if (DialDownload.updateImage.getFlashSize() != 0 && bin.length > DialDownload.updateImage.getFlashSize()) {
            tv_percent.setText("flash size error");
            Log.e(TAG, "flash size error");
            return false;
        }
        DecimalFormat df = new DecimalFormat("##");
        DialDownload.updateImage.setContext(getContext());
        // Context, data and callback are set on the shared updateImage before the broadcast goes
        // out, so whatever handles ACTION_UPDATE_IMAGE finds them in place.
        DialDownload.updateImage.setBinData(bin, (byte) FILE_DAIL);

        DialDownload.updateImage.setCallback(new UpdateCallback() {
            @Override
            void percent(float per) {
                // Progress arrives off the UI thread. getActivity() is null if the fragment
                // detached during the transfer, and its bar is gone with it.
                if (getActivity() == null)
                    return;
                getActivity().runOnUiThread(() -> {
                    tv_percent.setText("");
                    bar.setProgress((int) (per * 100));
                });
            }

            // Called whether or not the transfer succeeded; clearing alert leaves nothing for a
            // later call to dismiss.
            @Override
            void updateEnd(boolean success) {
                if (alert != null && alert.isShowing())
                    alert.dismiss();
                alert = null;
            }
        });

        try {
            Intent intent = new Intent("com.fenrenex.ACTION_UPDATE_IMAGE");
            getContext().sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }


        return true;
    }

    /**
     * Reads the asset under online/bin/ into one array sized by available(); on any error it
     * returns null, which onSend refuses.
     */
    private byte[] createBin(String selectedFile) {
        byte[] bytes = null;
        try {
            InputStream open = getContext().getAssets().open(assetPath + "online/bin/" + selectedFile);
            bytes = new byte[open.available()];
            open.read(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * Lets the user pick any openable file, with the result returned under request code BINCODE.
     */
    private void selectFile() {
        Intent target = new Intent(Intent.ACTION_GET_CONTENT);
        target.setType("*/*");
        target.addCategory(Intent.CATEGORY_OPENABLE);
        this.startActivityForResult(target, BINCODE);
    }

    public static OnlineImageFragment newInstance() {
        return new OnlineImageFragment();
    }


}
