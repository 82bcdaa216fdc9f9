/*
 * Starts the local content server first and points AppConfig.SERVER_LINK at it, so that
 * MainActivity, brought up afterwards under Robolectric, syncs its categories from there. Once the
 * activity's dialog has closed, it prints the clickable text tiles and the stored categories,
 * renders the decor view into a PNG and stops the server.
 */
package com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.entities.Cat;

import contentserver.ContentServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start (README): the content server stand-in, then MainActivity under Robolectric as
 * the Android host, which syncs the categories; prints what the home screen holds and saves its
 * window as target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The port comes from the system property "port"; the default 0 lets the system pick a
        // free one.
        ContentServer server = new ContentServer(new File("stubs"), Integer.getInteger("port", 0));
        AppConfig.SERVER_LINK = server.getUrl();
        System.out.println("Content server stand-in at " + server.getUrl());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The screen is read only after its latest dialog has closed, so the printed tiles and
        // categories reflect the finished sync.
        AppTestBase.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());

        System.out.println("Home screen: " + activity.getTitle());
        printTiles(activity.getWindow().getDecorView());
        for (Cat cat : App.getInstance().getDaoSession().getCatDao().loadAll()) {
            System.out.println("  synced category " + cat.getId() + ": " + cat.getTitle());
        }

        View window = activity.getWindow().getDecorView();
        // NATIVE graphics mode makes the draw below paint real pixels into this bitmap, which is
        // sized to the laid-out decor view.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window saved as target/home.png");
        server.stop();
    }

    private static void printTiles(View view) {
        // A TextView with a click listener counts as a tile and is printed; any other view group
        // is searched through its children, depth first.
        if (view instanceof TextView && view.hasOnClickListeners()) {
            System.out.println("  tile: " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTiles(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
