package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Stand-in for the ads SDK's banner view (the ad service is not rebuilt here). No ad server is
 * reached: every load is answered, on the main thread, with a no-fill error, and the view stays
 * empty, as an unfilled banner does.
 */
public class AdView extends View {
    /** The SDK's code for a request that was answered with no ad. */
    private static final int ERROR_CODE_NO_FILL = 3;

    /**
     * This stub extends View, not a ViewGroup as the SDK's AdView does, so it never has child
     * views.
     */
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        if (adSize == null || adUnitId == null) {
            throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed && adListener != null) {
                adListener.onAdFailedToLoad(new LoadAdError(ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads"));
            }
        });
    }

    /** Nothing runs between loads, so there is nothing to pause. */
    public void pause() {
    }

    /** Nothing runs between loads, so there is nothing to resume. */
    public void resume() {
    }

    public void destroy() {
        destroyed = true;
        adListener = null;
    }
}
