/*
 * Posts a word-of-the-day notification when an alarm broadcast carrying the notif_game extra
 * arrives. It takes a random word in the app's configured language from Utility and shows it in
 * the text. Tapping the notification opens MainActivity with that word as the wod extra, with the
 * parent stack rebuilt for back navigation.
 */
package com.velranex.luganda.english;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

public class AlarmReceiver extends BroadcastReceiver {
    public static String NOTIFICATION_ID = "notification-id";
    public static String NOTIFICATION = "notification";
    public static final String NOTIFICATION_CHANNEL_ID = "10001";
    private static final String default_notification_channel_id = "default" ;


    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without the notif_game key, including ones with no extras at all, are ignored
        // and post nothing.
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("notif_game")) {

            // An android.resource URI points the sound at the bundled raw file instead of a system
            // tone.
            Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notification);

            Utility utility = new Utility();
            String lang = context.getString(R.string.language);
            String wordOfTheDay = utility.getRandomWord(lang, context);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, default_notification_channel_id) ;
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
            builder.setContentTitle(context.getString(R.string.title_activity_word_of_day));
            builder.setContentText("Today's word of the day is - "+wordOfTheDay+". Click to learn more and new words!");
            builder.setSound(soundUri);

            Intent notifyIntent = new Intent(context, MainActivity.class);
            notifyIntent.putExtra("wod", wordOfTheDay);

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addParentStack(MainActivity.class);
            stackBuilder.addNextIntent(notifyIntent);

            // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent across alarms and
            // overwrites its extras, so a tap delivers the newest word even if an older
            // notification is still showing.
            PendingIntent resultPendingIntent =
                    stackBuilder.getPendingIntent(
                            0,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );
            builder.setContentIntent(resultPendingIntent);
            builder.setAutoCancel(true);

            // Replaces the "default" channel given to the constructor, and must match the channel
            // id created below for the notification to appear on Android 8 and later.
            builder.setChannelId(NOTIFICATION_CHANNEL_ID);
            Notification notification = builder.build();
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Channels exist only from Android 8. Creating one whose id already exists adds no
            // duplicate, so repeating this on every alarm leaves a single channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "NOTIFICATION_CHANNEL_NAME", importance);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            // Without a notification-id extra the id is 0, so each such alarm replaces the
            // previous notification instead of stacking.
            int id = intent.getIntExtra(NOTIFICATION_ID, 0);
            notificationManager.notify(id, notification);
        }

    }
}
