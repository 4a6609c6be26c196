/*
 * Lists the ECG log files recorded on one day and opens the chosen one in ECGLancapActivity. init
 * builds a date prefix from the year, month and day intent extras. It scans the "ECG Log" folder
 * on external storage for files whose names start with that prefix and that report more than 100
 * bytes, and stores each match in files. The anonymous adapter shows one row per entry, and
 * tapping a row passes the file's absolute path to readFile, which starts the viewer.
 */
package com.fenrenex.health.ecg;

import android.content.Intent;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrenex.R;
import com.fenrenex.base.BaseActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class ECGHistoryActivity extends BaseActivity {

    /**
     * Each map holds "file" (a File) and "size" (a boxed int byte count). onBindViewHolder casts
     * on exactly these keys, so both must be present in every entry.
     */
    ArrayList<HashMap<String, Object>> files = new ArrayList<>();

    @Override
    protected int getResourceId() {
        return R.layout.activity_ecghistory;
    }

    @Override
    protected void init() {
        String folderPath = Environment.getExternalStorageDirectory() + "/ECG Log/";
        setTitleText(R.string.history_data);
        int year = getIntent().getIntExtra("year", 0);
        int month = getIntent().getIntExtra("month", 0);
        int day = getIntent().getIntExtra("day", 0);
        // Month and day are zero-padded to two digits and the year is not, so year 5, month 3 and
        // day 9 give "5_03_09". Missing extras default to 0, which gives the prefix "0_00_00".
        String date = String.format("%d_%02d_%02d", year, month, day);

        File file = new File(folderPath);
        if (file.exists()) {
            // listFiles() can return null when the directory cannot be read, even though it
            // exists; then nothing is listed.
            File[] list = file.listFiles();

            for (int i = 0; list != null && i < list.length; ++i) {
                // This is a prefix match, so any suffix after the date, such as a time or an
                // extension, is accepted.
                if (list[i].getName().startsWith(date)) {
                    try {
                        InputStream is = new FileInputStream(list[i]);
                        // Skip records that are too small to contain data
                        if (is.available()>100) {
                            HashMap<String, Object> hashmap = new HashMap<>();
                            hashmap.put("file", list[i]);
                            // The size shown in the row is the same available() count that passed
                            // the 100-byte check.
                            hashmap.put("size", is.available());
                            files.add(hashmap);
                        }
                        is.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        RecyclerView list_view = findViewById(R.id.rv_history_ecg);
        list_view.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // adapter is a field initializer, so it already exists when init runs. It reads files on
        // every bind, so the entries added above are the ones shown.
        list_view.setAdapter(adapter);

    }

    public void OnClick(View v) {
        finish();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    private void readFile(String path) {
        Intent intent = new Intent(ECGHistoryActivity.this, ECGLancapActivity.class);
        intent.putExtra("path", path);
        startActivity(intent);
    }

    RecyclerView.Adapter adapter = new RecyclerView.Adapter() {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflating with a null parent means the row's root layout parameters from XML are not
            // applied against the RecyclerView.
            View view = LayoutInflater.from(ECGHistoryActivity.this).inflate(R.layout.ecg_item, null);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            TextView item = holder.itemView.findViewById(R.id.tv_ecg);
            HashMap<String, Object> hashMap = files.get(position);
            File file = (File) hashMap.get("file");
            int size = (int) hashMap.get("size");
            // Integer division truncates, so 2047 bytes is shown as "1KB".
            item.setText(file.getName() + "   " + size / 1024 + "KB");
            // The lambda captures this position's file. Rebinding the holder replaces the
            // listener, so a recycled row opens its current file.
            item.setOnClickListener(v -> readFile(file.getAbsolutePath()));
        }

        @Override
        public int getItemCount() {
            return files == null ? 0 : files.size();
        }
    };

    /**
     * Reads the whole file in one read sized by available(), splits it on "\n" and parses one
     * integer per line. The first line that fails to parse, such as one ending in "\r", jumps to
     * the catch, and the values parsed before it are returned. An empty file gives [""], whose
     * parse fails, so the list comes back empty.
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

    private void saveImage() {
        // Not implemented.
    }
}
