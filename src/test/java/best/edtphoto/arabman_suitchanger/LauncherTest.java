/*
 * Robolectric tests of the launcher screen and the services it starts: the camera permission
 * request, the start button opening home, and the my-work and policy screens. They also cover the
 * one-time copying of bundled asset folders into app files, and the daily alarm whose receiver
 * posts a notification unless a preference says to skip one. A last check covers the ad loaders on
 * the home screen and a tool press that still opens its screen when no ad is loaded. Every test
 * shares the application context for assets, files, preferences and system services.
 */
package best.edtphoto.arabman_suitchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private Activity startLauncher() {
        return Robolectric.buildActivity(Best_Photo_AppFirstActivity.class).setup().get();
    }

    @Test
    public void startAsksForTheCameraAndOpensTheHomeScreen() {
        Activity launcher = startLauncher();
        // The launcher must have requested the camera permission among its last batch of requests.
        assertTrue(Arrays.asList(shadowOf(launcher).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.CAMERA));
        launcher.findViewById(R.id.btn_start).performClick();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Best_Photo_HomeActivity.class.getName(), next.getComponent().getClassName());
        // Home is built from the exact intent the start button sent, and its camera preview must
        // be showing.
        Activity home = Robolectric.buildActivity(Best_Photo_HomeActivity.class, next).setup().get();
        assertTrue(home.findViewById(R.id.cameraview).isShown());
    }

    @Test
    public void myWorkAndPrivacyPolicyOpenTheirScreens() throws Exception {
        Activity launcher = startLauncher();
        launcher.findViewById(R.id.btn_mywork).performClick();
        assertEquals(Best_photo_MyWorkActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());

        launcher.findViewById(R.id.btn_policy).performClick();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        Activity policy = Robolectric.buildActivity(Best_photo_PolicyActivity.class, next).setup().get();
        WebView page = policy.findViewById(R.id.policyWebView);
        // The policy page loads a bundled asset, and the asset must exist and be non-empty.
        assertEquals("file:///android_asset/privacyfile.html", shadowOf(page).getLastLoadedUrl());
        assertTrue(context.getAssets().open("privacyfile.html").available() > 0);
        policy.findViewById(R.id.imageViewBack).performClick();
        assertTrue(policy.isFinishing());
    }

    @Test
    public void firstStartCopiesTheBundledSuitsAndStickersOnce() throws Exception {
        // The launcher is started twice, so that any duplicated or repeated copying would show up
        // as a mismatch below.
        startLauncher();
        startLauncher();
        for (String folder : new String[] {"arab_man_suit", "stickers"}) {
            String[] bundled = context.getAssets().list(folder);
            String[] copied = new File(context.getFilesDir(), folder).list();
            // Both listings are sorted, since neither the asset manager nor `File.list` promises
            // an order.
            Arrays.sort(bundled);
            Arrays.sort(copied);
            assertTrue(bundled.length > 0);
            assertEquals(Arrays.asList(bundled), Arrays.asList(copied));
        }
    }

    @Test
    public void theDailyReminderPostsOneNotificationUnlessStoppedOnce() {
        startLauncher();
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The pending intent of the next scheduled alarm is opened to find the broadcast it sends.
        Intent broadcast = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(Best_Photo_NotificationUtils.class.getName(), broadcast.getComponent().getClassName());
        // The receiver must be registered for this broadcast, or the alarm would deliver to
        // nothing.
        assertFalse(context.getPackageManager().queryBroadcastReceivers(broadcast, 0).isEmpty());

        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        new Best_Photo_NotificationUtils().onReceive(context, broadcast);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        String appName = context.getString(R.string.app_name);
        assertEquals(appName, posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Edit your photo in arab man using " + appName, posted.extras.getString(Notification.EXTRA_TEXT));
        // The notification cancels itself on tap and opens the launcher.
        assertTrue((posted.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(Best_Photo_AppFirstActivity.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

        SharedPreferences prefs = context.getSharedPreferences("dialogpref", 0);
        // "yes" makes the next receive skip posting and reset the preference to "no", so the
        // receive after that posts a second notification.
        prefs.edit().putString("stopendate", "yes").commit();
        new Best_Photo_NotificationUtils().onReceive(context, broadcast);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        assertEquals("no", prefs.getString("stopendate", null));
        new Best_Photo_NotificationUtils().onReceive(context, broadcast);
        assertEquals(2, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void adsAnswerNoFillAndNothingShows() {
        Best_Photo_HomeActivity home = AppDriver.startHome();
        shadowOf(Looper.getMainLooper()).idle();
        // The first log line under each ad tag must report no fill.
        assertTrue(ShadowLog.getLogsForTag("Full_ads").get(0).msg.startsWith("No fill"));
        assertTrue(ShadowLog.getLogsForTag("AppOpenManager").get(0).msg.startsWith("No fill"));
        // A tool press shows the interstitial when one is loaded; with none the tool still opens its screen.
        home.findViewById(R.id.frame).performClick();
        // The tool press moves on to the asset screen even though no ad was loaded.
        assertEquals(Best_Photo_SelectAssetActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
