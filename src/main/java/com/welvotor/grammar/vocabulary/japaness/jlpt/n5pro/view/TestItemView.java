/*
 * Displays one row of a test list and takes each test's state from the hosting ListTestsActivity.
 * setTest() sets the title and asks the activity, by position, whether the test is in progress,
 * which picks the sand clock or test icon. It also asks whether earlier results exist, which shows
 * or hides the history icon. That icon is wired to the activity's _alertListView for the same
 * position, so the view must be created with a ListTestsActivity as its context.
 */
package com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.ListTestsActivity;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.R;

public class TestItemView extends RelativeLayout {
    Context mContext;
    public TestItemView(Context context) {
        super(context);
        this.mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_list_test, this, true);
    }

    public TestItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_list_test, this, true);
    }

    public void setTest(String testTitle, final int pos) {
        TextView title = (TextView) findViewById(R.id.lessonTitle);
        title.setText(Html.fromHtml(testTitle));

        // status inprogress or start
        ImageView mainImg = (ImageView) findViewById(R.id.lessonImg);

        // getContext() is cast to ListTestsActivity, so inflating this row under any other context
        // throws ClassCastException.
        if(((ListTestsActivity) getContext())._checkInProgress(pos)) {
            mainImg.setImageResource(R.drawable.ic_sand_clock);
        }else{
            mainImg.setImageResource(R.drawable.ic_test);
        }

        // status has done, check previous test results
        ImageView img = (ImageView) findViewById(R.id.history);

        if(((ListTestsActivity) getContext())._checkTest(pos)) {
            img.setVisibility(View.VISIBLE);
        }else{
            img.setVisibility(View.GONE);
        }

        // The listener is set even when the icon is GONE and cannot be tapped. pos is final so the
        // anonymous class can capture it.
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ListTestsActivity) getContext())._alertListView(pos);
            }
        });
    }
}
