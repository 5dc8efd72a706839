/*
 * Keeps at most one loaded app-open ad for the whole application. The constructor registers the
 * manager for activity lifecycle callbacks, so every activity start shows a ready ad, if there is
 * one, and then calls fetchAd. The appOpenAd and loading fields are shared between the start
 * callback and the load callbacks, and together they ensure only one request is in flight at a
 * time. A failed load is only logged; the next activity start tries again.
 */
package best.edtphoto.arabman_suitchanger;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * App-open ads: asks for one when an activity starts, shows it at the next start once it has
 * loaded, and asks again after a show or a failure.
 */
public class AppOpenManager implements Application.ActivityLifecycleCallbacks {

    private static final String LOG_TAG = "AppOpenManager";

    private final Application application;
    /**
     * Set only by onAdLoaded and cleared just before showing, so each loaded ad is shown once at
     * most.
     */
    private AppOpenAd appOpenAd;
    /**
     * True from the moment a request is sent until either of its callbacks runs.
     */
    private boolean loading;

    public AppOpenManager(Application application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
    }

    private void fetchAd() {
        if (appOpenAd != null || loading) {
            return;
        }
        loading = true;
        // The ad unit id comes from the string resource app_open.
        AppOpenAd.load(application, application.getString(R.string.app_open), new AdRequest.Builder().build(),
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        loading = false;
                        appOpenAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        loading = false;
                        Log.i(LOG_TAG, loadAdError.getMessage());
                    }
                });
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (appOpenAd != null) {
            // The field is cleared before show so that fetchAd below is not blocked and a fresh
            // request starts at once. Trace: first start, no ad, request sent; it loads; second
            // start shows it, clears it and requests again.
            AppOpenAd ad = appOpenAd;
            appOpenAd = null;
            ad.show(activity);
        }
        fetchAd();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
