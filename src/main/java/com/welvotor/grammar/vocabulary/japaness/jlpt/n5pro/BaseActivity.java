package com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro;

import android.support.v7.app.AppCompatActivity;

/**
 * Every screen of the app: reports to App whether one of them is on screen.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onResume() {
        super.onResume();
        App.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        App.activityPaused();
    }
}
