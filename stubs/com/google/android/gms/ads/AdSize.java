// Stand-in for the ad service's AdSize: a banner width with a fixed height.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    // In dp.
    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerSize(Context context, int width) {
        // Height is always 50 dp here; the real adaptive height depends on the width.
        return new AdSize(width, 50);
    }
}
