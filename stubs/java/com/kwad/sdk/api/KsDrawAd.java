// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api), not the real SDK:
// only the members this project calls, with plain behaviour (see KsAdImpl).
package com.kwad.sdk.api;

import android.content.Context;
import android.view.View;

public interface KsDrawAd {

    void setAdInteractionListener(AdInteractionListener listener);

    View getDrawView(Context context);

    interface AdInteractionListener {
        void onAdClicked();

        void onAdShow();

        void onVideoPlayStart();

        void onVideoPlayPause();

        void onVideoPlayResume();

        void onVideoPlayEnd();

        void onVideoPlayError();
    }
}
