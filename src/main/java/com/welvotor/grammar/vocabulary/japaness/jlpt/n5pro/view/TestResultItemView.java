/*
 * Displays one past test result as a single line of text: setTest() formats the result's update
 * time and score into the title view that either constructor inflates.
 */
package com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.R;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.entities.TestResult;

import java.text.SimpleDateFormat;

public class TestResultItemView extends RelativeLayout {
    Context mContext;
    public TestResultItemView(Context context) {
        super(context);
        this.mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_list_test_result, this, true);
    }

    public TestResultItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_list_test_result, this, true);
    }

    public void setTest (TestResult testResult) {
        TextView title = (TextView) findViewById(R.id.lessonTitle);

        // show result and time
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // The pattern gives minute precision in the device's default time zone. A result of 80
        // yields the formatted time followed by " (80%)".
        String testSt = dateFormat.format(testResult.getUpdated_at()) + " (" + testResult.getResult()+"%" + ")";
        title.setText(Html.fromHtml(testSt));
    }
}
