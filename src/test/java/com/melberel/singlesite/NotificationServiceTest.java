/*
 * Tests NotificationService with Robolectric. check() stores the last post seen, creates the
 * service, and waits in order: first for the service's thread, then for AsyncTask.SERIAL_EXECUTOR
 * to drain, then for the service to stop itself. It then returns every notification posted.
 * turnNotificationsOn and check are static so that HtmlSiteTest can run the same check against a
 * scraped site.
 */
package com.melberel.singlesite;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;
import java.util.concurrent.FutureTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationServiceTest extends SiteTestBase {

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static void turnNotificationsOn() {
        // Both values go to the default preferences: "notifs" enables checks and "notifTimerKey"
        // gives the interval in minutes.
        PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .putBoolean("notifs", true).putInt("notifTimerKey", 15).commit();
    }

    /** Runs one check of the service, as the alarm starts it, with this last post seen. */
    static List<Notification> check(String newestPost) throws Exception {
        context().getSharedPreferences("PREFERENCE", Context.MODE_MULTI_PROCESS).edit()
                .putString("newest_post", newestPost).commit();
        // Only create() is run; the test then waits on the work that the service's onCreate has
        // started.
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class).create();
        // once the service's thread has handed on its fetch, a task queued behind it ends after it
        service.get().thr.join();
        // SERIAL_EXECUTOR runs tasks one at a time in queue order, so by the time this empty task
        // completes, the fetch queued before it has finished. fetched.get() blocks until then.
        FutureTask<Void> fetched = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(fetched);
        fetched.get();
        // Stopping itself is the service's signal that it has posted, or skipped, its
        // notification.
        await(() -> shadowOf(service.get()).isStoppedBySelf());
        return shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    @Test
    public void theServiceCountsAndListsThePostsNewerThanTheLastSeen() throws Exception {
        turnNotificationsOn();
        launch();
        // Posts 0, 1 and 2 are newer than post 3, so the count is "3" and the text lists their
        // three titles.
        List<Notification> posted = check(site.post(3).get("url").getAsString());
        assertEquals(1, posted.size());
        assertEquals("3", posted.get(0).extras.getCharSequence(Notification.EXTRA_INFO_TEXT).toString());
        String sep = System.getProperty("line.separator");
        assertEquals(site.post(0).get("title").getAsString() + sep + site.post(1).get("title").getAsString()
                        + sep + site.post(2).get("title").getAsString(),
                posted.get(0).extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
    }

    @Test
    public void nothingIsPostedWhenTheNewestPostWasSeen() throws Exception {
        turnNotificationsOn();
        launch();
        // When the newest post is the one already seen, no notification is posted.
        assertTrue(check(site.post(0).get("url").getAsString()).isEmpty());
    }

    @Test
    public void nothingIsPostedWhileNotificationsAreOff() throws Exception {
        // "notifs" is never set here, so nothing is posted even though three newer posts exist.
        launch();
        assertTrue(check(site.post(3).get("url").getAsString()).isEmpty());
    }

    @Test
    public void theNotificationLeavesOutLinkAndNsfwPosts() throws Exception {
        turnNotificationsOn();
        launch();
        // posts 5 and 6 are filtered, so five newer posts remain before post 7
        Notification posted = check(site.post(7).get("url").getAsString()).get(0);
        assertEquals("5", posted.extras.getCharSequence(Notification.EXTRA_INFO_TEXT).toString());
        String titles = posted.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString();
        assertFalse(titles, titles.contains("After Dark") || titles.contains("Around the Web"));
    }

    @Test
    public void theAlarmRunsTheServiceAtTheChosenIntervalWhileNotificationsAreOn() throws Exception {
        turnNotificationsOn();
        launch();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // 15 minutes is 15 * 60 * 1000 = 900000 ms, the value that turnNotificationsOn stored.
        assertEquals(15 * 60 * 1000L, alarm.getIntervalMs());
        assertEquals(NotificationService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // With the flag off, pausing and resuming the activity is expected to leave no alarm
        // scheduled.
        Constants.NOTIFICATIONS = false;
        controller.pause().resume();
        assertNull(alarms.getNextScheduledAlarm());
    }
}
