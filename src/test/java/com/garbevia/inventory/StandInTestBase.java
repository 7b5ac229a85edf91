/*
 * Base for Robolectric tests that run the app's network code against a local QuickbaseServer
 * loaded from a data file. Before each test it starts the server and sets the property
 * VolleyHelper uses to rewrite request URLs. After each test it stops the server and clears the
 * property. Helpers store credentials the way the app reads them, drive the main looper until a
 * call chain ends, and read back the latest alert.
 */
package com.garbevia.inventory;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;

import com.garbevia.inventory.webservices.VolleyHelper;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import quickbase.QuickbaseServer;

/** Starts the API stand-in on a free loopback port with the data file, and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTestBase {

    protected static final String USER = "staff@garbevia.example";
    protected static final String PASSWORD = "inventory";

    protected QuickbaseServer server;

    @Before
    public void startStandIn() throws Exception {
        // Port 0 asks for a free port, which getPort reports once the server has started.
        server = new QuickbaseServer(0, "stubs/quickbase-data.xml");
        server.start();
        // Set after start so getPort gives the bound port; VolleyHelper reads this property on
        // every request, so no re-init is needed.
        System.setProperty(VolleyHelper.SERVER_PROPERTY, "http://127.0.0.1:" + server.getPort());
    }

    @After
    public void stopStandIn() {
        server.stop();
        // Cleared so that requests in later tests are no longer rewritten to this stopped server.
        System.clearProperty(VolleyHelper.SERVER_PROPERTY);
    }

    /** Stores credentials as a sign-in does. */
    protected static void storeCredentials(String username, String password) {
        // Same file and keys LookupActivity reads; commit writes synchronously, so the values are
        // in place before the test clicks.
        RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.garbevia.inventory.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE).edit()
                .putString("com.garbevia.inventory.pref.USERNAME", username)
                .putString("com.garbevia.inventory.pref.PASSWORD", password)
                .commit();
    }

    /** Runs the main looper, where Volley delivers its answers, until done holds. */
    protected static void await(BooleanSupplier done) {
        // Gives up and fails the test after ten seconds.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Idling runs every queued main-looper task, including Volley deliveries that have
            // already arrived.
            shadowOf(getMainLooper()).idle();
            try {
                // A short sleep lets Volley's background threads make progress between checks.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper until no progress dialog shows: the call chain has ended. */
    protected static void awaitProgress() {
        // Dialogs shown earlier and since dismissed are skipped by the isShowing check.
        await(() -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(dialog -> dialog instanceof ProgressDialog && dialog.isShowing()));
    }

    protected static void clickAndAwait(View view) {
        // performClick runs the handler at once, so a search's progress dialog is already showing
        // when the wait begins.
        view.performClick();
        awaitProgress();
    }

    protected static String alertMessage() {
        // Reads the most recently shown alert, which after a chain ends holds its final message.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    protected static String string(int id, Object... args) {
        // Formats args as Context.getString does, for example to build the expected text of an
        // alert.
        return RuntimeEnvironment.getApplication().getString(id, args);
    }
}
