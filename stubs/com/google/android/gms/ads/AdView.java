// Stand-in for the ad service's AdView: a view that shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class AdView extends View {
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    // The view stays empty, so the size is not used.
    public void setAdSize(AdSize adSize) {
    }

    public void loadAd(AdRequest adRequest) {
        Log.w("AdView", "Banner " + adUnitId + " failed to load: " + new LoadAdError().getMessage());
    }
}
