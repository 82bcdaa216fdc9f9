/*
 * Drives the lesson screens end to end under Robolectric, against the content server that
 * AppTestBase starts. The helpers chain the flow: home waits for the category sync, openList
 * clicks a tile and waits for its list, next starts whichever activity the previous one asked for,
 * and pageText reads text from one pager page. The tests cover opening grammar and kanji lessons,
 * marking favourites, updating stored lessons, and search through the content provider and search
 * intents.
 */
package com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.entities.Lesson;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.provider.SearchTiengNhatContentProvider;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.service.MyService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class LessonsTest extends AppTestBase {

    /** The home screen after its category sync. */
    static MainActivity home() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The sync answers on another thread, so this polls until the five categories are stored
        // before any tile is used.
        idleUntil(() -> dao().getCatDao().count() == 5);
        return main;
    }

    /** Starts the activity that the given one asked for. */
    static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails early, with both class names in the message, if the screen started a different
        // activity than expected.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The text of a view of the kanji page at position. */
    static String pageText(KanjiActivity kanji, int position, int id) {
        View page = ((FragmentPagerItemAdapter) kanji.viewPager.getAdapter()).getPage(position).getView();
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    static ListLessonsActivity openList(MainActivity main, int tile, int count) throws Exception {
        main.findViewById(tile).performClick();
        // The kanji tile opens a subclass of the list screen; every other tile opens the base
        // class.
        Class<? extends ListLessonsActivity> type = tile == R.id.kanjiN5 ? ListKanjiLessonsActivity.class : ListLessonsActivity.class;
        ListLessonsActivity list = next(main, type);
        // Lessons are downloaded asynchronously, so this waits until the adapter holds the
        // expected count.
        idleUntil(() -> list.adapter.getCount() == count);
        return list;
    }

    @Test
    public void lessonTileListsDownloadedLessonsAndOpensOne() throws Exception {
        ListLessonsActivity list = openList(home(), R.id.nguphapn5, 2);
        assertEquals("N5 Grammar", list.getTitle());
        View row = list.listView.getAdapter().getView(1, null, list.listView);
        // Row 1 shows its 1-based number, 2, before the title.
        assertEquals("2. 〜か", ((TextView) row.findViewById(R.id.lessonTitle)).getText().toString());

        shadowOf(list.listView).performItemClick(1);
        KanjiActivity lesson = next(list, KanjiActivity.class);
        // The pager opens at the clicked row's index, not at the first page.
        assertEquals(1, lesson.viewPager.getCurrentItem());
        assertEquals("〜か", pageText(lesson, 1, R.id.kanji));
        assertTrue(pageText(lesson, 1, R.id.lesson).contains("Are you a student?"));
    }

    /**
     * Native graphics mode makes drawing produce real pixels, which the thumbnail check below
     * reads.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void kanjiRowOpensPagerAtItsPosition() throws Exception {
        ListLessonsActivity list = openList(home(), R.id.kanjiN5, 3);
        shadowOf(list.listView).performItemClick(2);
        KanjiActivity kanji = next(list, KanjiActivity.class);
        assertEquals(3, kanji.viewPager.getAdapter().getCount());
        // Row 2 of three: the pager holds every kanji of the category and starts at the clicked
        // one.
        assertEquals(2, kanji.getPosition());
        assertEquals(2, kanji.viewPager.getCurrentItem());
        assertEquals("火", pageText(kanji, 2, R.id.kanji));
        assertEquals(View.GONE, ((FragmentPagerItemAdapter) kanji.viewPager.getAdapter()).getPage(2).getView().findViewById(R.id.drawImage).getVisibility());

        // the first lesson's thumbnail (a purple disc) loads from the stand-in once drawn
        kanji.viewPager.setCurrentItem(0);
        // Idling lets the pager build page 0 before its view is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ImageView image = (ImageView) ((FragmentPagerItemAdapter) kanji.viewPager.getAdapter()).getPage(0).getView().findViewById(R.id.drawImage);
        // Sized after layout; the check reads the centre pixel on each round.
        Bitmap drawn = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        idleUntil(() -> {
            image.draw(new Canvas(drawn));
            // Advancing the looper clock by 100 ms each round gives the image load's callbacks
            // time to reach the view.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2) == Color.rgb(106, 27, 154);
        });
    }

    @Test
    public void markedLessonIsAFavouriteUntilUnmarked() throws Exception {
        MainActivity main = home();
        ListLessonsActivity list = openList(main, R.id.tuvungn5, 2);
        shadowOf(list.listView).performItemClick(0);
        KanjiActivity lesson = next(list, KanjiActivity.class);
        // The like menu item marks the open lesson as a favourite.
        shadowOf(lesson).clickMenuItem(R.id.like);

        main.findViewById(R.id.favorite).performClick();
        ListLessonsActivity favourites = next(main, ListLessonsActivity.class);
        assertEquals(1, favourites.adapter.getCount());
        assertEquals("食べる (たべる)", favourites.adapter.getItem(0).getTitle());

        shadowOf(lesson).clickMenuItem(R.id.like);
        // The favourites list rereads stored lessons on resume, so calling it here shows the
        // unmark.
        favourites.onResume();
        assertEquals(0, favourites.adapter.getCount());
    }

    @Test
    public void updateOfAStoredLessonKeepsOneRowAndItsMark() throws Exception {
        String json = "[{\"id\":5,\"cat_id\":7,\"thumbnail\":\"\",\"intro\":\"\",\"title\":\"<b>A</b>\",\"content\":\"c\",\"published\":1,\"updated_at\":\"2026-01-01 08:00:00\"}]";
        // saveLessons parses the JSON array and writes each lesson under its own id.
        MyService.saveLessons(dao().getLessonDao(), json);
        Lesson stored = dao().getLessonDao().load(5L);
        // Markup in the incoming title is stripped before storing.
        assertEquals("A", stored.getTitle());
        stored.setLiked(true);
        dao().getLessonDao().update(stored);

        // The same id 5 arrives again: the row is updated in place, so the count stays 1 and the
        // locally set liked flag survives.
        MyService.saveLessons(dao().getLessonDao(), json.replace("<b>A</b>", "B"));
        assertEquals(1, dao().getLessonDao().count());
        assertEquals("B", dao().getLessonDao().load(5L).getTitle());
        assertTrue(dao().getLessonDao().load(5L).getLiked());
    }

    @Test
    public void searchSuggestsAndListsLessonsMatchingInsideTitles() throws Exception {
        for (String title : new String[]{"日", "月曜日", "火"}) {
            // All three lessons share category 12 and are inserted in this order, so the second
            // one sits at position 1 of that category.
            dao().getLessonDao().insert(new Lesson(null, title, "", "", "c", 12L, 1, false, 0, null));
        }
        // the query that the search framework builds from res/xml/searchable.xml
        Uri suggest = Uri.parse("content://" + SearchTiengNhatContentProvider.AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY);
        // Only one of the three titles contains the searched character, and not at its start.
        Cursor suggestions = App.getInstance().getContentResolver().query(suggest, null, " ?", new String[]{"曜"}, null);
        assertEquals(1, suggestions.getCount());
        assertEquals("月曜日", suggestions.getString(suggestions.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));

        Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "日");
        ListLessonsActivity results = Robolectric.buildActivity(ListLessonsActivity.class, search).setup().get();
        // Two titles contain the query character, one of them exactly equal to it.
        assertEquals(2, results.adapter.getCount());
        shadowOf(results.listView).performItemClick(1);
        Intent open = shadowOf(results).getNextStartedActivity();
        // The second result opens the lesson pager of its own category, at its position there.
        assertEquals(12L, open.getLongExtra("cat_id", 0));
        assertEquals(1, open.getIntExtra("position", -1));

        // a picked suggestion carries the lesson's id
        Intent picked = new Intent(Intent.ACTION_VIEW, Uri.parse(SearchTiengNhatContentProvider.CONTENT_URI + "/" + suggestions.getLong(0)));
        ListLessonsActivity route = Robolectric.buildActivity(ListLessonsActivity.class, picked).setup().get();
        // Resolving the suggestion's id lands on the same lesson, position 1 in category 12.
        assertEquals(1, shadowOf(route).getNextStartedActivity().getIntExtra("position", -1));
    }
}
