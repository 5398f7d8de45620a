/*
 * Checks whether a network is up, schedules a daily repeating alarm that broadcasts to
 * AlarmReceiver, and uploads a messaging token to the token server on a background thread. The
 * methods share no fields. The upload's outcome reaches the rest of the app only through the two
 * preference keys it writes, and it writes them after sendFCMTokenToServer has already returned.
 */
package com.velranex.luganda.english;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;

public class Utils {
    private static final String TAG = "Utils";

    public static boolean isConnectedToInternet(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // No active network yields null, which counts as offline just like a network that exists
        // but is not connected.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /** Schedules the daily word-of-the-day alarm (at 9:00); calling it again replaces the same alarm. */
    public void setAlarmForNotification(Context context) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        // AlarmReceiver posts nothing unless this extra is present.
        intent.putExtra("notif_game", true);
        intent.putExtra(AlarmReceiver.NOTIFICATION_ID, 1);
        // A fixed request code of 0 and the same target make every call resolve to the same
        // PendingIntent. FLAG_UPDATE_CURRENT refreshes its extras instead of creating a second
        // one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 9);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // When 9:00 today has already passed or is right now, the first trigger moves a day ahead.
        // A call at 10:30 first fires at 9:00 tomorrow; a call at 7:00 fires at 9:00 today.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP fires on wall-clock time even when the device is asleep, then repeats every
        // INTERVAL_DAY.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    /** Off the main thread, posts the token to the token server; stores it with "synced" telling whether the server took it. */
    public void sendFCMTokenToServer(final String token, Context context, final SharedPreferences sharedpreferences) {
        // Reads the URL on the caller's thread, so the worker needs only the string and not the
        // Context.
        final String serverUrl = context.getString(R.string.token_server_url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays false on any IOException or any response other than 200.
                boolean sent = false;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = connection.getOutputStream();
                    // Sends a form body such as "token=a+b" for the token "a b".
                    out.write(("token=" + URLEncoder.encode(token, "UTF-8")).getBytes("UTF-8"));
                    out.close();
                    // Only 200 counts as synced, so the server's 400 for an empty token leaves
                    // this false.
                    sent = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
                    connection.disconnect();
                } catch (IOException e) {
                    Log.e(TAG, "Sending the token failed", e);
                }
                // Both outcomes store the token, so an unsent token is kept with synced false; the
                // connectivity receiver later resends a token stored that way.
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putString(MainActivity.firebaseKey, token);
                editor.putBoolean(MainActivity.synced, sent);
                editor.commit();
            }
        }).start();
    }
}
