/* Stand-in for a Mobile Ads request (not served). */
package com.google.android.gms.ads;

public class AdRequest {
    /** The ad network's answer when it has no ad to give. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
