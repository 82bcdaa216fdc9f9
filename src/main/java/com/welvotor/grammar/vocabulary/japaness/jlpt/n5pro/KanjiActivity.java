/*
 * Shows the lessons of one category as swipeable pages, one KanjiFragment per lesson, and opens at
 * the page given in the intent. open() computes that page by looking up the lesson in the same
 * list that onCreate later rebuilds with getLessons, so the index and the pages line up. The
 * options menu reads the lesson of the current page, toggles its liked flag and writes it through
 * LessonDao. Every page change rebuilds the menu so that the like or unlike title follows the
 * page.
 */
package com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.entities.Cat;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.entities.DaoSession;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.entities.Lesson;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.entities.LessonDao;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.fragments.KanjiFragment;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.helper.TrungstormsixHelper;

import java.util.List;

/**
 * The lessons of one category as pages (extras cat_id, position, title), opened at position. The
 * menu marks or unmarks the shown lesson as a favourite.
 */
public class KanjiActivity extends BaseActivity {

    public TrungstormsixHelper helper;

    LessonDao lessonDao;
    /**
     * Lessons in page order. Page i, getLesson(i) and the menu's lesson all use the same index.
     */
    List<Lesson> lessons;
    int position;
    ViewPager viewPager;

    /**
     * The lessons of a category, in the order of the pages: the Cat's relation, else the query by
     * cat_id. The reminder's position indexes this list too.
     */
    public static List<Lesson> getLessons(DaoSession daoSession, Long catId) {
        Cat cat = daoSession.getCatDao().load(catId);
        if (cat != null) {
            // The Cat relation list is resolved once per Cat object and is not refreshed
            // afterwards (see Cat.getLessons).
            return cat.getLessons();
        }
        // Used when no Cat row has this id, for example a category whose lessons exist without the
        // category itself.
        return daoSession.getLessonDao().queryBuilder().where(LessonDao.Properties.Cat_id.eq(catId)).build().list();
    }

    /** Opens the lesson among the pages of its category. */
    public static void open(Activity activity, Lesson lesson) {
        DaoSession daoSession = ((App) activity.getApplication()).getDaoSession();
        Intent intent = new Intent(activity, KanjiActivity.class);
        intent.putExtra("cat_id", lesson.getCat_id());
        // indexOf returns -1 when the lesson is not in its category's list, and that -1 is passed
        // on as the page to open.
        intent.putExtra("position", getLessons(daoSession, lesson.getCat_id()).indexOf(lesson));
        // The calling screen's title becomes this screen's title through the title extra.
        intent.putExtra("title", activity.getTitle().toString());
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pager);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setTitle(getIntent().getStringExtra("title"));

        helper = new TrungstormsixHelper(this);
        DaoSession daoSession = ((App) getApplication()).getDaoSession();
        lessonDao = daoSession.getLessonDao();
        // A missing cat_id extra becomes 0, so the lessons of category 0 are shown.
        lessons = getLessons(daoSession, getIntent().getLongExtra("cat_id", 0));
        position = getIntent().getIntExtra("position", 0);

        FragmentPagerItems.Creator pages = FragmentPagerItems.with(this);
        // Each lesson adds one page, titled with the lesson's title and always using
        // KanjiFragment.
        for (Lesson lesson : lessons) {
            pages.add(lesson.getTitle(), KanjiFragment.class);
        }
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new FragmentPagerItemAdapter(getSupportFragmentManager(), pages.create()));
        ((SmartTabLayout) findViewById(R.id.viewpagertab)).setViewPager(viewPager);
        // The requested page is set before the listener is added, so this first jump does not
        // trigger a menu rebuild.
        viewPager.setCurrentItem(position);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int page) {
                // Rebuilds the menu so that onPrepareOptionsMenu sets the like title for the newly
                // shown lesson.
                supportInvalidateOptionsMenu();
            }
        });
    }

    public Lesson getLesson(int position) {
        return lessons.get(position);
    }

    public int getPosition() {
        return position;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_kanji, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The title is unlike when the current lesson is already liked and like otherwise.
        menu.findItem(R.id.like).setTitle(getLesson(viewPager.getCurrentItem()).getLiked() ? R.string.unlike : R.string.like);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.like) {
            Lesson lesson = getLesson(viewPager.getCurrentItem());
            lesson.setLiked(!lesson.getLiked());
            // The toggle is written straight to the database. ListLessonsActivity reloads in
            // onResume, so its favourites list reflects the change on return.
            lessonDao.update(lesson);
            supportInvalidateOptionsMenu();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
