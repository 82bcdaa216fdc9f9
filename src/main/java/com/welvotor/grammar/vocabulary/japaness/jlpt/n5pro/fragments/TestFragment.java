/*
 * Shows one group of test questions as a pager page and plays the group's optional audio. Each
 * onResume rebuilds the page from the JSON that MainTestActivity returns for this position:
 * passage text, on the attached page the audio player and image, and a row per question with a
 * radio button per option. Choosing an option stores it in the activity through setAnswer; once
 * the test is finished, options are recoloured to mark right and chosen answers and explanations
 * appear. Audio is downloaded on first press, then prepared and played, with a Handler task
 * driving the seek bar until the page pauses.
 */
package com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsImageView;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.App;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.MainTestActivity;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.R;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.helper.TrungstormsixHelper;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.helper.Utilities;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;

import java.io.File;
import java.io.IOException;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to its own player's completion and to its seek bar, so the end of playback and user
 * seeking are handled here.
 */
public class TestFragment extends Fragment implements MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener {


    MainTestActivity mainTestActivity;
    TextView tvExplaination;
    LinearLayout questionsView;
    /**
     * position is read in onCreateView and attachedPos in onAttach, both from the pager arguments;
     * audio and image setup runs only when they match.
     */
    int position, attachedPos = 0;
    private boolean isRepeat = false;
    /**
     * isPrepaired is 0 when the player is unprepared, 1 once prepare() is called, and 2 once
     * onPrepared has run. Starting and seeking happen only at 2.
     */
    private int isPrepaired = 0, isLoading = 0;
    TextView textView;
    RelativeLayout audioView;
    ImageView imageView;
    /**
     * maxProgress is the seek bar's scale and delayHandler the milliseconds between progress
     * updates; at 15000 ms into a 30000 ms track the bar shows 500 of 1000.
     */
    protected int maxProgress = 1000, delayHandler = 10;
    /**
     * Created with the fragment, so the progress task runs on the looper of the thread that built
     * the fragment.
     */
    private Handler mHandler = new Handler();
    private Utilities utils;
    private SeekBar songProgressBar;
    private TextView songCurrentDurationLabel;
    private TextView songTotalDurationLabel;
    private IconicsImageView btnPlay;
    private MediaPlayer mp;
    /**
     * audioFile is the remote address to download; audioFileName is the local name, the group id
     * plus ".mp3".
     */
    private String audioFile = null, audioFileName = null;
    private String filename;
    protected ProgressBar downloadProgressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainTestActivity = (MainTestActivity) getActivity();
        position = FragmentPagerItem.getPosition(getArguments());

        View rootView = inflater.inflate(R.layout.fragment_main_test, container, false);
        questionsView = (LinearLayout) rootView.findViewById(R.id.questions);
        textView = (TextView) rootView.findViewById(R.id.text);
        audioView = (RelativeLayout) rootView.findViewById(R.id.mediaplayer);
        imageView = (ImageView) rootView.findViewById(R.id.image);

        Random rand = new Random();
        // nextInt(3) yields 0 to 2, so a banner loads on roughly one page creation in three.
        if (1 == rand.nextInt(3)) {
            App._loadBannerFragment(rootView, getActivity());
        }

        return rootView;
    }

    /**
     * Rebuilds the whole page for one group; when the activity returns null nothing changes, and a
     * JSONException outside a question row abandons the rest of the rebuild.
     */
    private void _setQuestions(int position) {

        JSONObject group = mainTestActivity.getQuestions(position);

        if (group != null) {
            try {
                // Clearing first keeps each onResume from stacking a second copy of the rows.
                questionsView.removeAllViews();
                String text = group.getString("text");
                textView.setText(Html.fromHtml(text));

                if (attachedPos == position) {
                    String audio = group.getString("audio");
                    // Audio counts as present only when non-empty and not the literal text "null";
                    // otherwise the player area is hidden.
                    if (audio != null && audio.length() > 0 && !audio.equals("null")) {
                        audioView.setVisibility(View.VISIBLE);
                        audioFile = audio;
                        // A group id of 42 gives the local file 42.mp3, which _downloadAudio and
                        // _playAudio both look for.
                        audioFileName = group.getString("id") + ".mp3";
                        _initAudio(audioView);
                    } else {
                        audioView.setVisibility(View.GONE);
                    }
                    /*
                        image
                     */
                    String img = group.getString("image");
                    // The image follows the same presence test as the audio plus a connectivity
                    // check; otherwise the image view is hidden.
                    if (img != null && img.length() > 1 && !img.equals("null") && mainTestActivity.helper.isInternetConnected()) {
                        Ion.with(imageView)
                                .placeholder(R.drawable.loading)
                                .error(R.drawable.no_image)
                                .animateLoad(R.anim.spin)
                                .animateIn(R.anim.push_right_in)
                                .load(img);
                    } else {
                        imageView.setVisibility(View.GONE);
                    }
                }

                // A missing questions array throws into the outer catch, leaving the page without
                // question rows.
                final JSONArray questions = group.getJSONArray("questions");
                for (int i = 0; i < questions.length(); i++) {
                    JSONObject question = questions.getJSONObject(i);

                    LayoutInflater inflater = (LayoutInflater) mainTestActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View rowView = inflater.inflate(R.layout.item_question, questionsView, false);

                    TextView tvQuestion = (TextView) rowView.findViewById(R.id.question);
                    // This field is reassigned for every row, so inside the loop it refers to the
                    // current question's explanation view.
                    tvExplaination = (TextView) rowView.findViewById(R.id.explaination);
                    // An empty question string hides its view, leaving only the options.
                    if (question.getString("question").length() > 0) {
                        tvQuestion.setText(Html.fromHtml(question.getString("question")));
                    } else {
                        tvQuestion.setVisibility(View.GONE);
                    }

                    RadioGroup rdg = (RadioGroup) rowView.findViewById(R.id.answes);

                    JSONArray answers;
                    try {
                        // Options arrive as a JSON array held inside a string and are parsed
                        // separately; a JSONException in this block skips only this question's
                        // row.
                        answers = new JSONArray(question.getString("answers"));
                        for (int j = 0; j < answers.length(); j++) {
                            // Inflated against questionsView for layout parameters, but attached
                            // to the radio group.
                            RadioButton rdb = (RadioButton) inflater.inflate(R.layout.item_radio, questionsView, false);

                            rdb.setPadding(0, 1, 0, 5);
                            rdb.setText(Html.fromHtml(answers.getString(j).trim()));
                            // The label shows rendered HTML, while the tag keeps the trimmed raw
                            // text; that text is what gets stored and compared with user_answer
                            // and correct.
                            rdb.setTag(answers.getString(j).trim());
                            rdg.addView(rdb);
                            Log.v("answer", answers.getString(j).trim());

                            try {
                                // When the question has no user_answer, getString throws
                                // JSONException, which lands in the Exception branch and passes a
                                // null answer for this question to setAnswer.
                                if (answers.getString(j).trim().equals(question.getString("user_answer"))) {
                                    rdb.setChecked(true);
                                }
                            } catch (NullPointerException e) {

                            } catch (Exception e) {
                                mainTestActivity.setAnswer(position, i, null, false);
                            }
                            // In finished mode every option first gets the grey ban icon and
                            // disabled colour; the checks below then override it for the chosen
                            // and correct ones.
                            if (mainTestActivity.isTestFinish()) {
                                IconicsDrawable drb_disable = new IconicsDrawable(getActivity())
                                        .colorRes(R.color.disabled)
                                        .sizeDp(20)
                                        .icon(FontAwesome.Icon.faw_ban);
                                IconicsDrawable drb_right_answer = new IconicsDrawable(getActivity())
                                        .colorRes(R.color.correct)
                                        .sizeDp(21)
                                        .icon(FontAwesome.Icon.faw_check_circle_o);
                                IconicsDrawable drb_wrong_answer = new IconicsDrawable(getActivity())
                                        .colorRes(R.color.wrong)
                                        .sizeDp(21)
                                        .icon(FontAwesome.Icon.faw_times_circle_o);

                                rdb.setButtonDrawable(drb_disable);
                                rdb.setTextColor(getResources().getColor(R.color.disabled));

                                if (answers.getString(j).trim().equals(question.getString("user_answer").trim())) { // the user selected 
                                    // Example: correct option B, user chose C: C gets the red
                                    // cross and red text, B the green check in bold, A stays grey.
                                    // The correct check runs second, so a right choice ends green.
                                    if (question.getString("user_answer").trim().equals(question.getString("correct").trim())) {
                                        rdb.setButtonDrawable(drb_right_answer);
                                    } else {
                                        rdb.setButtonDrawable(drb_wrong_answer);
                                        rdb.setTextColor(getResources().getColor(R.color.wrong));
                                    }
                                }
                                if (answers.getString(j).trim().equals(question.getString("correct").trim())) { // the correct answer
                                    rdb.setTextColor(getResources().getColor(R.color.correct));
                                    rdb.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                                    rdb.setButtonDrawable(drb_right_answer);
                                }

                                rdb.setPadding(25, 6, 4, 0);

                                // The explanation shows only after the test is finished and only
                                // when its text is non-empty and not "null"; it is set once per
                                // option with the same result.
                                if (question.getString("explaination") != null && !question.getString("explaination").equals("null") && question.getString("explaination").length() > 0) {
                                    rowView.findViewById(R.id.expTitle).setVisibility(View.VISIBLE);
                                    tvExplaination.setVisibility(View.VISIBLE);
                                    tvExplaination.setText(Html.fromHtml(question.getString("explaination")));
                                } else {
                                    rowView.findViewById(R.id.expTitle).setVisibility(View.GONE);
                                    tvExplaination.setVisibility(View.GONE);
                                }
                            }
                        }
                        // The question index is captured for the listener. The stored answer is
                        // the option's raw text, kept in the button's tag, as "correct" holds it.
                        final int finalI = i;
                        // Attached after the loop's setChecked calls, so restoring a saved answer
                        // does not call setAnswer again.
                        rdg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup group, int checkedId) {
                                RadioButton rbt = (RadioButton) group.findViewById(checkedId);
                                mainTestActivity.setAnswer(position, finalI, (String) rbt.getTag(), true);
                            }
                        });

                        // Index i keeps the rows in question order.
                        questionsView.addView(rowView, i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {

        // Rebuilding on each resume shows the answers and finished state as they stand in the
        // activity when the page returns.
        _setQuestions(position);

        super.onResume();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        attachedPos = FragmentPagerItem.getPosition(getArguments());
    }

    /**
     * Binds the controls inside the audio area, keeps one player for the page, and hides the time
     * labels until the progress task first runs.
     */
    private void _initAudio(View rootView) {
        btnPlay = (IconicsImageView) rootView.findViewById(R.id.btnPlay);
        // The play icon is sized at 1.2 times the width_36 dimension.
        btnPlay.setImageDrawable(mainTestActivity.helper.createIcon(FontAwesome.Icon.faw_play_circle_o, FontAwesome.Icon.faw_pause_circle_o, (int) (getResources().getDimension(R.dimen.width_36) * 1.2)));
        songProgressBar = (SeekBar) rootView.findViewById(R.id.songProgressBar);
        songCurrentDurationLabel = (TextView) rootView.findViewById(R.id.songCurrentDurationLabel);
        songTotalDurationLabel = (TextView) rootView.findViewById(R.id.songTotalDurationLabel);

        songCurrentDurationLabel.setVisibility(View.GONE);
        songTotalDurationLabel.setVisibility(View.GONE);

        // Media Player, one for the page's life
        if (mp == null) mp = new MediaPlayer();
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);

        // Listeners
        songProgressBar.setOnSeekBarChangeListener(this); // Important
        mp.setOnCompletionListener(this); // Important
        // Returning false leaves the touch event unconsumed, so the button still gets its normal
        // handling. Only the press of a tap acts.
        btnPlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) _downloadAudio(audioView);
                return false;
            }
        });
    }

    /**
     * Posts the task once; the task re-posts itself, so updates continue until removeCallbacks
     * stops them.
     */
    public void updateProgressBar() {
        mHandler.postDelayed(mUpdateTimeTask, delayHandler);
    }

    /**
     * Toggles playback in three cases: a playing player pauses, a prepared one (isPrepaired 2)
     * starts, and otherwise the player is reset and prepared from the local file, with is_play
     * deciding whether onPrepared starts it.
     */
    private void _playAudio(boolean is_play) {

        btnPlay.setSelected(true);

        utils = new Utilities();

        if (mp.isPlaying()) {
            mp.pause();
            btnPlay.setPressed(false);
        } else if (mp != null && isPrepaired == 2) {
            mp.start();
            // The screen stays on while audio plays; onCompletion clears the flag.
            mainTestActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            btnPlay.setPressed(true);
            updateProgressBar();
        } else {

            try {
                // reset returns the player to idle, the only state in which setDataSource is
                // allowed.
                mp.reset();
                filename = TrungstormsixHelper.getFileDir(getActivity())+"/" + audioFileName;
                File file = new File(filename);
                // The source is set only for an existing file with no download in progress, so a
                // half-written file is not opened.
                if (file.exists() && isLoading == 0) {
                    mp.setDataSource(filename);
                }

                songCurrentDurationLabel.setText(R.string.preparing_audio);
                // The listener is set before prepare(), since a player may report prepared
                // from within prepare().
                mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        isPrepaired = 2;
                        if (is_play) {
                            mp.start();
                            btnPlay.setPressed(true);
                        } else {
                            btnPlay.setPressed(false);
                        }
                        songProgressBar.setProgress(0);
                        songProgressBar.setMax(maxProgress);
                        updateProgressBar();
                    }
                });
                // prepare() is synchronous; state 1 marks it under way, and onPrepared moves the
                // state to 2.
                isPrepaired = 1;
                mp.prepare();

            } catch (IllegalArgumentException e) {
                // On a failed prepare the local file is deleted, so the next press finds no file
                // and _downloadAudio fetches it again.
                e.printStackTrace();
                songCurrentDurationLabel.setText("Error while preparing audio!");
                File file = new File(filename);
                if (file.exists()) {
                    file.delete();
                }


            } catch (IllegalStateException e) {
                e.printStackTrace();
                songCurrentDurationLabel.setText("Error while preparing audio!");
                File file = new File(filename);
                if (file.exists()) {
                    file.delete();
                }
            } catch (IOException e) {
                e.printStackTrace();
                songCurrentDurationLabel.setText("Error while preparing audio!");
                File file = new File(filename);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Decides what a play press does: nothing while a download runs, play when the file is already
     * stored, a toast when offline, and otherwise download the file and play it on completion.
     */
    private void _downloadAudio(View rootView) {

        TrungstormsixHelper helper = mainTestActivity.helper;

        downloadProgressBar = (ProgressBar) rootView.findViewById(R.id.download_progress);

        filename = TrungstormsixHelper.getFileDir(getActivity())+"/" + audioFileName;
        final File audioLocalFile = new File(filename);
        /*
            check if audio exists -> than play
        */
        if (isLoading == 1) {
            // The download still writes the file; its callback plays it.
        } else if (audioLocalFile.exists()) {
            _playAudio(true);
        } else if (!helper.isInternetConnected()) {
            helper.toast(R.string.connect_internet_to_load_test);
        } else {
            /*
                else - load audio data
            */
            downloadProgressBar.setVisibility(View.VISIBLE);
            // Set before the request starts, so further presses during the download do nothing.
            isLoading = 1;

            Ion.with(this)
                    .load(audioFile)
                    .progressBar(downloadProgressBar)
                    .progress(new ProgressCallback() {
                        @Override
                        public void onProgress(long downloaded, long total) {
                            Log.v("download", "download " + downloaded + "/" + total);
                        }
                    })
                    .write(audioLocalFile)
                    .setCallback(new FutureCallback<File>() {
                        @Override
                        public void onCompleted(Exception e, File file) {
                            try {
                                if (file.exists()) {
                                    downloadProgressBar.setVisibility(View.GONE);
                                    // isLoading must be 0 before _playAudio, which sets the data
                                    // source only when no download is marked running.
                                    isLoading = 0;
                                    _playAudio(true);
                                }
                            } catch (Exception e1) {
                                // A failed download gives e; a failure in playing gives e1 alone.
                                Exception error = e != null ? e : e1;
                                // Clearing the flag lets the next press try again.
                                isLoading = 0;
                                downloadProgressBar.setVisibility(View.GONE);
                                Log.e("error", error.toString());
                                helper.toast(error.getMessage());

                            }
                        }
                    });
        }
    }

    /**
     * Repeatedly updates the progress bar and the time labels
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        @Override
        public void run() {
            long totalDuration = mp.getDuration();
            long currentDuration = mp.getCurrentPosition();

            // Displaying Total Duration time
            songTotalDurationLabel.setText("" + utils.milliSecondsToTimer(totalDuration));
            // Displaying time completed playing
            songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(currentDuration));

            // Updating progress bar
            int progress = (int) (((double) currentDuration / totalDuration) * maxProgress);

            // progress is the played fraction on the 0 to maxProgress scale; 12000 of 48000 ms
            // gives 250.
            songProgressBar.setProgress(progress);

            // Running this again after delayHandler milliseconds
            mHandler.postDelayed(this, delayHandler);

            // The labels hidden in _initAudio become visible from the first run.
            songCurrentDurationLabel.setVisibility(View.VISIBLE);
            songTotalDurationLabel.setVisibility(View.VISIBLE);
        }
    };


    /**
     * When user starts moving the progress handler
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Holding off updates while the thumb is dragged keeps the task from moving it back.
        if (isPrepaired == 2) {
            mHandler.removeCallbacks(mUpdateTimeTask);

        }
    }

    /**
     * When user stops moving the progress handler
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mHandler.removeCallbacks(mUpdateTimeTask);
        int totalDuration = mp.getDuration();
        // Maps the bar back to milliseconds: progress 250 on a 40000 ms track gives 250 * 40000 /
        // 1000 = 10000 ms.
        int currentPosition = seekBar.getProgress() * totalDuration / maxProgress;

        // forward or backward to certain seconds
        if (isPrepaired == 2) {
            mp.seekTo(currentPosition);

            // update timer progress again
            updateProgressBar();

        }
    }

    /**
     * On audio playing completed
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Undoes the keep-screen-on flag set when playback started.
        mainTestActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        btnPlay.setPressed(false);
        // The bar is set full at the end, after which the update task is stopped.
        songProgressBar.setProgress(maxProgress);
        mHandler.removeCallbacks(mUpdateTimeTask);

    }

    /**
     * Seeking is applied only on release in onStopTrackingTouch, so drag changes need no handling.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onPause() {
        super.onPause();

        // Leaving the page stops the audio and its progress updates and returns the state to
        // unprepared, so the next play prepares the player again.
        mHandler.removeCallbacks(mUpdateTimeTask);
        // mp stays null when this page never set up audio.
        if (mp != null) {
            mp.reset();
            isPrepaired = 0;
            isLoading = 0;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mp != null) {
            // release frees the player's resources; the player cannot be used after this.
            mp.release();
        }
    }
}
