/*
 * Lists the tests of one category. loadTests first reads the file tests_{cat_id}.json, and only if
 * that gives no text does it download the list and write it to the file. showTests fills the
 * adapter with titles and keeps the parsed array in tests, so row i and tests[i] are the same
 * test. A click passes that test's JSON and its index to MainTestActivity. The index, together
 * with catId, is the key that _checkInProgress and _checkTest use to look up the unfinished answer
 * preference and the stored TestResult rows.
 */
package com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro;

import android.app.AlertDialog;
import android.content.Intent;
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
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.entities.TestResult;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.entities.TestResultDao;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.helper.TrungstormsixHelper;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.view.TestItemView;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.view.TestResultItemView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The tests of a category (extra cat_id), kept in a file for 12 hours. A row opens the test in
 * MainTestActivity; its icons tell an unfinished test and earlier results.
 */
public class ListTestsActivity extends BaseActivity {

    TrungstormsixHelper helper;
    TestResultDao testResultDao;
    Long catId;
    /**
     * Parallel to the adapter rows. It starts as an empty array until showTests parses a list.
     */
    JSONArray tests = new JSONArray();
    ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        helper = new TrungstormsixHelper(this);
        DaoSession daoSession = ((App) getApplication()).getDaoSession();
        testResultDao = daoSession.getTestResultDao();
        catId = getIntent().getLongExtra("cat_id", 0);
        Cat cat = daoSession.getCatDao().load(catId);
        if (cat != null) {
            setTitle(cat.getTitle());
        }

        adapter = new ArrayAdapter<String>(this, 0, new ArrayList<String>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TestItemView row = convertView != null ? (TestItemView) convertView : new TestItemView(ListTestsActivity.this);
                // Rows get a 0-based index, the same one the click handler passes to
                // MainTestActivity.
                row.setTest(getItem(position), position);
                return row;
            }
        };
        ListView listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ListTestsActivity.this, MainTestActivity.class);
                intent.putExtra("cat_id", catId);
                // Together with cat_id, this index identifies the test for its progress preference
                // and its TestResult rows.
                intent.putExtra("position", position);
                intent.putExtra("title", adapter.getItem(position));
                // The whole test object is handed over as text, so MainTestActivity needs no
                // download.
                intent.putExtra("test", tests.optJSONObject(position).toString());
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });

        loadTests();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // a test may have been started or finished since the rows were drawn
        adapter.notifyDataSetChanged();
    }

    private void loadTests() {
        // For catId 3 the file is "tests_3.json".
        final String fileName = "tests_" + catId + ".json";
        String cached = helper.readFromFile(fileName);
        // Any non-empty file is used as it is, so once written the list is not fetched again here.
        if (cached.length() > 0) {
            showTests(cached);
        } else if (helper.isInternetConnected()) {
            Ion.with(this)
                    .load(AppConfig.SERVER_LINK + "/tests/list/" + catId)
                    .asString()
                    .withResponse()
                    .setCallback(new FutureCallback<Response<String>>() {
                        @Override
                        public void onCompleted(Exception e, Response<String> result) {
                            if (result != null && result.getHeaders().code() == 200) {
                                // The file is written before showing, so the next visit takes the
                                // cached branch.
                                helper.writeToFile(result.getResult(), fileName);
                                showTests(result.getResult());
                            } else {
                                // Any error or non-200 status gives the same message as being
                                // offline.
                                helper.toast(R.string.connect_internet_to_load_test);
                            }
                        }
                    });
        } else {
            helper.toast(R.string.connect_internet_to_load_test);
        }
    }

    private void showTests(String json) {
        adapter.clear();
        try {
            // If parsing fails, tests keeps its previous array and the adapter stays empty.
            tests = new JSONArray(json);
            for (int i = 0; i < tests.length(); i++) {
                // A test without a title throws, so only the titles added before it remain as
                // rows.
                adapter.add(tests.getJSONObject(i).getString("title"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** The results of the test at pos, newest first. */
    private List<TestResult> getResults(int pos) {
        // Both catId and the test index must match, and the newest result comes first.
        return testResultDao.queryBuilder()
                .where(TestResultDao.Properties.Cat_id.eq(catId), TestResultDao.Properties.Position.eq(pos))
                .orderDesc(TestResultDao.Properties.Updated_at)
                .list();
    }

    public boolean _checkInProgress(int pos) {
        // Tests only whether a string is stored under the key that MainTestActivity writes while
        // answers are given.
        return helper.getStringPref(MainTestActivity.progressKey(catId, pos)) != null;
    }

    public boolean _checkTest(int pos) {
        // A test counts as taken once it has any stored TestResult.
        return !getResults(pos).isEmpty();
    }

    public void _alertListView(int pos) {
        ListView listView = new ListView(this);
        // The dialog lists the same rows as getResults, newest first.
        listView.setAdapter(new ArrayAdapter<TestResult>(this, 0, getResults(pos)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TestResultItemView row = convertView != null ? (TestResultItemView) convertView : new TestResultItemView(getContext());
                row.setTest(getItem(position));
                return row;
            }
        });
        new AlertDialog.Builder(this)
                .setTitle(R.string.test_history)
                .setView(listView)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
