/*
 * Exercises the test screens: the list with its state icons and result history, answering and
 * finishing a test, the twelve-hour cache of the test list, and the listening page's clip download
 * and playback. Helpers open a list from a home tile and wait for its one entry, then reach rows,
 * question rows and radio answers through the adapters. Media timing runs on the main looper's
 * clock, which playedTime advances, while the download is awaited in real time.
 */
package com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.entities.TestResult;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.helper.TrungstormsixHelper;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.helper.Utilities;

import java.io.File;
import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TestsTest extends AppTestBase {

    /**
     * Opens the list from the given home tile and waits until the adapter holds its one test,
     * which is loaded after the activity starts.
     */
    static ListTestsActivity openTests(int tile) throws Exception {
        MainActivity main = LessonsTest.home();
        main.findViewById(tile).performClick();
        ListTestsActivity list = LessonsTest.next(main, ListTestsActivity.class);
        idleUntil(() -> list.adapter.getCount() == 1);
        return list;
    }

    static View row(ListTestsActivity list, int id) {
        ListView listView = (ListView) list.findViewById(R.id.list);
        // Builds a new row view from the adapter on each call, so each read reflects the results
        // and progress stored at that moment.
        return list.adapter.getView(0, null, listView).findViewById(id);
    }

    /** The question rows of a test page. */
    static ViewGroup questions(MainTestActivity test, int page) {
        // The page's view comes from its fragment in the pager adapter, so the page must already
        // have been created.
        return (ViewGroup) test.adapter.getPage(page).getView().findViewById(R.id.questions);
    }

    static RadioButton answer(MainTestActivity test, int page, int question, int answer) {
        return (RadioButton) ((RadioGroup) questions(test, page).getChildAt(question).findViewById(R.id.answes)).getChildAt(answer);
    }

    @Test
    public void listShowsStateIconsAndResultHistory() throws Exception {
        ListTestsActivity list = openTests(R.id.testNguphapn5);
        assertEquals("Grammar test 1", ((TextView) row(list, R.id.lessonTitle)).getText().toString());
        // A test with no results and no saved progress shows the plain test icon and hides its
        // history button.
        assertEquals(R.drawable.ic_test, shadowOf(((ImageView) row(list, R.id.lessonImg)).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, row(list, R.id.history).getVisibility());

        dao().getTestResultDao().insert(new TestResult(null, 3L, 0, 40, new Date(1000)));
        dao().getTestResultDao().insert(new TestResult(null, 3L, 0, 90, new Date(2000)));
        // Any saved progress under the key for category 3 and test 0, even an empty list, turns
        // the icon into the sand clock; the stored results make the history button visible.
        list.helper.setStringPref(MainTestActivity.progressKey(3L, 0), "[]");
        assertEquals(R.drawable.ic_sand_clock, shadowOf(((ImageView) row(list, R.id.lessonImg)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, row(list, R.id.history).getVisibility());

        row(list, R.id.history).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The history dialog lists both results, with the later-dated one (90%) first.
        ListView results = (ListView) shadowOf(dialog).getView();
        assertEquals(2, results.getAdapter().getCount());
        View newest = results.getAdapter().getView(0, null, results);
        assertTrue(((TextView) newest.findViewById(R.id.lessonTitle)).getText().toString().endsWith("(90%)"));
    }

    @Test
    public void answeringAndFinishingATest() throws Exception {
        ListTestsActivity list = openTests(R.id.testNguphapn5);
        shadowOf((ListView) list.findViewById(R.id.list)).performItemClick(0);
        Intent intent = shadowOf(list).getNextStartedActivity();
        // The intent from the item click is kept, so the activity can be rebuilt from it below to
        // check restored answers.
        MainTestActivity test = Robolectric.buildActivity(MainTestActivity.class, intent).setup().get();
        assertEquals(2, test.adapter.getCount());
        assertEquals(2, questions(test, 0).getChildCount());
        answer(test, 0, 0, 0).performClick();
        // A single chosen answer is enough for the list to count the test as in progress.
        assertTrue(list._checkInProgress(0));

        // leaving and coming back restores the answer
        test = Robolectric.buildActivity(MainTestActivity.class, intent).setup().get();
        assertTrue(answer(test, 0, 0, 0).isChecked());
        answer(test, 0, 1, 1).performClick();
        answer(test, 1, 0, 0).performClick();

        shadowOf(test).clickMenuItem(R.id.finish);
        assertTrue(test.isTestFinish());
        assertFalse(list._checkInProgress(0));
        TestResult result = dao().getTestResultDao().loadAll().get(0);
        // The answer chosen at page 0, question 1 is marked wrong below. A score of 66 is what
        // integer division gives for two right out of three: 200 / 3 = 66.
        assertEquals(66, result.getResult());
        assertEquals(Long.valueOf(3), result.getCat_id());
        assertEquals("Your score: 66%", MainActivityTest.toastText());
        View first = questions(test, 0).getChildAt(0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.explaination).getVisibility());
        assertEquals(test.getResources().getColor(R.color.wrong), answer(test, 0, 1, 1).getCurrentTextColor());
        assertEquals(test.getResources().getColor(R.color.correct), answer(test, 0, 1, 0).getCurrentTextColor());
    }

    @Test
    public void unansweredQuestionsScoreNothing() throws Exception {
        ListTestsActivity list = openTests(R.id.testTuvungn5);
        shadowOf((ListView) list.findViewById(R.id.list)).performItemClick(0);
        MainTestActivity test = LessonsTest.next(list, MainTestActivity.class);
        shadowOf(test).clickMenuItem(R.id.finish);
        assertEquals(0, dao().getTestResultDao().loadAll().get(0).getResult());
        // The vocabulary test has a single question on its first page, and with nothing chosen it
        // scores zero.
        assertEquals(1, questions(test, 0).getChildCount());
    }

    @Test
    public void testListIsKeptForTwelveHours() throws Exception {
        openTests(R.id.testKanjiN5);
        // With the server stopped, the second open still lists the test, read from the cached file
        // tests_12.json.
        server.stop();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.testKanjiN5).performClick();
        assertEquals(1, LessonsTest.next(main, ListTestsActivity.class).adapter.getCount());

        File cache = new File(main.getFilesDir(), "tests_12.json");
        // Ageing that file to 13 hours and going offline leaves the list empty and shows the
        // prompt to connect.
        cache.setLastModified(System.currentTimeMillis() - 13 * 60 * 60 * 1000L);
        setOnline(false);
        main.findViewById(R.id.testKanjiN5).performClick();
        assertEquals(0, LessonsTest.next(main, ListTestsActivity.class).adapter.getCount());
        assertEquals(main.getString(R.string.connect_internet_to_load_test), MainActivityTest.toastText());
        // Gives the inherited server field a running server again, since the one it held was
        // stopped above.
        server = new contentserver.ContentServer(new File("stubs"), 0);
    }

    /** Where the listening test's clip is stored. */
    static File clip() {
        // The clip is stored as 141.mp3 in the app's file directory; both the download check and
        // the player's data source use this path.
        return new File(TrungstormsixHelper.getFileDir(RuntimeEnvironment.getApplication()) + "/141.mp3");
    }

    /** The listening test's first page, with its clip's local file known to the player. */
    static ActivityController<MainTestActivity> openListening() throws Exception {
        ListTestsActivity list = openTests(R.id.testListeningN5);
        shadowOf((ListView) list.findViewById(R.id.list)).performItemClick(0);
        ActivityController<MainTestActivity> test = Robolectric.buildActivity(MainTestActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        // ShadowMediaPlayer must have media info for a data source before it will prepare it. The
        // 65,000 ms given here is the duration that later shows as 1:05.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip().getPath()), new ShadowMediaPlayer.MediaInfo(65000, 0));
        return test;
    }

    static void tap(View view) {
        // Sending down and up through dispatchTouchEvent reaches any OnTouchListener on the view,
        // which performClick would bypass.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    static String playedTime(View page) {
        // Advances the main looper's clock by two seconds, so the label of a playing clip moves by
        // 0:02 while a stopped one stays put.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        return ((TextView) page.findViewById(R.id.songCurrentDurationLabel)).getText().toString();
    }

    @Test
    public void listeningClipDownloadsAndPlays() throws Exception {
        File clip = clip();
        ActivityController<MainTestActivity> test = openListening();
        View page = test.get().adapter.getPage(0).getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.mediaplayer).getVisibility());

        tap(page.findViewById(R.id.btnPlay));
        assertEquals(View.VISIBLE, page.findViewById(R.id.download_progress).getVisibility());
        // a second tap while the file is written leaves the clip to the download
        for (int i = 0; i < 500 && !clip.exists(); i++) Thread.sleep(10);
        tap(page.findViewById(R.id.btnPlay));
        assertNotEquals(test.get().getString(R.string.preparing_audio), ((TextView) page.findViewById(R.id.songCurrentDurationLabel)).getText().toString());
        idleUntil(() -> page.findViewById(R.id.download_progress).getVisibility() == View.GONE);
        // The stored clip matches the served file in length, so the download wrote it whole.
        assertEquals(new File("stubs/media/listening1.mp3").length(), clip.length());

        // The clip starts once the download ends, with no further tap: two seconds of looper time
        // show 0:02.
        assertEquals("0:02", playedTime(page));
        assertEquals("1:05", ((TextView) page.findViewById(R.id.songTotalDurationLabel)).getText().toString());
        // A third tap stops the progress: two more seconds leave the label at 0:02.
        tap(page.findViewById(R.id.btnPlay));
        assertEquals("0:02", playedTime(page));
        // leaving the page resets the player and stops the updates
        test.pause();
        assertEquals("0:02", playedTime(page));
    }

    @Test
    public void clipThatCannotBePlayedShowsTheError() throws Exception {
        View page = openListening().get().adapter.getPage(0).getView();
        // Registers an exception for the clip's data source, so the player fails on it and the
        // test can check that the toast shows the exception's message.
        ShadowMediaPlayer.addException(DataSource.toDataSource(clip().getPath()), new SecurityException("clip unreadable"));
        tap(page.findViewById(R.id.btnPlay));
        idleUntil(() -> page.findViewById(R.id.download_progress).getVisibility() == View.GONE);
        assertEquals("clip unreadable", MainActivityTest.toastText());
    }

    @Test
    public void timerLabels() {
        Utilities utilities = new Utilities();
        // Seconds are truncated, not rounded: 5999 ms shows 0:05. Hours appear only when nonzero:
        // 3,725,000 ms is 1 h 2 min 5 s and shows 1:02:05, while 600,000 ms stays 10:00.
        assertEquals("0:05", utilities.milliSecondsToTimer(5999));
        assertEquals("10:00", utilities.milliSecondsToTimer(600000));
        assertEquals("1:02:05", utilities.milliSecondsToTimer(3725000));
    }
}
