// Stand-in for the Unity Android player (com.unity3d.player.UnityPlayer), not the real one: a
// frame where the game would render. There is no game engine; it shows a dark background with the
// word "Unity", and the app adds its ad containers on top.
package com.unity3d.player;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class UnityPlayer extends FrameLayout {

    public UnityPlayer(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(40, 40, 48));
        TextView label = new TextView(context);
        label.setText("Unity");
        label.setTextColor(Color.WHITE);
        label.setTextSize(28);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
