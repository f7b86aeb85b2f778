/*
 * Base class for the app's Robolectric tests, giving each test a fresh server and helpers to start
 * activities, wait for replies and read dialogs. The main looper is paused, so nothing posted to
 * it runs until idle() or waitFor() drains it. A test must call one of them before checking
 * anything that a reply or a dialog changes.
 */
package com.elneno.elneno;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.elneno.stubs.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.function.BooleanSupplier;

/**
 * Runs each test against the stand-in server of stubs/, started anew (fresh data) for every test.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {

    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Lets the main looper run until the condition holds, as replies arrive on it. */
    protected static void waitFor(BooleanSupplier condition) {
        // Gives up after 15 seconds, failing with "timed out".
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // Sleeps 20 ms between checks so replies on other threads have time to post back
                // before the looper is drained.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through creation to resume, so any requests its onCreate
        // sends have already gone out.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Starts the activity the given one asked for last, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Fails if the activity started nothing or started a different class.
        assertTrue("expected " + type.getSimpleName() + " but got " + next, next != null && next.getComponent().getClassName().equals(type.getName()));
        return start(type, next);
    }

    protected static void click(AdapterView<?> list, int position) {
        // Drains pending work so the adapter holds its rows before one is built.
        idle();
        // A real row view is built for the click, since a listener may read it.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
    }

    /** Signs in through the login screen, so the server knows the user's token. */
    protected static void signIn(String username, String password) {
        LoginActivity login = start(LoginActivity.class);
        ((TextView) login.findViewById(R.id.username)).setText(username);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        // Finishing marks a successful sign-in, after which the stored user token is available to
        // later requests.
        waitFor(login::isFinishing);
    }

    protected static android.app.AlertDialog latestAlert() {
        // Idles first so a dialog posted to the looper has been shown.
        idle();
        return org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static String alertMessage() {
        return shadowOf(latestAlert()).getMessage().toString();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
