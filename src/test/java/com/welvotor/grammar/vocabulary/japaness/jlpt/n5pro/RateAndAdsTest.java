/*
 * Drives the rate prompt, the store links and the ad gating of the home screen under Robolectric,
 * and checks the effects through shadows and stored preferences. Every ad check reads the stored
 * next-show time "lastclickad" through nextShowIn, so each assertion measures how far ahead one
 * call pushed that time. Each step starts from the time the step before it stored, so the order of
 * calls inside a test matters.
 */
package com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.helper.AdHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RateAndAdsTest extends AppTestBase {

    /**
     * Returns the newest dialog only after asserting that it is open and carries the rate title,
     * so a caller that clicks its buttons fails here if some other dialog came up.
     */
    static AlertDialog rateDialog(MainActivity main) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.rate_5_stars_title), shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    /** The next show time that the ads store, less now, in seconds. */
    static long nextShowIn(MainActivity main) {
        // Adding 500 before the integer division rounds to the nearest second, so the milliseconds
        // spent between the store and this read do not cost a whole second. A time stored 25,000
        // ms ahead and read 3 ms later gives (24,997 + 500) / 1000 = 25.
        return (main.helper.getLongPref("lastclickad") - System.currentTimeMillis() + 500) / 1000;
    }

    @Test
    public void fabAndEveryThirdBackShowTheRateDialog() throws Exception {
        MainActivity main = LessonsTest.home();
        main.findViewById(R.id.fab).performClick();
        rateDialog(main).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work that the click posted, so the store intent has been started before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=" + main.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());

        // On this first home screen, back brings the rate dialog instead of closing, and only its
        // negative button lets the activity finish.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        rateDialog(main).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());

        // A fresh home screen finishes on its first back with no dialog, and the stored counter
        // reads 2 afterwards.
        MainActivity second = LessonsTest.home();
        second.onBackPressed();
        assertTrue(second.isFinishing());
        assertEquals(2, second.helper.getIntPref("nextRate"));
    }

    @Test
    public void proAndOtherAppLinks() throws Exception {
        MainActivity main = LessonsTest.home();
        shadowOf(main).clickMenuItem(R.id.pro);
        assertEquals("market://details?id=com.example.grammar.vocabulary.japaness.jlpt.n5pro", shadowOf(main).getNextStartedActivity().getDataString());

        ComponentName other = new ComponentName("com.example.grammar.vocabulary.japaness.jlpt.n4", "com.example.Main");
        // The other app is registered with the package manager under a launcher filter, so the
        // openJLPT click can resolve it and start that exact component.
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(other);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(other, launcher);
        main.findViewById(R.id.openJLPT).performClick();
        assertEquals(other, shadowOf(main).getNextStartedActivity().getComponent());
    }

    @Test
    public void homeShowsABannerAndGatedPopups() throws Exception {
        MainActivity main = LessonsTest.home();
        ViewGroup banner = (ViewGroup) main.findViewById(R.id.adView);
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof AdView);

        // A stored time of zero lies in the past, so the popup may load and pushes the next show
        // 25 s ahead. A time 1000 s ahead holds the popup back and is left as it was.
        main.helper.setisShowAd(0L);
        App.loadAdmobPopup(main);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(25, nextShowIn(main));
        main.helper.setisShowAd(System.currentTimeMillis() + 1000000);
        App.loadAdmobPopup(main);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1000, nextShowIn(main));

        // The method is private, so it is reached by reflection, with the placement string as its
        // one argument.
        Method facebook = MainActivity.class.getDeclaredMethod("loadInterstitialAd", String.class);
        facebook.setAccessible(true);
        facebook.invoke(main, "placement");
        // The call itself stores 5 s. Only after the looper runs the posted callbacks does the
        // time move to 6 s, and a click then pushes it to 60 s.
        assertEquals(5, nextShowIn(main));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, nextShowIn(main));
        main.onAdClicked(null);
        assertEquals(60, nextShowIn(main));
    }

    @Test
    public void adHelperGates() throws Exception {
        MainActivity main = LessonsTest.home();
        main.helper.setisShowAd(0L); // the start may have shown a popup
        AdHelper popup = new AdHelper(main, false);
        assertTrue(popup.isShowAd());
        popup.onAdLoaded();
        assertFalse(popup.isShowAd());
        assertEquals(15, nextShowIn(main));
        popup.onAdClosed();
        assertEquals(25, nextShowIn(main));

        popup.onAdLeftApplication();
        popup.onAdClosed();
        assertEquals(25, nextShowIn(main));

        Field clicked = AdHelper.class.getDeclaredField("timeClikAd");
        clicked.setAccessible(true);
        // The click time is set one second beyond AppConfig.TIME_AD in the past, so this close
        // counts as coming long after the click and stores 30 minutes.
        clicked.set(popup, System.currentTimeMillis() - AppConfig.TIME_AD - 1000);
        popup.onAdClosed();
        assertEquals(30 * 60, nextShowIn(main));

        new AdHelper(main, true).onAdLoaded();
        assertEquals(30 * 60, nextShowIn(main));
        main.helper.setisShowAd(0L);
        // Even with the time cleared, being offline keeps the gate shut.
        setOnline(false);
        assertFalse(popup.isShowAd());
    }
}
