package com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.entities.Cat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

    @Test
    public void startShowsTilesAndMenu() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(activity.getSupportActionBar());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab).getVisibility());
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
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Downloading categories…", shadowOf(dialog).getMessage());
        idleUntil(() -> dao().getCatDao().count() == 5);
        assertFalse(dialog.isShowing());
        Cat kanji = dao().getCatDao().load(12L);
        assertEquals("Kanji N5", kanji.getTitle());
    }
}
