/*
 * Displays one row of a lesson list. Each constructor inflates item_list_lessons into the view
 * itself, and setLesson() later fills the title from the Lesson and shows the progress bar.
 * setLesson therefore works only after construction has inflated the child views it looks up.
 */
package com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.R;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.entities.Lesson;

public class LessonItemView extends RelativeLayout {
    Context mContext;
    public LessonItemView(Context context) {
        super(context);
        this.mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as root with attach true makes the layout's views children of this
        // RelativeLayout, so findViewById in setLesson finds them.
        inflater.inflate(R.layout.item_list_lessons, this, true);
    }

    public LessonItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_list_lessons, this, true);
    }

    public void setLesson(Lesson lesson) {
        TextView title = (TextView) findViewById(R.id.lessonTitle);
        // Html.fromHtml renders markup or entities in the stored title as styled text.
        title.setText(Html.fromHtml(lesson.getTitle()));

        int total = 0;
        int answred = 1;

        ProgressBar firstBar = (ProgressBar) findViewById(R.id.firstBar);
        firstBar.setVisibility(View.VISIBLE);
        firstBar.setMax(total);
        firstBar.setProgress(answred);
    }

    public void setLesson(Lesson lesson, int count) {
        TextView title = (TextView) findViewById(R.id.lessonTitle);
        // String concatenation turns the Spanned into plain text, dropping any styling: count 3
        // and title "Kanji" give "3. Kanji".
        title.setText(count+". "+Html.fromHtml(lesson.getTitle()));

        int total = 0;
        int answred = 1;
        ProgressBar firstBar = (ProgressBar) findViewById(R.id.firstBar);
        firstBar.setVisibility(View.VISIBLE);
        firstBar.setMax(total);
        firstBar.setProgress(answred);
    }
}
