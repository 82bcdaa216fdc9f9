package com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro;

import android.content.Intent;
import android.os.Bundle;

/**
 * Declared in the manifest with MainActivity as its parent, so that the reminder's back stack
 * (TaskStackBuilder.addParentStack) leads home. Opened by itself, it goes to the home screen.
 */
public class ResultActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
