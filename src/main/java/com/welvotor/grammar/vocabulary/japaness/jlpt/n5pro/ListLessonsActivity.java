/*
 * Lists lessons in one of three ways, chosen in handleIntent by the intent's action. A picked
 * search suggestion opens that lesson directly and closes this screen. A search lists the lesson
 * ids the content provider returns. Otherwise cat_id picks a category, or 0 picks the favourites.
 * In that last case handleIntent only sets catId (and may start a download), while onResume and
 * the download callback fill the list through showLessons. Rows open KanjiActivity through its
 * open helper.
 */
package com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.entities.Cat;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.entities.DaoSession;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.entities.Lesson;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.entities.LessonDao;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.helper.TrungstormsixHelper;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.provider.SearchTiengNhatContentProvider;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.service.MyService;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.view.LessonItemView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * The lessons of a category (extra cat_id; 0 lists the favourites), downloaded when online, or the
 * lessons that a search finds. A row opens the lesson in KanjiActivity.
 */
public class ListLessonsActivity extends BaseActivity {

    TrungstormsixHelper helper;
    DaoSession daoSession;
    ListView listView;
    ArrayAdapter<Lesson> adapter;
    /**
     * Stays null on the search and suggestion paths, so onResume does not replace search results
     * with a category list.
     */
    Long catId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        helper = new TrungstormsixHelper(this);
        daoSession = ((App) getApplication()).getDaoSession();

        adapter = new ArrayAdapter<Lesson>(this, 0, new ArrayList<Lesson>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows are reused, and the row number starts at 1: position 0 shows as 1.
                LessonItemView row = convertView != null ? (LessonItemView) convertView : new LessonItemView(getContext());
                row.setLesson(getItem(position), position + 1);
                return row;
            }
        };
        listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                KanjiActivity.open(ListLessonsActivity.this, adapter.getItem(position));
            }
        });

        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent means later getIntent calls, such as the page extra read in
        // ListKanjiLessonsActivity, see the new intent.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // favourites may have changed in KanjiActivity
        if (catId != null) {
            // onCreate only sets catId, so the first fill of a category or favourites list happens
            // here, after onCreate.
            showLessons();
        }
    }

    private void handleIntent(Intent intent) {
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            // a picked search suggestion: content://…/lessons/{id}
            KanjiActivity.open(this, daoSession.getLessonDao().load(Long.valueOf(intent.getData().getLastPathSegment())));
            // The screen closes after opening the lesson, so it never shows the suggestion route
            // itself.
            finish();
        } else if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            setTitle(query);
            showSearch(query);
        } else {
            // A missing extra gives 0, which showLessons treats as the favourites.
            catId = intent.getLongExtra("cat_id", 0);
            Cat cat = daoSession.getCatDao().load(catId);
            // Any id with no Cat row, including 0, gets the favourites title.
            setTitle(cat != null ? cat.getTitle() : getString(R.string.favorite));
            // No download happens for the favourites or when offline. The local rows still appear
            // through onResume.
            if (catId != 0 && helper.isInternetConnected()) {
                downloadLessons();
            }
        }
    }

    protected void showLessons() {
        List<Lesson> lessons;
        // The Long catId is unboxed here for the comparison with 0.
        if (catId == 0) {
            // Liked lessons from every category, in no set order.
            lessons = daoSession.getLessonDao().queryBuilder().where(LessonDao.Properties.Liked.eq(true)).list();
        } else {
            lessons = KanjiActivity.getLessons(daoSession, catId);
        }
        // The list is replaced rather than appended to, so repeated calls from onResume and the
        // download callback do not duplicate rows.
        adapter.clear();
        adapter.addAll(lessons);
    }

    private void showSearch(String query) {
        adapter.clear();
        // The query text goes to the provider as its only selection argument. Projection,
        // selection and sort order are all null.
        Cursor cursor = getContentResolver().query(SearchTiengNhatContentProvider.CONTENT_URI, null, null, new String[]{query}, null);
        // the provider hands the cursor over on its first row
        if (cursor.getCount() > 0) {
            do {
                // Column 0 holds a lesson id, and each id is loaded as a full Lesson from the DAO.
                adapter.add(daoSession.getLessonDao().load(cursor.getLong(0)));
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    private void downloadLessons() {
        // For catId 5 this requests SERVER_LINK + "/lessons/list/5?lang=en".
        Ion.with(this)
                .load(AppConfig.SERVER_LINK + "/lessons/list/" + catId + "?lang=en")
                .asString()
                .withResponse()
                .setCallback(new FutureCallback<Response<String>>() {
                    @Override
                    public void onCompleted(Exception e, Response<String> result) {
                        // A null result or any status other than 200 does nothing, so the list
                        // keeps its local rows.
                        if (result != null && result.getHeaders().code() == 200) {
                            try {
                                MyService.saveLessons(daoSession.getLessonDao(), result.getResult());
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            // This runs even when parsing failed, so it shows whatever saveLessons
                            // stored before the error.
                            showLessons();
                        }
                    }
                });
    }
}
