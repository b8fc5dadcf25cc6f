package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's banner listener: a caller overrides the events it wants.
 */
public abstract class AdListener {
    /**
     * The SDK's listener also has onAdOpened, onAdClosed, onAdClicked and onAdImpression; this
     * stub has only these two events.
     */
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
