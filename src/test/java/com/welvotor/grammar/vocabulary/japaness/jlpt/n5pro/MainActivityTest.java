/*
 * Checks the home screen under Robolectric: its tiles and toolbar menu, and the category sync it
 * starts when resumed. Each test builds MainActivity against the content server from AppTestBase,
 * or first points AppConfig.SERVER_LINK elsewhere to force a stalled or failing sync. The tests
 * then poll with idleUntil because the download completes off the main thread, and toastText reads
 * the message of the latest toast.
 */
package com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.entities.Cat;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

    @Test
    public void startShowsTilesAndMenu() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(activity.getSupportActionBar());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab).getVisibility());
        // All nine tiles must be wired; the test only checks that a listener exists, not where it
        // leads.
        int[] tiles = {R.id.favorite, R.id.nguphapn5, R.id.tuvungn5, R.id.kanjiN5, R.id.testNguphapn5,
                R.id.testTuvungn5, R.id.testKanjiN5, R.id.testReadingN5, R.id.testListeningN5};
        for (int tile : tiles) {
            assertTrue(activity.findViewById(tile).hasOnClickListeners());
        }
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertNotNull(menu.findItem(R.id.search));
        assertNotNull(menu.findItem(R.id.sync));
        assertNotNull(menu.findItem(R.id.pro));
    }

    @Test
    public void firstResumeSyncsCategories() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // With an empty category table the dialog says downloading; the update test below shows
        // the wording used when rows already exist.
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Downloading categories…", shadowOf(dialog).getMessage());
        idleUntil(() -> dao().getCatDao().count() == 5);
        // The dialog closes once the categories are stored.
        assertFalse(dialog.isShowing());
        Cat kanji = dao().getCatDao().load(12L);
        assertEquals("Kanji N5", kanji.getTitle());
    }

    @Test
    public void leavingDuringTheSyncClosesItsDialog() throws Exception {
        // A listening socket that never answers keeps the sync request pending, so the dialog is
        // still up when the activity goes away.
        try (ServerSocket notAnswering = new ServerSocket(0)) {
            AppConfig.SERVER_LINK = "http://localhost:" + notAnswering.getLocalPort();
            ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
            ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
            home.pause().stop().destroy();
            // Destroying the activity must dismiss its dialog rather than leave it showing.
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void syncUpdatesRowsByIdAndMenuSyncsAtOnce() throws Exception {
        Cat old = new Cat();
        old.setId(3L);
        old.setTitle("old");
        // A stored category with id 3 switches the dialog to the updating wording.
        dao().getCatDao().insert(old);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Updating categories…", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Five rows, not six: the downloaded category with id 3 replaced the stored one instead of
        // being added.
        assertEquals(5, dao().getCatDao().count());
        assertEquals("N5 Grammar", dao().getCatDao().load(3L).getTitle());

        dao().getCatDao().load(3L).setTitle("changed");
        dao().getCatDao().update(dao().getCatDao().load(3L));
        // The sync menu item downloads again at once, restoring the server's title.
        shadowOf(activity).clickMenuItem(R.id.sync);
        idleUntil(() -> "N5 Grammar".equals(dao().getCatDao().load(3L).getTitle()));
        assertEquals(5, dao().getCatDao().count());
    }

    @Test
    public void failedSyncKeepsNextSyncTime() throws Exception {
        // An unknown path makes the request fail.
        AppConfig.SERVER_LINK = server.getUrl() + "/missing";
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The next-sync preference is not advanced when the download fails.
        assertEquals(0L, (long) activity.helper.getLongPref("nextSyncCats"));
        assertEquals(0, dao().getCatDao().count());
    }

    @Test
    public void tilesOfMissingCategories() throws Exception {
        // With no network the categories cannot load, so the tiles only show a toast.
        setOnline(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        activity.findViewById(R.id.nguphapn5).performClick();
        assertEquals(activity.getString(R.string.connect_internet_to_load_lessons), toastText());
        activity.findViewById(R.id.testNguphapn5).performClick();
        assertEquals(activity.getString(R.string.connect_internet_to_load_test), toastText());
        // Neither click opened a screen.
        assertNull(shadowOf(activity).getNextStartedActivity());

        setOnline(true);
        // Back online, the first click starts the category sync instead of opening a screen; once
        // the five categories exist, a second click opens the tests list.
        activity.findViewById(R.id.testNguphapn5).performClick();
        idleUntil(() -> dao().getCatDao().count() == 5);
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.findViewById(R.id.testNguphapn5).performClick();
        assertEquals(ListTestsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Reads the toast's text through its view, so it relies on the toast using a layout with a
     * text view of id R.id.text.
     */
    static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }
}
