/*
 * Stand-in for Google Mobile Ads' AdRequest, which no registry here serves. A request carries
 * nothing: there is no ad network here.
 */
package com.google.android.gms.ads;

public class AdRequest {

    /** The error code the stand-in reports: no ad to fill the request. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
