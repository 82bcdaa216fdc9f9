package com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v7.app.NotificationCompat;
import android.text.Html;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.App;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.AppConfig;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.KanjiActivity;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.R;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.ResultActivity;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.entities.Cat;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.entities.DaoSession;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.entities.Lesson;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.entities.LessonDao;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.helper.TrungstormsixHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Started service that checks on a timer and posts a kanji reminder when no activity of the app is
 * visible.
 */
public class MyService extends Service {
    NotificationManager mNotificationManager;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Set after a reminder is posted and cleared at any hour other than 8, so at most one reminder
     * is posted per 8 o'clock hour.
     */
    boolean isNoted = false;
    Timer timerObj;
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // running perpetually

        if (timerObj != null) timerObj.cancel();
        timerObj = new Timer();
        // Each start command replaces the Timer and task. The task runs on the timer's thread,
        // not the main thread.
        TimerTask timerTaskObj = new TimerTask() {
            public void run() {
                if(!App.isActivityVisible()) {
                    Calendar calendar = Calendar.getInstance();
                    int hour = calendar.get(Calendar.HOUR_OF_DAY);
                    // With a 20-minute period, the 8:00 to 8:59 window gets about three checks.
                    // isNoted keeps them to a single notification.
                    if(hour == 8) {
                        if (!isNoted) {
                            openNotification();
                        }
                    }else {
                        isNoted = false;
                    }
                }
            }
        };
        // check every 20 minutes whether a notification should be shown
        timerObj.schedule(timerTaskObj, 1000, 1200000);

        // START_STICKY asks the system to recreate the service after it is killed, which starts
        // the timer again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timerObj != null) timerObj.cancel();
        // cancel the notification when the service is destroyed
        if(mNotificationManager != null)
            mNotificationManager.cancel(1);
    }

    /**
     * Shows a notification with a random kanji lesson; syncs the lessons first if none are stored.
     */
    public void openNotification () {

        App app = (App) getApplication();
        DaoSession ds = app.getDaoSession();
        LessonDao lessonDao = ds.getLessonDao();
        // RANDOM() ordering makes the first row a random lesson of category 12.
        List<Lesson> lessons = lessonDao.queryBuilder().where(LessonDao.Properties.Cat_id.eq(12)).orderRaw("RANDOM()").build().list();

        // With no stored lessons, a download is started instead. Its callback calls this method
        // again once the rows are saved.
        if(lessons.size() > 0) {
            Lesson lesson = lessons.get(0);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
            // text shown in the status bar when the notification arrives
            mBuilder.setTicker("Time to learn Kanji - "+lesson.getTitle()+"!!!");
            mBuilder.setContentTitle("Remember this kanji '"+lesson.getTitle()+"'?");
            // description shown when the status bar is pulled down
            mBuilder.setContentText("Click here to learn!");

            // The position is computed in the category's unshuffled lesson list, not in the random
            // list above. If the lesson is not found there, indexOf gives -1.
            lessons = KanjiActivity.getLessons(ds, 12L);
            int pos = lessons.indexOf(lesson);

            // Creates an Intent for the Activity
            Intent notifyIntent = new Intent(this, KanjiActivity.class);
            // position of the lesson to show
            notifyIntent.putExtra("position", pos);
            // category of the lessons
            notifyIntent.putExtra("cat_id", 12L);
            notifyIntent.putExtra("title", "Learn Kanji");
            // back stack so that back navigation leads to the parent activity
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            // The parent stack comes from the parent activity declared for ResultActivity, so Back
            // from the opened screen leads there.
            stackBuilder.addParentStack(ResultActivity.class);
            stackBuilder.addNextIntent(notifyIntent);
            // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with request
            // code 0, so the newest position is used.
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(resultPendingIntent);
            // remove the notification once it is clicked
            mBuilder.setAutoCancel(true);
            mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Before Lollipop the launcher icon serves as the small icon. From Lollipop on, a
            // separate small icon, a large icon and an accent color are set.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                mBuilder.setSmallIcon(R.mipmap.ic_launcher);
            }else{
                mBuilder.setSmallIcon(R.drawable.ic_notification);
                mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
                mBuilder.setColor(0xff0daaaa);
            }
            // show the notification; the fixed id 1 replaces any earlier one
            mNotificationManager.notify(1, mBuilder.build());
            // Set only after notify, so an empty lesson list never marks the hour as done.
            isNoted = true;
        }else{
            syncLessons();
        }
    }

    /**
     * Downloads the category 12 lessons and upserts them. Does nothing when offline; the next
     * timer check tries again.
     */
    private void syncLessons() {
        App app = (App) getApplication();
        DaoSession daoSession = app.getDaoSession();
        final LessonDao lessonDao = daoSession.getLessonDao();

        if (TrungstormsixHelper.isInternetConnected(this)) {
            // download the kanji lessons
            Ion.with(this)
                    .load(AppConfig.SERVER_LINK+"/lessons/list/12?lang=en")
                    .asString()
                    .withResponse()
                    .setCallback(new FutureCallback<Response<String>>() {
                        @Override
                        public void onCompleted(Exception e, Response<String> result) {
                            // only handle successful responses
                            if (result != null && result.getHeaders().code() == 200) {
                                try {
                                    saveLessons(lessonDao, result.getResult());
                                    // Runs only after every row is saved.
                                    openNotification();
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Upserts the lessons of a "lessons/list" answer, keyed on the server id. Also used by the
     * lesson lists.
     */
    public static void saveLessons(LessonDao lessonDao, String lessons_string) throws JSONException {
        JSONArray json = new JSONArray(lessons_string);
        int numb = json.length();
        for (int i=0; i< numb; i++) {
            JSONObject json_lesson = json.getJSONObject(i);
            Lesson lesson = new Lesson();
            lesson.setId(json_lesson.getLong("id"));
            lesson.setCat_id(json_lesson.getLong("cat_id"));
            lesson.setThumbnail(json_lesson.getString("thumbnail"));
            lesson.setIntro(json_lesson.getString("intro"));
            // The title arrives as HTML and is stored as plain text.
            lesson.setTitle(Html.fromHtml(json_lesson.getString("title")).toString());
            lesson.setContent(json_lesson.getString("content"));
            lesson.setPublished(json_lesson.getInt("published"));

            // An updated_at that fails to parse leaves the date unset,
            // but the lesson is still saved.
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date d = dateFormat.parse(json_lesson.getString("updated_at"));
                lesson.setUpdated_at(d);
            } catch (ParseException e1) {
                e1.printStackTrace();
            }

            // Upsert keyed on the server id: insert when absent,
            // otherwise overwrite, keeping the user's favourite mark.
            Lesson stored = lessonDao.loadByRowId(lesson.getId());
            if (stored == null) {
                lessonDao.insert(lesson);
            } else {
                lesson.setLiked(stored.getLiked());
                lessonDao.update(lesson);
            }
            // The category's cached lesson list no longer holds the current rows.
            Cat cat = ((DaoSession) lessonDao.getSession()).getCatDao().load(lesson.getCat_id());
            if (cat != null) {
                cat.resetLessons();
            }
        }
    }

    /**
     * commit writes synchronously on the calling thread.
     */
    public void setLongPref(String key, Long text){
        SharedPreferences pref = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(key, text);
        // run and commit all change
        editor.commit();
    }

    /**
     * Returns 0 when the key has never been stored.
     */
    public Long getLongPref(String key){
        SharedPreferences pref = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        return pref.getLong(key, 0);
    }
}
