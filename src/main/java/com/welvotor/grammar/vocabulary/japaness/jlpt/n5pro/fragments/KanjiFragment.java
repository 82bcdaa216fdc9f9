/*
 * Shows one lesson as a pager page: the page position from the fragment arguments picks a lesson
 * from the hosting KanjiActivity, whose title and HTML content fill two text views. The thumbnail
 * is loaded into an image view by Ion, or the view is hidden. About one page creation in three
 * also gets a banner loaded into it.
 */
package com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.App;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.KanjiActivity;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.R;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.entities.Lesson;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;

import java.util.Random;

public class KanjiFragment extends Fragment {

    TextView kanjiTextView;
    TextView lessonTextView;
    ImageView drawImage;
    KanjiActivity kanjiActivity;
    Lesson ls;
    int position, currentPos = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the host activity to be a KanjiActivity; it supplies the lessons, the
        // connectivity helper and the current position.
        kanjiActivity = (KanjiActivity) getActivity();
        position = FragmentPagerItem.getPosition(getArguments());

        View rootView = inflater.inflate(R.layout.fragment_kanji, container, false);
        kanjiTextView = (TextView) rootView.findViewById(R.id.kanji);
        lessonTextView = (TextView) rootView.findViewById(R.id.lesson);

        ls = kanjiActivity.getLesson(position);
        kanjiTextView.setText(ls.getTitle());
        lessonTextView.setText(Html.fromHtml(ls.getContent()));

        drawImage = (ImageView) rootView.findViewById(R.id.drawImage);
        setImage();

        Random rand = new Random();
        // nextInt(3) returns 0, 1 or 2, so the banner loads on roughly one creation in three.
        if (1 == rand.nextInt(3)) {
            App._loadBannerFragment(rootView, getActivity());
        }

        return rootView;
    }

    public void setImage() {
        String img = ls.getThumbnail();
        // An image loads only when the URL is non-null, longer than one character, not the text
        // "null", and the device is online; for example an empty string, or any URL while offline,
        // hides the view instead.
        if (img != null && img.length() > 1 && !img.equals("null") && kanjiActivity.helper.isInternetConnected()) {
            Ion.with(drawImage)
                    .placeholder(R.drawable.loading)
                    .error(R.drawable.no_image)
                    .animateLoad(R.anim.spin)
                    .animateIn(R.anim.push_right_in)
                    .load(img);
        } else {
            drawImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        currentPos = ((KanjiActivity) getActivity()).getPosition();
    }
}
