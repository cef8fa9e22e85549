/*
 * Callbacks for a reward video's load failure, display outcome and skip.
 */
package org.zenbevio.listener;

public interface IRewardVideoAdListener {
    void onLoadFail(String errMssg);

    void onShowSuccess(String callBack);

    void onShowFail(String errMssg);

    void onVideoSkip();

}
