/*
 * Shows one recorded ECG file as a scrollable chart with its average heart rate, and can save the
 * chart as a JPEG to the photo gallery. onCreate wires the views, gives the chart its horizontal
 * scroll view, and passes the "path" extra to loadData. loadData sets a title parsed from the file
 * name, then reads and converts the samples on a worker thread and hands the result to the chart
 * on the UI thread. onPDF draws the chart into a bitmap, and savePhoto writes it under the DCIM
 * "FenreNex" folder and registers it with the media store.
 */
package com.fenrenex.health.ecg;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fenrenex.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ECGLancapActivity extends AppCompatActivity {

    ECGChartView chart;
    TextView rate;
    View root_view;
    HorizontalScrollView scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecglancap);

        chart = findViewById(R.id.cv_chart_view);
        rate = findViewById(R.id.tv_avg_rate);
        root_view = findViewById(R.id.root_view);
        scrollView = findViewById(R.id.hsv_ecg);
        chart.setScrollView(scrollView);

        // loadData needs a non-null path, because new File(null) throws NullPointerException.
        loadData(getIntent().getStringExtra("path"));
    }

    public void onBack(View view) {
        finish();
    }

    public void onPDF(View view) {
        // The bitmap is sized to the chart's current width and height, so this only works after
        // layout. A zero width or height makes createBitmap throw IllegalArgumentException.
        Bitmap screenShoot = Bitmap.createBitmap(chart.getWidth(),
                chart.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screenShoot);
        // On API 11 and later the chart is re-measured at exactly its current size and laid out at
        // its current position, so the capture matches the screen. Older versions measure it
        // unconstrained and lay it out from the origin.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            chart.measure(
                    View.MeasureSpec.makeMeasureSpec(chart.getWidth(),
                            View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(chart.getHeight(),
                            View.MeasureSpec.EXACTLY));
            chart.layout((int) chart.getX(), (int) chart.getY(),
                    (int) chart.getX() + chart.getMeasuredWidth(),
                    (int) chart.getY() + chart.getMeasuredHeight());
        } else {
            chart.measure(View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                    .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            chart.layout(0, 0, chart.getMeasuredWidth(),
                    chart.getMeasuredHeight());
        }
        chart.draw(canvas);
        // The toast reports whether savePhoto succeeded or failed.
        if (null != screenShoot && savePhoto(this, screenShoot)) {
            Toast.makeText(this, "图片已经保存到手机相册", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "图片保存失败", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns false when the folder cannot be created or writing throws. On success it writes a
     * quality-100 JPEG, inserts it into MediaStore and broadcasts a scan request for the same
     * file.
     */
    protected static boolean savePhoto(Context context, Bitmap bitmap) {
        File photo = getOutputMediaFile();
        if (photo == null) {
            return false;
        }
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(photo);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            // The stream is closed before insertImage reads the path, so the complete JPEG is
            // already on disk.
            outputStream.close();
            MediaStore.Images.Media.insertImage(context.getContentResolver(), photo.getAbsolutePath(), photo.getName(), null);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(photo.getPath()))));
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private static File getOutputMediaFile() {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "FenreNex");
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("MyCameraApp", "failed to create directory");
                return null;
            }
        }
        // The name has second resolution, so two saves within the same second map to the same
        // file, and the second FileOutputStream overwrites the first.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        return new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
    }

    private void loadData(String path) {
        File file = new File(path);
        TextView tv_title = findViewById(R.id.tv_title);

        // The name must split on "_" into at least five parts: three for the date and two for hour
        // and minute. Fewer parts make the format arguments throw ArrayIndexOutOfBoundsException.
        String dataTime[] = file.getName().split("_");

        String title = String.format("心电记录: %s/%s/%s %s:%s",
                dataTime[0], dataTime[1], dataTime[2],
                dataTime[3], dataTime[4]);

        SpannableString spannableString = new SpannableString(title);
        // Sixteen is the length of the date and time part when the five pieces have 4, 2, 2, 2 and
        // 2 characters. Any other widths, for example a minute piece that still carries an
        // extension, shift the coloured range.
        spannableString.setSpan(new ForegroundColorSpan(getColor(R.color.ecg_draw)), title.length() - 16, title.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tv_title.setText(spannableString);

        ProgressDialog dlg = new ProgressDialog(this);
        dlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dlg.setMessage("正在加载数据");
        dlg.show();

        // Parsing and conversion run off the main thread. Every view update, including closing the
        // spinner, goes back through runOnUiThread because views may only be touched on the UI
        // thread.
        new Thread() {
            @Override
            public void run() {
                ECGData ecgData = new ECGData(ECGLancapActivity.this);
                // The parsed integers go to ECGData.getECGData, and its result is given to the
                // chart as is.
                ArrayList list = ecgData.getECGData(getList(path));
                runOnUiThread(() -> {
                    chart.reset();
                    chart.setRealData(false);
                    chart.addData(list);
                    // The rate is read from the same ECGData instance that has just processed this
                    // list.
                    rate.setText("平均心率: "+ecgData.getAlg().GetHrmValue());
                    dlg.dismiss();
                });
            }
        }.start();
    }

    /**
     * This matches the history screen's parser: one integer per line, parsing stops at the first
     * bad line, and an empty file yields an empty list.
     */
    private ArrayList<Integer> getList(String path) {
        ArrayList<Integer> list = new ArrayList<>();
        try {
            InputStream fileInputStream = new FileInputStream(path);
            byte buffers[] = new byte[fileInputStream.available()];
            fileInputStream.read(buffers);

            String lines[] = new String(buffers, "utf-8").split("\n");

            for (int i = 0; i < lines.length; ++i) {
                list.add(Integer.parseInt(lines[i]));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
