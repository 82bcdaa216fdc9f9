/*
 * Checks the reminder service: that it notifies at the eight o'clock hour only while no activity
 * is visible, fetches lessons when none is stored, keeps one timer across repeated starts, and
 * builds a notification that opens the lesson it names. clockAt sets the local hour by replacing
 * the JVM default time zone, and restoreZone puts the zone back after each test so that later
 * tests see the real one.
 */
package com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.entities.Lesson;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.service.MyService;

import java.util.Collections;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest extends AppTestBase {
    private final TimeZone defaultZone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(defaultZone);
    }

    /** A default time zone in which it is now half past the given hour. */
    static void clockAt(int hour) {
        // now is the number of milliseconds since UTC midnight, and the offset moves local time to
        // half past the hour. For hour 8 with now at 01:00 UTC (3,600,000 ms), the offset is
        // 30,600,000 − 3,600,000 = 27,000,000 ms, so local time reads 08:30.
        long now = System.currentTimeMillis() % (24 * 60 * 60 * 1000L);
        TimeZone.setDefault(new SimpleTimeZone((int) ((hour * 60 + 30) * 60 * 1000L - now), "test"));
    }

    static List<Notification> notifications() {
        return shadowOf(App.getInstance().getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /** The service as the app starts it, with its first timer check a second later. */
    static MyService startedService() {
        // Peeks at the intent the app queued without removing it, so the service is started with
        // exactly what the app sent.
        Intent started = shadowOf(App.getInstance()).peekNextStartedService();
        assertEquals(MyService.class.getName(), started.getComponent().getClassName());
        // the host's part: Ion asks the system whether the service runs
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = started.getComponent();
        shadowOf(App.getInstance().getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        // The service is built from that intent here, created and given one start command, so its
        // onCreate and onStartCommand run in that order.
        return Robolectric.buildService(MyService.class, started).create().startCommand(0, 1).get();
    }

    static void storeKanji() {
        for (String title : new String[]{"日", "月", "火"}) {
            // Stores three lessons in category 12 with one-character titles, so the service has
            // stored kanji to pick from.
            dao().getLessonDao().insert(new Lesson(null, title, "", "", "<p>" + title + "</p>", 12L, 1, false, 0, null));
        }
    }

    @Test
    public void remindsAtEightWhenNoActivityIsVisible() throws Exception {
        storeKanji();
        clockAt(9);
        startedService();
        // Sleeping past the first timer check, which comes a second after the start, gives a wrong
        // notification time to appear before the empty check.
        Thread.sleep(1500);
        assertTrue(notifications().isEmpty());

        clockAt(8);
        // While an activity is marked resumed, the eight o'clock check stays silent; after
        // activityPaused, the same start leads to one notification.
        App.activityResumed();
        startedService();
        Thread.sleep(1500);
        assertTrue(notifications().isEmpty());

        App.activityPaused();
        startedService();
        idleUntil(() -> notifications().size() == 1);
    }

    @Test
    public void downloadsTheKanjiWhenNoneIsStored() throws Exception {
        clockAt(8);
        startedService();
        idleUntil(() -> notifications().size() == 1);
        // With nothing stored beforehand, the three lessons of category 12 must have been fetched
        // from the content server during the reminder.
        assertEquals(3, KanjiActivity.getLessons(dao(), 12L).size());
    }

    static long timerThreads() {
        // java.util.Timer names its threads Timer-0, Timer-1 and so on, so counting those names
        // counts the live timers.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void repeatedStartsKeepOneTimerUntilDestroyed() throws Exception {
        clockAt(9);
        long before = timerThreads();
        // Two start commands on one service may add only a single timer thread, and destroy must
        // end it.
        ServiceController<MyService> service = Robolectric.buildService(MyService.class).create().startCommand(0, 1).startCommand(0, 2);
        idleUntil(() -> timerThreads() == before + 1);
        service.destroy();
        idleUntil(() -> timerThreads() == before);
    }

    @Test
    public void notificationOpensItsLesson() throws Exception {
        storeKanji();
        startedService().openNotification();
        Notification notification = notifications().get(0);
        String title = notification.extras.getString(Notification.EXTRA_TITLE);
        // The content intent holds a back stack with MainActivity first and the lesson screen
        // last; the last intent is the one built into an activity below.
        Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
        assertEquals(MainActivity.class.getName(), stack[0].getComponent().getClassName());

        KanjiActivity kanji = Robolectric.buildActivity(KanjiActivity.class, stack[stack.length - 1]).setup().get();
        String shown = kanji.getLesson(kanji.viewPager.getCurrentItem()).getTitle();
        assertEquals("Remember this kanji '" + shown + "'?", title);
        assertEquals(shown, LessonsTest.pageText(kanji, kanji.viewPager.getCurrentItem(), R.id.kanji));
    }
}
