/*
 * Billing that never starts. startSetup calls its listener at once, on the caller's thread, with
 * BILLING_UNAVAILABLE; the constructor, logging and dispose do nothing.
 */
package com.taltavik.billing.iab;

import android.content.Context;

/**
 * STAND-IN, not the Play billing client: billing is not rebuilt in this project. Setup always
 * answers "billing unavailable", so nothing is ever bought or counted as paid.
 */
public class IabHelper {
    public static final int BILLING_UNAVAILABLE = 3;

    public IabHelper(Context context, String publicKey) {
    }

    public void startSetup(OnSetupFinishedListener listener) {
        listener.onSetupFinished(new IabResult(BILLING_UNAVAILABLE, null));
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void dispose() {
    }

    public static String getResponseDesc(int code) {
        // Maps 0 to "OK", 3 to "Billing unavailable", and any other code to "Error " plus the
        // number, so 6 gives "Error 6".
        return code == 0 ? "OK" : code == BILLING_UNAVAILABLE ? "Billing unavailable" : "Error " + code;
    }
}
