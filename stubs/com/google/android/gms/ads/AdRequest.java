package com.google.android.gms.ads;

/**
 * STAND-IN for AdMob's ad request: it carries nothing.
 */
public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        /**
         * AdMob's builder would keep this test device ID.
         */
        public Builder addTestDevice(String id) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
