/*
 * On every create, copies two asset folders into the app's internal files directory, keeping files
 * already there, and schedules a daily reminder alarm. It then requests the camera and
 * storage-write permissions if either is missing, and wires three buttons to the home, My Work and
 * policy screens. The copying runs on the main thread before the buttons are set up.
 */
package best.edtphoto.arabman_suitchanger;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The launcher. It copies the bundled suits and stickers into internal storage, where the other
 * screens read them, schedules the daily reminder and opens the editor, My Work or the policy.
 */
public class Best_Photo_AppFirstActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.best_photo_activity_first);

        // The same folder name is used under assets and under the files directory.
        copyAssetFolder(Best_Photo_HomeActivity.imageFolder);
        copyAssetFolder("stickers");
        scheduleReminder();
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Both permissions are requested together, with request code 1, even when only one of them
        // is missing.
        if (checkSelfPermission(permissions[0]) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(permissions[1]) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(permissions, 1);
        }

        findViewById(R.id.btn_start).setOnClickListener(v ->
                startActivity(new Intent(this, Best_Photo_HomeActivity.class)));
        findViewById(R.id.btn_mywork).setOnClickListener(v ->
                startActivity(new Intent(this, Best_photo_MyWorkActivity.class)));
        findViewById(R.id.btn_policy).setOnClickListener(v ->
                startActivity(new Intent(this, Best_photo_PolicyActivity.class)));
    }

    /** Copies assets/folder into files/folder, skipping files that are already there. */
    private void copyAssetFolder(String folder) {
        File dir = new File(getFilesDir(), folder);
        dir.mkdirs();
        try {
            // The first IOException, from listing, opening or writing, ends the loop for the rest
            // of this folder; it is only printed.
            for (String name : getAssets().list(folder)) {
                File target = new File(dir, name);
                // Because existing copies are skipped, later launches are cheap, but an asset
                // changed under the same name does not replace its old copy.
                if (target.exists()) {
                    continue;
                }
                try (InputStream in = getAssets().open(folder + "/" + name);
                     OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    // read returns -1 at end of stream, which ends the loop; each chunk holds at
                    // most 8192 bytes.
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** One reminder broadcast a day to Best_Photo_NotificationUtils; scheduling again replaces it. */
    private void scheduleReminder() {
        Intent intent = new Intent(this, Best_Photo_NotificationUtils.class);
        // The same request code 0 and the same intent give back the same PendingIntent, so the
        // alarm set below replaces any earlier one instead of adding a second.
        PendingIntent reminder = PendingIntent.getBroadcast(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // The first reminder comes about a day after this launch, so each launch pushes it a day
        // ahead. The timing is inexact and may be batched, and RTC_WAKEUP wakes the device.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, reminder);
    }
}
