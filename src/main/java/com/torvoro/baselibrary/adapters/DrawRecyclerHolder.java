/*
 * Holds one draw-ad row and looks up, once at creation, the draw_video_container FrameLayout into
 * which the adapter places ad views; viewType is not used.
 */
package com.torvoro.baselibrary.adapters;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torvoro.baselibrary.R;

public class DrawRecyclerHolder extends RecyclerView.ViewHolder {
    public FrameLayout frameLayout;
    public DrawRecyclerHolder(@NonNull View itemView,int viewType) {
        super(itemView);
        frameLayout = itemView.findViewById(R.id.draw_video_container);

    }
}
