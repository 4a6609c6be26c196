/*
 * Shows images from the app's asset folder in a RecyclerView, one row per path in files, and
 * passes the tapped row's position to an AdapterCallback.
 */
package com.dravibex.dial;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrenex.R;

import java.io.InputStream;

public class ImageAdapter extends RecyclerView.Adapter {
    String[] files = null;
    Context context;
    AdapterCallback callback;

    public ImageAdapter(Context context, String[] files) {
        this.context = context;
        this.files = files;
    }


    /**
     * Replaces the path array and redraws every row.
     */
    public void setFiles(String[] files) {
        this.files = files;
        this.notifyDataSetChanged();
    }

    public void setCallback(AdapterCallback callback) {
        this.callback = callback;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with no parent, so the root layout parameters from the item layout are not
        // applied.
        View itemView = LayoutInflater.from(context).inflate(R.layout.image_item, null, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ImageView view = holder.itemView.findViewById(R.id.iv_item);
        try {
            AssetManager am = context.getAssets();
            // Each bind opens and decodes the asset again. If it fails, the trace is printed and
            // the row keeps whatever image and listener it had.
            InputStream inputStream = am.open(files[position]);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            view.setImageBitmap(bitmap);
            // The listener captures the position passed to this bind call, so it stays correct
            // only until the row is bound again.
            view.setOnClickListener(v -> {
                if (callback != null) {
                    callback.selectedItem(position);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null array counts as an empty list.
        return files == null ? 0 : files.length;
    }
}
