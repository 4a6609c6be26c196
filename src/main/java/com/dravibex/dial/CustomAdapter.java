/*
 * Adapter that shows one preview per asset file: each row decodes its asset image, lays the
 * matching cover over it through the parsed item, and marks one row as selected with a mask view.
 * A tap reports the position to the callback and moves the mask. The asset path, item list and
 * callback are set after construction and must be in place before rows are bound.
 */
package com.dravibex.dial;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrenex.R;
import com.dravibex.dial.model.ParseItemFile;

import java.util.List;

public class CustomAdapter extends RecyclerView.Adapter {
    Context context;
    String[] files;
    String assetPath;
    AdapterCallback callback;
    /**
     * Mask of the row last marked as selected, kept so that a tap can hide it before showing the
     * new one.
     */
    View mask;
    /**
     * Position whose mask is visible; 0 at start.
     */
    int selected = 0;
    List<ParseItemFile> items;
    public void setItems(List<ParseItemFile> items) {
        this.items = items;
    }
    public CustomAdapter(Context context, String[] file)
    {
        this.context = context;
        this.files = file;
    }

    public void setAssetPath(String assetPath) {
        this.assetPath = assetPath;
    }

    /**
     * Replacing the file array refreshes every row, and getItemCount follows its length.
     */
    public void setFiles(String[] file) {
        this.files = file;
        notifyDataSetChanged();
    }

    public void setCallback(AdapterCallback callback) {
        this.callback = callback;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View v) {
            super(v );
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout params on the XML root are not applied.
        View v = LayoutInflater.from(context).inflate( R.layout.image_item,null,false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ImageView iv_item = holder.itemView.findViewById( R.id.iv_item);
        final View maskView = holder.itemView.findViewById( R.id.v_mask);
        // Only the selected position shows the mask, first position 0 to match the selectIndex(0)
        // call in the fragment; a recycled holder drops the mask of its former position.
        maskView.setVisibility(View.GONE);
        if (position == selected) {
            mask = maskView;
            mask.setVisibility(View.VISIBLE);
        }

        try {
            // The cover path uses the row position, so position 3 reads
            // <assetPath>custom/cover/3.png. Any failure, including items not yet set, lands in
            // the catch and leaves the image empty.
            Bitmap bitmap = BitmapFactory.decodeStream(context.getAssets().open(files[position]));
            Bitmap coverBitmap = items.get(position).prevBitmap(bitmap,this.assetPath+"custom/cover/"+position+".png");
            iv_item.setImageBitmap(coverBitmap);
            // The listener captures this row's position and mask view; a tap notifies the callback
            // first, then swaps the visible mask.
            iv_item.setOnClickListener((view) -> {
                if (callback != null) {
                    callback.selectedItem(position);
                }
                if (mask != null) {
                    mask.setVisibility(View.GONE);
                }
                selected = position;
                mask = maskView;
                mask.setVisibility(View.VISIBLE);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null file array counts as an empty list.
        return files == null ? 0 : files.length;
    }
}
