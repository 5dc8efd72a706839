/*
 * Starts the Mobile Ads SDK when the application process is created, with an empty completion
 * callback, and then constructs an AppOpenManager with the application.
 */
package best.edtphoto.arabman_suitchanger;

import android.app.Application;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        MobileAds.initialize(
                this,
                new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {}
                });
        new AppOpenManager(this);
    }
}
