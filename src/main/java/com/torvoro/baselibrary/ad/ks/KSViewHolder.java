/*
 * Looks up the video container and dislike button in an inflated ad item view, so a caller can
 * fill and wire them.
 */
package com.torvoro.baselibrary.ad.ks;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torvoro.baselibrary.R;

public class KSViewHolder {
    FrameLayout mAdVideoContainer;
    ImageView mDislikeBtn;

    public KSViewHolder(View convertView) {
        mAdVideoContainer = convertView.findViewById(R.id.video_container);
        mDislikeBtn = convertView.findViewById(R.id.ad_dislike);
    }
}
