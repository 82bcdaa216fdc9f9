/*
 * Bundles activity-bound utilities: custom toasts, connectivity checks, ad and popup gating, and
 * typed access to one private SharedPreferences file named after the package. It also handles Play
 * Store navigation and rating dialogs, a private file cache with a 12-hour freshness window,
 * sharing, state-dependent icons and storage directory selection. Most instance methods use the
 * Activity held in tsActivity, which setActivity can swap. The static pref and editor fields are
 * reassigned on every preference call and shared by all instances. The static preference methods
 * reach the same file through App.getInstance().
 */
package com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.App;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.AppConfig;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TrungstormsixHelper {
	private Activity tsActivity;
	/**
	 * Shared by every instance and overwritten on each access, so it only holds the most recently
	 * fetched preferences.
	 */
	private static SharedPreferences pref;
	private static SharedPreferences.Editor editor;
	public TrungstormsixHelper(Activity activity){
		this.tsActivity = activity;
	}

    public void setActivity(Activity activity){
        this.tsActivity = activity;
    }

	/**
	 * Inflates R.layout.toast, puts the text in its R.id.text view, and shows it long and
	 * horizontally centred.
	 */
	public void toast(String content) {
		LayoutInflater inflater = tsActivity.getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast, (ViewGroup) tsActivity.findViewById(R.id.toast_layout_root));
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(content);
		Toast toast = new Toast(tsActivity.getApplicationContext());
		toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);

		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}

    /**
     * Because the Integer unboxes to int, setText treats content as a string resource id, not as a
     * number to display.
     */
    public void toast(Integer content) {
        LayoutInflater inflater = tsActivity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast, (ViewGroup) tsActivity.findViewById(R.id.toast_layout_root));
        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText(content);
        Toast toast = new Toast(tsActivity.getApplicationContext());
        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);

        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    public boolean isInternetConnected(){
        boolean result = false;
        try {
            ConnectivityManager connMgr = (ConnectivityManager) tsActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            result = networkInfo != null && networkInfo.isConnected();
        }catch (Exception e){
            Log.v("error", e.toString());
        }
        return result;
    }

    /**
     * Static form for callers holding only a Context. A null network or any exception gives false.
     */
    public static boolean isInternetConnected(Context context){
        boolean result = false;
        try {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            result = networkInfo != null && networkInfo.isConnected();
        }catch (Exception e){
            Log.v("error", e.toString());
        }
        return result;
    }

    public boolean isShowAd(){
        boolean isShow = false;
        // Ads require a connection and a non-pro build; unlike isShowPopup there is no time gate.
        isShow = isInternetConnected() && !AppConfig.isPro;
        return isShow;
    }

    /**
     * Reads the same "lastclickad" time that AdHelper writes. An absent key gives 0, so the popup
     * is allowed as soon as the device is online in a non-pro build.
     */
    public boolean isShowPopup(){
        boolean isShow = false;
        if(isInternetConnected() && !AppConfig.isPro){
            Long currentTime = System.currentTimeMillis();
            Long dateShowAd = getLongPref("lastclickad");
            if(currentTime >= dateShowAd){
                isShow = true;
            }
        }

        return isShow;
    }

    public void setisShowAd(Long value){
        setLongPref("lastclickad", value);
    }

    public void setLongPref(String key, Long value){
        // Every preference method opens the file named after the package in private mode, so
        // instance and static methods share one store. commit writes synchronously.
        pref   = tsActivity.getSharedPreferences(tsActivity.getPackageName(), Context.MODE_PRIVATE);
        editor = pref.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * Returns 0 for an absent key. The ad and popup checks rely on this to allow showing by
     * default.
     */
    public Long getLongPref(String key){
        pref = tsActivity.getSharedPreferences(tsActivity.getPackageName(), Context.MODE_PRIVATE);
        return pref.getLong(key, 0);
    }

	public void setIntPref(String key, int value){
		pref   = tsActivity.getSharedPreferences(tsActivity.getPackageName(), Context.MODE_PRIVATE);
		editor = pref.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	public int getIntPref(String key){
		pref = tsActivity.getSharedPreferences(tsActivity.getPackageName(), Context.MODE_PRIVATE);
		return pref.getInt(key, 0);
	}

    public int getIntPref(String key, int defaultValue){
        pref = tsActivity.getSharedPreferences(tsActivity.getPackageName(), Context.MODE_PRIVATE);
        return pref.getInt(key, defaultValue);
    }

	public void setStringPref(String key, String value){
		pref   = tsActivity.getSharedPreferences(tsActivity.getPackageName(), Context.MODE_PRIVATE);
		editor = pref.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public String getStringPref(String key){
		pref = tsActivity.getSharedPreferences(tsActivity.getPackageName(), Context.MODE_PRIVATE);
		return pref.getString(key, null);
	}

    /**
     * Uses the application instance instead of tsActivity, so it works without an Activity but
     * targets the same file.
     */
    public static void setPrefString(String key, String value){
        pref   = App.getInstance().getSharedPreferences(App.getInstance().getPackageName(), Context.MODE_PRIVATE);
        editor = pref.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static String getPrefString(String key, String defaultValue){
        pref = App.getInstance().getSharedPreferences(App.getInstance().getPackageName(), Context.MODE_PRIVATE);
        return pref.getString(key, defaultValue);
    }
	
	/**
	 * Removes every key, including "lastclickad", so ad and popup gating starts over from 0.
	 */
	public void clearPreference(){
		pref   = tsActivity.getSharedPreferences(tsActivity.getPackageName(), Context.MODE_PRIVATE);
		editor = pref.edit();
		editor.clear();
		editor.commit();
	}
	
	public String getprefString(String key){
		pref = tsActivity.getSharedPreferences(tsActivity.getPackageName(), Context.MODE_PRIVATE);
		return pref.getString(key, null);
	}

    /**
     * Upper-cases only the first character, so "hello" becomes "Hello". A null or empty word
     * throws inside the try and yields "".
     */
    public static String firstUpperCase(String word){
        String tsString = "";
        try {
            StringBuilder sb = new StringBuilder(word);
            sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
            tsString = sb.toString();
        }catch(NullPointerException ex){
        }catch(Exception ex){
        }

        return tsString;
    }

    /**
     * Counts only '1' to '9', so "0abc" gives false. An empty string makes charAt throw.
     */
    public boolean isLeadingDigit(String s) {
        char c = s.charAt(0); // No need to look at whole string.
        return (c >= '1' && c <= '9');
    }

    // goto product of my app
    public void gotoApp(String appId){
        // An installed app is launched directly. Otherwise the store's market URI is tried, and
        // when no activity handles it, the web store page opens instead.
        if(!isAppInstalled(appId)){
            try {
                tsActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId)));
            } catch (ActivityNotFoundException anfe) {
                tsActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appId)));
            }
        }else{
            Intent launchIntent = tsActivity.getPackageManager().getLaunchIntentForPackage(appId);
            tsActivity.startActivity(launchIntent);
        }
    }

    public void rateUs(final String appId){
        new AlertDialog.Builder(tsActivity, AlertDialog.THEME_HOLO_LIGHT)
            .setTitle(R.string.rate_5_stars_title)
            .setIcon(R.mipmap.ic_launcher)
            .setMessage(R.string.rate_5_stars_content)
            .setPositiveButton(R.string.rate_5_stars_ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            rate();
                        }
                    }

            )
            .setNegativeButton(R.string.rate_5_stars_cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }
            ).show();
    }

    /**
     * Same dialog as rateUs, except that declining finishes the current activity.
     */
    public void rateUsFinish(final String appId){
        new AlertDialog.Builder(tsActivity, AlertDialog.THEME_HOLO_LIGHT)
                .setTitle(R.string.rate_5_stars_title)
                .setIcon(R.mipmap.ic_launcher)
                .setMessage(R.string.rate_5_stars_content)
                .setPositiveButton(R.string.rate_5_stars_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                rate();
                            }
                        }

                )
                .setNegativeButton(R.string.rate_5_stars_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                tsActivity.finish();
                            }
                        }
                ).show();
    }

    /**
     * Rates this app's own package, using the same market-then-web fallback as gotoApp.
     */
    public void rate(){
        try {
            tsActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + tsActivity.getPackageName())));
        } catch (ActivityNotFoundException anfe) {
            tsActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + tsActivity.getPackageName())));
        }
    }

    // check if app is install
    public boolean isAppInstalled(String uri) {
        // Treats a package as installed only if it has a launch intent, so an installed package
        // without a launcher entry reports false.
        Intent mIntent = tsActivity.getPackageManager().getLaunchIntentForPackage(uri);
        boolean result;
        if (mIntent != null)
            result = true;
        else
            result = false;

        return result;
    }

    public String getCurrentDate() {
        // Formats with the default locale and time zone, e.g. "2000-01-31 13:05:09".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentDateandTime = sdf.format(new Date());
        return currentDateandTime;
    }

    public void writeToFile(String data, String filename) {
        // MODE_PRIVATE replaces any existing content. The writer is closed automatically, and
        // failures are only logged.
        try (OutputStreamWriter outputStreamWriter =
                    new OutputStreamWriter(tsActivity.openFileOutput(filename, Context.MODE_PRIVATE))) {
            outputStreamWriter.write(data);
        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    public String readFromFile(String file) {

        String ret = "";

        try {

            File file_local = new File(tsActivity.getFilesDir() + "/" + file);
            long lastModified = file_local.lastModified();
            Date lastModifiedDate = new Date(lastModified);
            // Opening happens before the freshness check, so a missing file throws
            // FileNotFoundException here and the method returns "".
            InputStream inputStream = tsActivity.openFileInput(file);
            // Cut-off is 12 hours ago: a file modified 11 hours ago is read, one modified 13 hours
            // ago returns "".
            Date now = new Date(System.currentTimeMillis() - (12 * 60 * 60 * 1000)); // the cached file is only used for 12 hours
            if (file_local.exists() && lastModifiedDate.compareTo(now) >= 0) {
                if ( inputStream != null ) {
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    String             receiveString   = "";
                    StringBuilder stringBuilder = new StringBuilder();

                    // Lines are joined without separators, so content "a\nb" comes back as "ab".
                    while ( (receiveString = bufferedReader.readLine()) != null ) {
                        stringBuilder.append(receiveString);
                    }

                    inputStream.close();
                    ret = stringBuilder.toString();
                }
            } else {
                inputStream.close();
                ret = "";
            }
        }
        catch (FileNotFoundException e) {
            Log.e("login activity", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e("login activity", "Can not read file: " + e.toString());
        }

        return ret;
    }

    public void share(String title,String content) {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBody = content + " https://play.google.com/store/apps/details?id=" + tsActivity.getPackageName();
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        tsActivity.startActivity(Intent.createChooser(sharingIntent, "Share this app"));
    }



    /**
     * StateListDrawable uses the first state set that matches, so the order matters. Selected and
     * pressed gives the pressed icon in the accent colour, pressed alone gives it in the player
     * colour, selected gives the default icon in the accent colour, and the empty set added last
     * catches everything else. The clones let one base drawable take a second colour.
     */
    public StateListDrawable createIcon(IIcon iconDefault, IIcon iconPress, int size){
        StateListDrawable states = new StateListDrawable();
        IconicsDrawable dr2 =	new IconicsDrawable(tsActivity, iconPress)
                .sizeDp(size)
                .colorRes(R.color.player)
                .contourWidthDp(1);
        states.addState(new int[]{android.R.attr.state_selected , android.R.attr.state_pressed },
                dr2.clone().colorRes(R.color.colorAccent));

        states.addState(new int[]{android.R.attr.state_pressed}, dr2);

        IconicsDrawable dr1 = new IconicsDrawable(tsActivity, iconDefault)
                .sizeDp(size).colorRes(R.color.player).contourWidthDp(1);
        states.addState(new int[]{android.R.attr.state_selected},
                dr1.clone().colorRes(R.color.colorAccent));

        // Default values.
        states.addState(new int[]{},
                dr1);


        return states;
    }

    public static String getFileDir(Context context){

        String result = null;

        if(context != null){
            File filesDir = null;
            // External app storage is used only when the media is mounted; otherwise the internal
            // files directory is used. A null context returns null.
            if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && isExternalStorageWritable()) {
                filesDir = context.getExternalFilesDir(null);
            } else {
                filesDir = context.getFilesDir();
            }

            // fall back to internal storage when the external directory is unavailable
            if (filesDir == null) {
                // getExternalFilesDir can return null even when storage reports mounted.
                filesDir = context.getFilesDir();
            }

            result = filesDir.toString();
        }

        return result;

    }

    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

}
