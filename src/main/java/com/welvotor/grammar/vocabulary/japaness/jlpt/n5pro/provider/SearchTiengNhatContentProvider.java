/*
 * Serves lesson search results from the local GreenDAO database to Android's search framework. A
 * UriMatcher, built when the provider object is constructed, maps the suggestion path, "lessons"
 * and "lessons/#" to integer codes. query() switches on that code and runs a LIKE query on
 * LESSON.title through the Database taken from the App's DaoSession. Suggestion queries rename
 * columns to SearchManager's suggestion names so the search UI can show titles and carry the
 * lesson id. The write and type methods all throw, so the provider only answers queries.
 */
package com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.provider;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.Log;

import com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.App;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.entities.DaoSession;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.entities.LessonDao;

import org.greenrobot.greendao.database.Database;

public class SearchTiengNhatContentProvider extends ContentProvider {
    public static final String AUTHORITY = "com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.provider.SearchTiengNhatContentProvider";
    /**
     * The path "lessons" is the one matched as SEARCH_LESSONS below.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/lessons");

    // Uri Identifiers
    private static final int SUGGESTIONS_LESSONS = 1;
    private static final int SEARCH_LESSONS = 2;
    private static final int GET_LESSON = 3;

    // DB Variables
    DaoSession daoSession;
    // UriMatcher
    UriMatcher mUriMatcher = buildUriMatcher();

    /** Builds up a UriMatcher for search suggestion and lesson queries. */
    private UriMatcher buildUriMatcher() {

        Log.v("search", "Created");
        // A URI that fits none of the patterns yields NO_MATCH, which no case in query() handles,
        // so such queries return a null cursor.
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

        // to get suggestions...
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY, SUGGESTIONS_LESSONS);
        // to search lessons...
        matcher.addURI(AUTHORITY,  "lessons", SEARCH_LESSONS);
        // The # wildcard matches a numeric segment only: "lessons/42" gets GET_LESSON, while
        // "lessons/abc" gets NO_MATCH.
        matcher.addURI(AUTHORITY,  "lessons/#", GET_LESSON);
        return matcher;
    }

    @Override
    public boolean onCreate() {
        // Get the GreenDAO session from the application
        Log.v("search", "Created");
        // The cast requires the provider's context to be the App object; any other context throws
        // ClassCastException here.
        daoSession = ((App) getContext()).getDaoSession();
        return true;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String whereClause, String[] whereArgs, String sortOrder) {
        /** Handles content queries. Suggestion queries return the columns required by the
         * search manager, lesson searches return the lesson id and title.
         */
        Log.v("search", whereArgs[0] + "uri " + uri.toString());
        // The session is read again on every query rather than relying on the field set in
        // onCreate().
        daoSession = ((App) getContext()).getDaoSession();
        Database db = daoSession.getDatabase();
        Cursor c = null;

        switch (mUriMatcher.match(uri)) {
            case SUGGESTIONS_LESSONS:
                // whereArgs must hold at least one element, since index 0 is read before the
                // switch. That element is the search text, wrapped in % for a substring match:
                // "kan" becomes "%kan%", which matches a title such as "Kanji" because SQLite LIKE
                // ignores ASCII case.
                String[] whereArgs1 = new String[] { "%"+whereArgs[0]+"%" };
                // The caller's array is overwritten with the same pattern, while the query itself
                // binds the separate copy.
                whereArgs[0] = "%"+whereArgs[0]+"%";
                // Aliasing the title to SUGGEST_COLUMN_TEXT_1 gives each suggestion its visible
                // text. Aliasing the id to SUGGEST_COLUMN_INTENT_DATA_ID lets the search framework
                // put the chosen lesson's id into the intent it launches.
                c = db.rawQuery("Select " + LessonDao.Properties.Id.columnName +", "+
                        LessonDao.Properties.Title.columnName +" as " + SearchManager.SUGGEST_COLUMN_TEXT_1 +", "+
                        LessonDao.Properties.Title.columnName +" as " + SearchManager.SUGGEST_COLUMN_ICON_1+", "+
                        LessonDao.Properties.Id.columnName +" as " +SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID +
                        " from LESSON where title like ?", whereArgs1);
                c.moveToFirst();
                break;
            case SEARCH_LESSONS:
                String[] whereArgs2 = new String[] { "%"+whereArgs[0]+"%" };
                whereArgs[0] = "%"+whereArgs[0]+"%";
                // Plain searches return only id and title, under their own column names.
                c = db.rawQuery("Select "+ LessonDao.Properties.Id.columnName +", "+
                        LessonDao.Properties.Title.columnName +
                        " from LESSON where title like ?", whereArgs2);
                c.moveToFirst();
                break;
            case GET_LESSON:
                String lesson_id = uri.getLastPathSegment();
                break;
        }
        return c;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        // MIME type lookups and writes are not supported; each such call throws.
        throw new UnsupportedOperationException();
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String s, String[] strings) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
        throw new UnsupportedOperationException();
    }
}
