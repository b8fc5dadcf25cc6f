package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's ad request (the ad service is not rebuilt here): it carries nothing.
 */
public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        /**
         * Unlike the SDK's builder, this one has no setters such as addKeyword or setContentUrl.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
