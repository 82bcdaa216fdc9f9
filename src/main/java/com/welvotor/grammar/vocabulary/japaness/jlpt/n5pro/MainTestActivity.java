/*
 * Shows one test as pages, one TestFragment per question group, built from the saved unfinished
 * answer set if there is one, or else from the test extra's groups. setAnswer writes each answer
 * into groups in place and, while the test is open, saves the whole array under progressKey. The
 * finish action scores groups, stores a TestResult, clears that preference and sets testFinish,
 * then detaches and reattaches each created page so it redraws for the finished test.
 */
package com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.entities.TestResult;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.fragments.TestFragment;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.helper.TrungstormsixHelper;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One test (extras cat_id, position, title, test) as pages of question groups. Answers are kept as
 * an unfinished set until the finish action scores the test and saves a TestResult.
 */
public class MainTestActivity extends BaseActivity {

    public TrungstormsixHelper helper;

    Long catId;
    int position;
    /**
     * Each element is a group object with a "questions" array, and user_answer and correct are
     * read from those question objects.
     */
    JSONArray groups;
    /**
     * Once true, setAnswer stops saving progress and the finish action does nothing.
     */
    boolean testFinish = false;
    FragmentPagerItemAdapter adapter;

    /** The preference that holds the unfinished answer set of a test. */
    public static String progressKey(Long catId, int position) {
        // For catId 3 and position 2 the key is "test_progress_3_2".
        return "test_progress_" + catId + "_" + position;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pager);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setTitle(getIntent().getStringExtra("title"));

        helper = new TrungstormsixHelper(this);
        catId = getIntent().getLongExtra("cat_id", 0);
        position = getIntent().getIntExtra("position", 0);
        // A saved unfinished set replaces the test extra, so earlier answers come back when the
        // test is reopened.
        String unfinished = helper.getStringPref(progressKey(catId, position));
        try {
            groups = unfinished != null ? new JSONArray(unfinished)
                    : new JSONObject(getIntent().getStringExtra("test")).getJSONArray("groups");
        } catch (JSONException e) {
            // Bad JSON in either source leaves an empty array, so no pages are made.
            groups = new JSONArray();
        }

        FragmentPagerItems.Creator pages = FragmentPagerItems.with(this);
        for (int i = 0; i < groups.length(); i++) {
            // Tabs are numbered from 1: group 0 is titled "1".
            pages.add(String.valueOf(i + 1), TestFragment.class);
        }
        adapter = new FragmentPagerItemAdapter(getSupportFragmentManager(), pages.create());
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);
        ((SmartTabLayout) findViewById(R.id.viewpagertab)).setViewPager(viewPager);
    }

    public JSONObject getQuestions(int position) {
        return groups.optJSONObject(position);
    }

    /**
     * Records the answer (null for none) in the group's question; the user's own answers are saved
     * as the unfinished set.
     */
    public void setAnswer(int position, int question, String answer, boolean fromUser) {
        try {
            // JSONObject.NULL keeps the user_answer key present even when there is no answer.
            groups.getJSONObject(position).getJSONArray("questions").getJSONObject(question)
                    .put("user_answer", answer == null ? JSONObject.NULL : answer);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (fromUser && !testFinish) {
            // this.position is the test's index. The parameter named position is the group index.
            helper.setStringPref(progressKey(catId, this.position), groups.toString());
        }
    }

    public boolean isTestFinish() {
        return testFinish;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_test, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.finish) {
            if (!testFinish) {
                finishTest();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The percent of questions whose answer equals the correct one. */
    static int score(JSONArray groups) {
        int total = 0, right = 0;
        for (int i = 0; i < groups.length(); i++) {
            JSONArray questions = groups.optJSONObject(i).optJSONArray("questions");
            for (int j = 0; j < questions.length(); j++) {
                JSONObject question = questions.optJSONObject(j);
                total++;
                // Both sides are trimmed before comparing, so " A" matches "A".
                if (question.has("user_answer") && question.optString("user_answer").trim().equals(question.optString("correct").trim())) {
                    right++;
                }
            }
        }
        // Integer division truncates: 7 right of 9 gives 700 / 9 = 77. With no questions the score
        // is 0 instead of a division by zero.
        return total == 0 ? 0 : right * 100 / total;
    }

    private void finishTest() {
        int result = score(groups);
        ((App) getApplication()).getDaoSession().getTestResultDao()
                .insert(new TestResult(null, catId, position, result, new Date()));
        // Stores null under the progress key, the value _checkInProgress treats as no unfinished
        // test.
        helper.setStringPref(progressKey(catId, position), null);
        // Set after the preference is cleared, and any later setAnswer calls then skip saving.
        testFinish = true;
        helper.toast(getString(R.string.your_score, result));
        // rebuild the pages that exist so that they mark the answers
        for (int i = 0; i < adapter.getCount(); i++) {
            Fragment page = adapter.getPage(i);
            if (page != null) {
                // commitNow runs the detach and the attach at once and in that order, which
                // rebuilds the page's view. Pages never created return null and are skipped.
                getSupportFragmentManager().beginTransaction().detach(page).commitNow();
                getSupportFragmentManager().beginTransaction().attach(page).commitNow();
            }
        }
    }
}
