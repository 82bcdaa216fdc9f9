package com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.welvotor.grammar.vocabulary.japaness.jlpt.n5pro.entities.DaoSession;

import contentserver.ContentServer;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** Starts the content server stand-in on a free port and points the app at it. */
public abstract class AppTestBase {
    protected ContentServer server;

    @Before
    public void startServer() throws Exception {
        server = new ContentServer(new File("stubs"), 0);
        AppConfig.SERVER_LINK = server.getUrl();
        App.activityPaused(); // static, so an earlier test's screen may have left it set
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static NetworkInfo online;

    /** Takes the device's network away, or gives it back. */
    protected static void setOnline(boolean on) {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        if (online == null) {
            online = manager.getActiveNetworkInfo();
        }
        shadowOf(manager).setActiveNetworkInfo(on ? online : null);
    }

    protected static DaoSession dao() {
        return App.getInstance().getDaoSession();
    }

    /** Runs the main looper until the condition holds (Ion answers on its own thread). */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }
}
