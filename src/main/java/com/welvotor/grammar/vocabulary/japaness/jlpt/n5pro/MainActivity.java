/*
 * Shows the app's main menu, where each tile opens a lesson, kanji or test list for a category id,
 * and keeps the local category table in step with the server. onCreate binds every tile once. At
 * click time a tile opens its list only when its category row exists locally, or when its id is 0.
 * Otherwise it asks for a connection, or for test tiles starts a forced sync. _syncCats runs on
 * each resume but fetches only when online and past the stored next-sync time, unless forced by a
 * tap or the sync menu item. Random draws on start and on back pick AdMob or Facebook
 * interstitials, and the Facebook callbacks store a next-show time through the helper.
 */
package com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.entities.Cat;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.entities.CatDao;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.entities.DaoSession;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.helper.TrungstormsixHelper;

import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements InterstitialAdListener {

    TrungstormsixHelper helper;

    DaoSession daoSession;
    CatDao catDao;

    private InterstitialAd interstitialAd;

    boolean isFinish = false;

    /** The category sync's dialog, closed with the screen if the answer comes later. */
    private ProgressDialog syncProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rateUs();
            }
        });

        // The session comes from the App instance, so this screen and the other screens read the
        // same category table through catDao.
        daoSession = ((App) getApplication()).getDaoSession();
        catDao = daoSession.getCatDao();
        helper = new TrungstormsixHelper(this);

        _initJLPT();

        // Id 0 skips the database check in _lessonsList, so the favorites tile opens its list even
        // before any category has been synced.
        _lessonsList(R.id.favorite, 0l);

        if (helper.isShowAd()){
            App._loadBanner(this, helper);
            if (helper.isShowPopup()) {
                // The draw is 0 to 99. Values 0 to 9 load an AdMob popup (10%), 10 to 18 load a
                // Facebook interstitial (9%), and the remaining 81% show nothing.
                int tmp = new Random().nextInt(100);
                if (tmp < 10) {
                    App.loadAdmobPopup(this);
                }
                else if (tmp < 19) {
                    loadInterstitialAd("YOUR_FB_INTERSTITIAL_PLACEMENT_ID_START");
                }
            }
        }
    }

    public void rateUs(){
        helper.rateUs(getPackageName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every return to the screen, but _syncCats only fetches once the stored
        // next-sync time has passed, so most resumes do nothing.
        _syncCats(false);
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (syncProgress != null) syncProgress.dismiss();
    }

    @Override
    public void onBackPressed() {
        // The rating prompt appears when the back-press counter is a multiple of 3, so on presses
        // 0, 3, 6 and so on. Those presses skip super.onBackPressed, so the screen is not closed
        // by this method.
        if (helper.getIntPref("nextRate",0)%3 == 0) {
            helper.rateUsFinish(getPackageName());
            helper.setIntPref("nextRate", helper.getIntPref("nextRate",0)+1);
        }
        else {
            if (helper.isShowPopup()) {
                // On the exiting branch, 0 to 14 loads AdMob (15%), 15 to 34 loads Facebook (20%),
                // and 65% show no ad.
                int tmp = new Random().nextInt(100);

                if (tmp < 15) {
                    App.loadAdmobPopup(this);
                }
                else if (tmp < 35) {
                    loadInterstitialAd("YOUR_FB_INTERSTITIAL_PLACEMENT_ID_EXIT");
                }

            }
            // The counter is saved before the activity finishes, so the next launch continues the
            // every-third-press cycle.
            helper.setIntPref("nextRate", helper.getIntPref("nextRate",0)+1);
            super.onBackPressed();
        }
    }

    /**
     * Each tile is tied to a server category id: 3 for grammar, 7 for vocabulary, 12 for kanji,
     * and 13 and 14 for reading and listening tests. These ids must match rows that _syncCats
     * inserts.
     */
    private void _initJLPT(){
        _lessonsList(R.id.nguphapn5, 3l);
        _lessonsList(R.id.tuvungn5, 7l);
        _kanjiLessonsList(R.id.kanjiN5, 12l, 0);
        _testsList(R.id.testNguphapn5, 3l);
        _testsList(R.id.testTuvungn5, 7l);
        _testsList(R.id.testKanjiN5, 12l);
        _testsList(R.id.testReadingN5, 13l);
        _testsList(R.id.testListeningN5, 14l);
    }

    /**
     * Same gate as _lessonsList, but it also passes a page index to the kanji list.
     */
    private void _kanjiLessonsList(int resID, final Long id, final int page){
        View view = findViewById(resID);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lookup runs at click time rather than bind time, so a tile works as soon as
                // a sync has stored its category.
                if (id!=0l && catDao.loadByRowId(id)==null) {
                    helper.toast(getResources().getString(R.string.connect_internet_to_load_lessons));
                }else {
                    Intent intent = new Intent(MainActivity.this, ListKanjiLessonsActivity.class);
                    intent.putExtra("cat_id", id);
                    intent.putExtra("page", page);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                }
            }
        });
    }

    private void _lessonsList(int resID, final Long id){
        View view = findViewById(resID);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (id!=0l && catDao.loadByRowId(id)==null) {
                    helper.toast(getResources().getString(R.string.connect_internet_to_load_lessons));
                }else {
                    Intent intent = new Intent(MainActivity.this, ListLessonsActivity.class);
                    intent.putExtra("cat_id", id);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                }
            }
        });
    }

    private void _testsList(int resID, final Long id){
        View view = findViewById(resID);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a connection, a missing test category triggers a forced sync instead of
                // opening anything. The user must tap again after the dialog closes.
                if (id!=0l && catDao.loadByRowId(id)==null) {
                    if(helper.isInternetConnected()){
                        _syncCats(true);
                    }else {
                        helper.toast(R.string.connect_internet_to_load_test);
                    }
                }else {
                    Intent intent = new Intent(MainActivity.this, ListTestsActivity.class);
                    intent.putExtra("cat_id", id);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                }
            }
        });
    }

    private void _syncCats(boolean clicked){
        // A forced call (clicked true) ignores the stored time but still needs a connection.
        // Offline, nothing happens and no message is shown here.
        if (helper.isInternetConnected()&& (System.currentTimeMillis()>helper.getLongPref("nextSyncCats") || clicked)){

            // At most two rows are read, only to tell an empty table from a filled one and so
            // choose the downloading or updating message.
            List<Cat> cats = catDao.queryBuilder().limit(2).build().list();
            final ProgressDialog progress = new ProgressDialog(this);
            // Keeping the dialog in a field lets onDestroy close it if the screen goes away before
            // the callback fires.
            syncProgress = progress;
            if (cats.size()==0)
                progress.setMessage(getResources().getString(R.string.downloading_cat));
            else
                progress.setMessage(getResources().getString(R.string.updating_cat));
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setIndeterminate(true);
            progress.show();

            Ion.with(MainActivity.this)
                    .load(AppConfig.SERVER_LINK+"/cats")
                    .asString()
                    .withResponse()
                    .setCallback(new FutureCallback<Response<String>>() {
                        @Override
                        public void onCompleted(Exception e, Response<String> result) {
                            // A failed request gives a null result, and any non-200 status is
                            // ignored. In both cases the next-sync time is unchanged and the
                            // dialog is still dismissed below.
                            if (result!=null && result.getHeaders().code()==200)
                            {
                                String cats_string = result.getResult();
                                try {
                                    JSONArray json = new JSONArray(cats_string);
                                    int numb = json.length();
                                    // The two-day interval written after the loop is
                                    // 1000·60·60·24·2 = 172,800,000 ms. It is only written when
                                    // every element parses, because a JSONException jumps past it.
                                    for (int i=0;i<numb;i++){
                                        JSONObject json_cat = json.getJSONObject(i);
                                        Cat cat = new Cat();
                                        cat.setId(json_cat.getLong("id"));
                                        // An empty "en" field falls back to "name". For example,
                                        // {"en":"","name":"X"} stores title X.
                                        cat.setTitle(json_cat.getString("en").isEmpty() ? json_cat.getString("name"):json_cat.getString("en") );
                                        cat.setParent_id(json_cat.getLong("parent_id"));
                                        cat.setPublished(json_cat.getInt("published"));

                                        // Rows are keyed by the server id, so repeated syncs
                                        // overwrite existing categories instead of duplicating
                                        // them. Categories removed on the server stay in the
                                        // table.
                                        if (catDao.loadByRowId(cat.getId())==null)
                                            catDao.insert(cat);
                                        else
                                            catDao.update(cat);
                                    }
                                    // Next automatic sync in two days
                                    helper.setLongPref("nextSyncCats", System.currentTimeMillis()+(1000l*60*60*24*2));
                                } catch (JSONException e1) {
                                    // The next-sync time stays, so the next resume tries again.
                                    e1.printStackTrace();
                                }
                            }
                            progress.dismiss();
                        }
                    });

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main_screen, menu);

        SearchManager searchManager = (SearchManager)
                getSystemService(Context.SEARCH_SERVICE);

        MenuItem searchMenuItem = menu.findItem(R.id.search);

        // The search box uses this activity's searchable configuration, and the submit button lets
        // a query be sent explicitly.
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setSearchableInfo(searchManager
                .getSearchableInfo(getComponentName()));
        searchView.setSubmitButtonEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()){
            case R.id.sync:
                // The menu sync bypasses the two-day wait, the same as a test tile with a missing
                // category.
                _syncCats(true);
                break;
            case R.id.pro:
                helper.gotoApp("com.example.grammar.vocabulary.japaness.jlpt.n5pro");
                break;
            default:
                result=super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Before the ad has loaded, a next-show time of now plus 5 seconds is stored in the helper.
     * The ad itself appears from onAdLoaded.
     */
    private void loadInterstitialAd(String key) {
        interstitialAd = new InterstitialAd(this, key);
        interstitialAd.setAdListener(this);
        interstitialAd.loadAd();
        Long nextShow = System.currentTimeMillis() + 5000l;
        helper.setisShowAd(nextShow);
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        Log.v("face ad", "error: "+adError.getErrorMessage());
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // The ad is shown as soon as it finishes loading, with no further check.
        interstitialAd.show();
    }

    @Override
    public void onAdClicked(Ad ad) {
        // A click pushes the stored next-show time to 60 seconds from now, longer than the 5
        // seconds set at load or the 6 seconds set on dismiss.
        Long nextShow = System.currentTimeMillis() + 60000l;
        helper.setisShowAd(nextShow);
    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {

    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        // Closing the ad stores a next-show time 6 seconds ahead, replacing the value set when it
        // loaded.
        Long nextShow = System.currentTimeMillis() + 6000l;
        helper.setisShowAd(nextShow);
    }

    /**
     * Public and taking the clicked View, so it can serve as a click handler. It passes the N4
     * app's package name to helper.gotoApp.
     */
    public void openJLPT(View v){
        helper.gotoApp("com.example.grammar.vocabulary.japaness.jlpt.n4");
    }
}
