package com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro;

/**
 * The kanji lessons, shown from the row that the extra page names.
 */
public class ListKanjiLessonsActivity extends ListLessonsActivity {

    @Override
    protected void showLessons() {
        super.showLessons();
        listView.setSelection(getIntent().getIntExtra("page", 0));
    }
}
