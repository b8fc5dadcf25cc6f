package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ads SDK's banner sizes, in dp (the ad service is not rebuilt here).
 */
public final class AdSize {
    /** Full width, for SMART_BANNER. */
    private static final int FULL_WIDTH = -1;
    /** Height chosen by the ad, for SMART_BANNER. */
    private static final int AUTO_HEIGHT = -2;
    private static final int ANCHORED_HEIGHT = 50;

    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize FULL_BANNER = new AdSize(468, 60);
    public static final AdSize LARGE_BANNER = new AdSize(320, 100);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);
    public static final AdSize SMART_BANNER = new AdSize(FULL_WIDTH, AUTO_HEIGHT);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // Always 50 dp tall in this stub, whereas the SDK works out the anchored height from the
        // device and the width.
        return new AdSize(width, ANCHORED_HEIGHT);
    }

    /** An inline banner may be as tall as the screen. */
    public static AdSize getCurrentOrientationInlineAdaptiveBannerAdSize(Context context, int width) {
        float density = context.getResources().getDisplayMetrics().density;
        return new AdSize(width, (int) (context.getResources().getDisplayMetrics().heightPixels / density));
    }

    public static AdSize getInlineAdaptiveBannerAdSize(int width, int maxHeight) {
        return new AdSize(width, maxHeight);
    }
}
