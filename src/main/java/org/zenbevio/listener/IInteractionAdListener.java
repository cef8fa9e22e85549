/*
 * Callbacks for an interaction ad's load failure, display outcome, skip and close.
 */
package org.zenbevio.listener;

public interface IInteractionAdListener {
    void onAdLoadFail(String errMssg);

    void onAdShowSuccess();

    void onAdShowFail(String errMssg);

    void onAdSkip();

    void onAdClose();

}
