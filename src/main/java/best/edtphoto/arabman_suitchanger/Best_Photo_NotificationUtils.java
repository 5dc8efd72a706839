/*
 * Receives a broadcast and, unless a suppress flag is set, posts a high-priority notification that
 * opens Best_Photo_AppFirstActivity when tapped. The flag is stored under "stopendate" in the
 * private "dialogpref" preferences. Any value other than "no" makes this receiver skip posting
 * once and write "no" back, so the following broadcast posts again. On API 26 and above the
 * "default" channel is created before the builder uses its id.
 */
package best.edtphoto.arabman_suitchanger;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import java.util.Random;

public class Best_Photo_NotificationUtils extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = context.getSharedPreferences("dialogpref",Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        // A missing key reads as "no", so by default every broadcast notifies; the check ignores
        // case, so "NO" also notifies.
        String stopFlag = prefs.getString("stopendate","no");
        if (stopFlag.equalsIgnoreCase("no")) {
            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent notificationIntent = new Intent(context,Best_Photo_AppFirstActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT means all these notifications share one
            // PendingIntent, updated in place rather than duplicated.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // The id of the channel.
            String id = "default";
            // The user-visible name of the channel.
            CharSequence name = "Channel name";
            // The user-visible description of the channel.
            String description = "Channel description";
            Random random = new Random();
            // A random id makes each notification a separate entry instead of replacing the last
            // one; two equal draws would replace the earlier entry.
            int notificationId = random.nextInt();
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel mChannel = new NotificationChannel(id, name, importance);
                // Configure the notification channel.
                mChannel.setDescription(description);
                mNotificationManager.createNotificationChannel(mChannel);

            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, id);
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                    R.mipmap.ic_launcher));
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setContentTitle(context.getResources().getString(R.string.app_name));
            builder.setContentText("Edit your photo in arab man using "+context.getResources().getString(R.string.app_name));
            builder.setSound(alarmSound);
            // Priority covers devices below API 26, where no channel importance exists.
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            builder.setAutoCancel(true);
            builder.setWhen(System.currentTimeMillis());
            builder.setContentIntent(pendingIntent);
            Notification notification = builder.build();
            mNotificationManager.notify(notificationId, notification);
        } else {
            // Resetting here means the suppression covers only this one broadcast.
            edit.putString("stopendate","no");
            edit.commit();
        }
    }
}
