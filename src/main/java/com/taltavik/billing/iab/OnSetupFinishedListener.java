package com.taltavik.billing.iab;

/**
 * Callback passed to IabHelper.startSetup to receive the setup outcome.
 */
public interface OnSetupFinishedListener {
    /**
     * Called to notify that setup is complete.
     * @param result The result of the setup process.
     */
    public void onSetupFinished(IabResult result);
}
