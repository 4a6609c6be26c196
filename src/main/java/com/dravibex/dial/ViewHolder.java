/*
 * A plain RecyclerView holder that only wraps the given item view.
 */
package com.dravibex.dial;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ViewHolder extends RecyclerView.ViewHolder {
    public ViewHolder(View parent) {
        super(parent);
    }
}
