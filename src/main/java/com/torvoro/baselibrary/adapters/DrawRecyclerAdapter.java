/*
 * RecyclerView adapter for a list of draw-style ads from two SDKs. Each DrawItem's adType becomes
 * the row's view type, and TT_DRAW and KS_DRAW rows inflate the same container layout. Binding
 * moves the item's ad view into that container. The adapter keeps the caller's list reference
 * itself, so changes the caller makes to that list show up after the usual notify calls.
 */
package com.torvoro.baselibrary.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.kwad.sdk.api.KsDrawAd;
import com.torvoro.baselibrary.R;
import com.torvoro.baselibrary.ad.AdType;

import java.util.List;

public class DrawRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<DrawItem> datas;
    Context mContext;

    public DrawRecyclerAdapter(List<DrawItem> cacheDatas, Context context) {
        this.datas = cacheDatas;
        this.mContext = context;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // Only TT_DRAW and KS_DRAW produce a holder here; the list is expected to contain only
        // those two types.
        RecyclerView.ViewHolder holder = null;
        if (viewType == AdType.TT_DRAW || viewType == AdType.KS_DRAW) {
            View view = LayoutInflater.from(context).inflate(R.layout.base_item_drawad, parent, false);
            holder = new DrawRecyclerHolder(view, viewType);
        }
        return holder;
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        DrawItem item = datas.get(position);
        if (item == null) {
            return;
        }
        if (holder instanceof DrawRecyclerHolder) {
            DrawRecyclerHolder drawViewHolder = (DrawRecyclerHolder) holder;
            // Binding is chosen by the class of the stored object, not by adType: a KsDrawAd
            // supplies its draw view, a TTNativeExpressAd its express view, and any other object
            // binds nothing.
            if (item.adView instanceof KsDrawAd) {
                KsDrawAd ksDrawAd = (KsDrawAd) item.adView;
                // When the SDK returns no view, the container keeps whatever it showed before.
                View drawVideoView = ksDrawAd.getDrawView(mContext);
                if (drawVideoView != null) {
                    // A View can have only one parent. An ad view still held by another holder's
                    // container is taken out of it first; one already in this container stays.
                    if (drawVideoView.getParent() != drawViewHolder.frameLayout) {
                        if (drawVideoView.getParent() != null) ((ViewGroup) drawVideoView.getParent()).removeView(drawVideoView);
                        // A recycled holder may still show another ad, so the container is emptied
                        // first and holds at most one ad view.
                        drawViewHolder.frameLayout.removeAllViews();
                        drawViewHolder.frameLayout.addView(drawVideoView);
                    }
                }
            } else if (item.adView instanceof TTNativeExpressAd) {
                TTNativeExpressAd expressAd = (TTNativeExpressAd) item.adView;
                View view = expressAd.getExpressAdView();
                if (view != null) {
                    if (view.getParent() != drawViewHolder.frameLayout) {
                        if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
                        drawViewHolder.frameLayout.removeAllViews();
                        drawViewHolder.frameLayout.addView(view);
                    }
                }
            }
        }

    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * 多布局 必须
     */
    @Override
    public int getItemViewType(int position) {
        // The stored AdType code is passed back to onCreateViewHolder as viewType.
        DrawItem item = datas.get(position);
        return item.adType;
    }


}
