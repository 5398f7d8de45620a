/*
 * Robolectric tests drive each background job of the app against a local HTTP server listening at
 * token_server_url. setUp opens the app's preferences and starts the server, and tearDown stops
 * it. Token uploads run on their own thread, so tests poll the stored "synced" flag instead of
 * asserting right away. Tests idle the main looper so that queued broadcasts and posted work run
 * before anything is checked.
 */
package com.velranex.luganda.english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import tokenserver.TokenServer;

@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    private Context context;
    private SharedPreferences prefs;
    private TokenServer server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences(MainActivity.myPref, Context.MODE_PRIVATE);
        // A new server per test binds the URL's port; stopping it in tearDown lets the next test
        // bind the same port.
        server = new TokenServer(context.getString(R.string.token_server_url));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void goOffline() {
        // A null active network makes Utils.isConnectedToInternet report offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private void storeToken(String token, boolean synced) {
        // commit writes synchronously, so the app code that runs next already sees these values.
        prefs.edit().putString(MainActivity.firebaseKey, token).putBoolean(MainActivity.synced, synced).commit();
    }

    private ScheduledAlarm scheduledAlarm() {
        // Returns null when nothing is scheduled.
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
    }

    /** Waits for the token upload's thread to store the given "synced" flag. */
    private void awaitSynced(boolean synced) throws InterruptedException {
        // Polls up to 100 times, 50 ms apart, about 5 s in all. The default is the opposite of the
        // wanted value, so a key not yet written keeps the loop waiting. A timeout returns quietly
        // and leaves the assertions that follow to fail.
        for (int i = 0; i < 100 && prefs.getBoolean(MainActivity.synced, !synced) != synced; i++) {
            Thread.sleep(50);
        }
    }

    private void assertNothingSent() throws InterruptedException {
        // Nothing signals that no upload happened, so the check waits a fixed 300 ms before
        // reading what the server received.
        Thread.sleep(300);
        assertTrue(server.tokens().isEmpty());
    }

    private List<Notification> notifications() {
        // Runs queued main-thread work, such as a receiver's onReceive, before the posted
        // notifications are read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    // Job 1: launch

    @Test
    public void launchOnlineSendsTheFirebaseTokenAndSchedulesTheAlarm() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        awaitSynced(true);

        // The instance token stays the same for the whole run, so it equals the token that launch
        // uploaded.
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        assertEquals(Collections.singletonList(token), server.tokens());
        assertEquals(token, prefs.getString(MainActivity.firebaseKey, null));
        assertTrue(prefs.getBoolean(MainActivity.synced, false));
        assertEquals(AlarmManager.INTERVAL_DAY, scheduledAlarm().interval);
    }

    @Test
    public void launchOfflineSchedulesTheAlarmAndSendsNothing() throws Exception {
        goOffline();
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(scheduledAlarm());
        assertNothingSent();
        // Offline, launch does not even store the token.
        assertFalse(prefs.contains(MainActivity.firebaseKey));
    }

    @Test
    public void launchWithASyncedTokenSendsNothing() throws Exception {
        // A token already marked synced means launch has no upload to do.
        storeToken("synced-token", true);
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        assertNothingSent();
    }

    // Job 2: word of the day

    @Test
    public void deliveredAlarmPostsTheWordOfTheDay() throws Exception {
        new Utils().setAlarmForNotification(context);
        // Sending the operation fires the alarm at once instead of waiting for 9:00.
        scheduledAlarm().operation.send();

        List<Notification> posted = notifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals(AlarmReceiver.NOTIFICATION_CHANNEL_ID, notification.getChannelId());
        assertEquals(context.getString(R.string.title_activity_word_of_day), notification.extras.getCharSequence(Notification.EXTRA_TITLE));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // The word is taken from the open intent's "wod" extra; the text must embed that word, and
        // it must appear quoted in word.json.
        String word = open.getStringExtra("wod");
        assertEquals("Today's word of the day is - " + word + ". Click to learn more and new words!",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The "\\A" delimiter makes the whole asset a single token.
        String words = new Scanner(context.getAssets().open("word.json"), "UTF-8").useDelimiter("\\A").next();
        assertTrue(words.contains("\"" + word + "\""));
    }

    @Test
    public void intentWithoutNotifGamePostsNothing() {
        // The intent lacks the "notif_game" extra.
        context.sendBroadcast(new Intent(context, AlarmReceiver.class).putExtra(AlarmReceiver.NOTIFICATION_ID, 1));

        assertTrue(notifications().isEmpty());
    }

    // Job 3: re-arm after boot

    @Test
    public void bootCompletedSchedulesTheAlarm() {
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        ScheduledAlarm alarm = scheduledAlarm();
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    // Job 4: resync when back online

    @Test
    public void backOnlineSendsTheUnsyncedToken() throws Exception {
        storeToken("stored-token", false);
        // The default shadow network is connected, so the receiver resends the stored unsynced
        // token.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        awaitSynced(true);

        assertEquals(Collections.singletonList("stored-token"), server.tokens());
        assertTrue(prefs.getBoolean(MainActivity.synced, false));
    }

    @Test
    public void connectivityChangeWhileOfflineSendsNothing() throws Exception {
        storeToken("stored-token", false);
        goOffline();
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        assertNothingSent();
        // A default of true makes a missing key fail too, so the flag must still be stored as
        // false.
        assertFalse(prefs.getBoolean(MainActivity.synced, true));
    }

    // Job 5: Firebase messaging service

    @Test
    public void newTokenOnlineIsSent() throws Exception {
        // Calls the messaging callback directly on the created service.
        Robolectric.setupService(TranslatorFireBaseInstanceIdService.class).onNewToken("new-token");
        awaitSynced(true);

        assertEquals(Collections.singletonList("new-token"), server.tokens());
        assertEquals("new-token", prefs.getString(MainActivity.firebaseKey, null));
    }

    @Test
    public void newTokenOfflineIsStoredUnsynced() throws Exception {
        goOffline();
        Robolectric.setupService(TranslatorFireBaseInstanceIdService.class).onNewToken("new-token");

        assertNothingSent();
        assertEquals("new-token", prefs.getString(MainActivity.firebaseKey, null));
        assertFalse(prefs.getBoolean(MainActivity.synced, true));
    }

    @Test
    public void messageReceivedSchedulesTheAlarm() {
        Robolectric.setupService(TranslatorFireBaseInstanceIdService.class).onMessageReceived(new RemoteMessage());

        assertNotNull(scheduledAlarm());
    }

    // The token upload's failure paths: the token is kept unsynced for a later retry

    @Test
    public void tokenRefusedByTheServerIsKeptUnsynced() throws Exception {
        // The server answers 400 for an empty token, so it is stored as "" with synced false.
        new Utils().sendFCMTokenToServer("", context, prefs);
        // A missing key reads as the default true here, so the loop waits until the worker writes
        // false.
        awaitSynced(false);

        assertEquals("", prefs.getString(MainActivity.firebaseKey, null));
        assertFalse(prefs.getBoolean(MainActivity.synced, true));
    }

    @Test
    public void tokenForAnUnreachableServerIsKeptUnsynced() throws Exception {
        // With nothing listening, the connection fails with an IOException instead of getting a
        // response.
        server.stop();
        new Utils().sendFCMTokenToServer("lost-token", context, prefs);
        awaitSynced(false);

        assertEquals("lost-token", prefs.getString(MainActivity.firebaseKey, null));
        assertFalse(prefs.getBoolean(MainActivity.synced, true));
    }
}
