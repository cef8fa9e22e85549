// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api), not the real SDK:
// only the members this project calls, with plain behaviour (see KsAdImpl).
package com.kwad.sdk.api;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Declares a native ad's material type, video view and size, app-download details and interaction
 * hooks; implementations supply all behaviour.
 */
public interface KsNativeAd {

    int getMaterialType();

    int getInteractionType();

    void setDownloadListener(KsAppDownloadListener listener);

    void setVideoPlayListener(VideoPlayListener listener);

    View getVideoView(Context context, KsAdVideoPlayConfig config);

    int getVideoWidth();

    int getVideoHeight();

    void registerViewForInteraction(ViewGroup container, List<View> clickViews, AdInteractionListener listener);

    String getAppName();

    String getAppPackageName();

    String getAppVersion();

    String getCorporationName();

    long getAppPackageSize();

    String getAppPrivacyUrl();

    String getPermissionInfo();

    float getAppScore();

    String getAppDownloadCountDes();

    String getAppIconUrl();

    String getActionDescription();

    interface VideoPlayListener {
        void onVideoPlayStart();

        void onVideoPlayComplete();

        void onVideoPlayError(int what, int extra);
    }

    interface AdInteractionListener {
        void onAdClicked(View view, KsNativeAd ad);

        void onAdShow(KsNativeAd ad);

        boolean handleDownloadDialog(DialogInterface.OnClickListener listener);
    }
}
