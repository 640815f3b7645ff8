/*
 * Tests the update check that MainActivity runs when it starts, against store pages served by a
 * TestSupport HttpServer. Each test serves a page, or none, and starts the activity through
 * startChecked. startChecked reads the private mUpdateManager thread and runs the main looper
 * until that thread ends; the test then looks at what the main screen started. The
 * update-available dialog is read through updateDialogRequest. The up-to-date and error dialogs
 * come from check, which runs a second UpdateManager whose resources turn one flag on, and
 * dialogText reads the single dialog it started. setUp marks the network as connected before any
 * activity exists, and tearDown stops whatever server a test left in mServer.
 */
package fr.braratec.beatthegrid;

import static fr.braratec.beatthegrid.MainScreenTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import fr.braratec.beatthegrid.dialogs.CustomDialog;
import fr.braratec.beatthegrid.managers.DialogManager;
import fr.braratec.beatthegrid.managers.NetworkManager;
import fr.braratec.beatthegrid.managers.UpdateManager;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The update check MainActivity starts when the network is on, against a store page served on
 * 127.0.0.1 (the manifest's versionName is "1.0"). The shipped configuration shows only the
 * update-available dialog; the up-to-date and error dialogs are shown by a check handed a Context
 * whose resources turn them on.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    /**
     * The positive answer must start a view intent whose data string equals this exactly.
     */
    private static final String STORE_URL = "https://play.google.com/store/apps/details?id=fr.braratec.beatthegrid";

    private Context mContext;
    /**
     * Stays null in unreachableStoreGivesTheErrorPath, whose server is stopped at once, so
     * tearDown skips it there.
     */
    private HttpServer mServer;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        TestSupport.registerSounds(mContext);
        // The title firework never ends: frames come only as the clock is moved.
        ShadowChoreographer.setPaused(true);
        // The Robolectric shadow reports a connected Wi-Fi network, and initCurrentNetworkType
        // reads it on the next line. The assertion confirms the connected state before a test
        // starts MainActivity.
        shadowOf((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        NetworkManager.initCurrentNetworkType(mContext);
        assertTrue(NetworkManager.isConnected());
    }

    @After
    public void tearDown() {
        if (mServer != null) {
            TestSupport.stop(mServer);
        }
    }

    @Test
    public void newerVersionShowsTheUpdateDialogAndYesOpensTheStore() throws Exception {
        // The page offers "1.1" against the manifest's "1.0", so the check asks for the
        // update-available dialog.
        mServer = TestSupport.serve(200, page("1.1"));
        final MainActivity main = startChecked();

        final ShadowActivity.IntentForResult request = updateDialogRequest(main);
        assertNotNull(request);
        // Robolectric only records the start, so the dialog is built as an activity of its own
        // from the recorded intent.
        final CustomDialog dialog = Robolectric.buildActivity(CustomDialog.class, request.intent).setup().get();
        assertEquals(main.getString(R.string.update_available), text(dialog, R.id.textView_content));
        dialog.findViewById(R.id.button_positive).performClick();
        assertTrue(dialog.isFinishing());
        // Returns the dialog's result code and intent to main as if the dialog had closed; only
        // then does main start the store.
        shadowOf(main).receiveResult(request.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());

        final Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE_URL, store.getDataString());
    }

    @Test
    public void doNotShowAgainKeepsTheDialogAwayForThatVersionPair() throws Exception {
        mServer = TestSupport.serve(200, page("1.1"));
        final MainActivity main = startChecked();
        final ShadowActivity.IntentForResult request = updateDialogRequest(main);
        final CustomDialog dialog = Robolectric.buildActivity(CustomDialog.class, request.intent).setup().get();
        // The box is visible in the update dialog; checking it before the negative answer records
        // the current/offered version pair.
        final View box = dialog.findViewById(R.id.checkBox_config_value);
        assertEquals(View.VISIBLE, box.getVisibility());
        box.performClick();
        assertTrue(((Checkable) box).isChecked());
        dialog.findViewById(R.id.button_negative).performClick();
        shadowOf(main).receiveResult(request.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        // A negative answer starts nothing, not even the store.
        assertNull(shadowOf(main).getNextStartedActivity());

        // The next check, same pair: no dialog.
        assertNull(updateDialogRequest(startChecked()));

        // Another new version is offered again.
        TestSupport.stop(mServer);
        // A new server now offers "1.2", so the pair differs from the one saved as 1.0/1.1 and the
        // dialog is offered again.
        mServer = TestSupport.serve(200, page("1.2"));
        assertNotNull(updateDialogRequest(startChecked()));
    }

    @Test
    public void sameVersionShowsNoUpdateDialog() throws Exception {
        mServer = TestSupport.serve(200, page("1.0"));
        final MainActivity main = startChecked();
        // With the shipped flags an equal version starts no activity; the up-to-date dialog
        // appears only through check below.
        assertNull(shadowOf(main).getNextStartedActivity());

        // Where the up-to-date dialog is configured, it is the one shown.
        final String shown = dialogText(check(main, R.bool.config_play_notify_no_update));
        assertEquals(main.getString(R.string.update_not_available), shown);
    }

    @Test
    public void pageWithoutTheVersionGivesTheErrorPath() throws Exception {
        // The version sits under itemprop "name" and not "softwareVersion", so the page gives the
        // check no version to compare.
        mServer = TestSupport.serve(200, "<html><body><div itemprop=\"name\">1.1</div></body></html>");
        final MainActivity main = startChecked();
        assertNull(shadowOf(main).getNextStartedActivity());

        assertEquals(main.getString(R.string.update_error), dialogText(check(main, R.bool.config_play_notify_error)));
    }

    @Test
    public void unreachableStoreGivesTheErrorPath() throws Exception {
        // The server is stopped as soon as it is started, so the check has nothing to reach;
        // mServer stays null.
        TestSupport.stop(TestSupport.serve(200, page("1.1")));
        final MainActivity main = startChecked();
        assertNull(shadowOf(main).getNextStartedActivity());

        assertEquals(main.getString(R.string.update_error), dialogText(check(main, R.bool.config_play_notify_error)));
    }

    @Test
    public void checkCancelledByAGameStartShowsOrClosesNoDialog() throws Exception {
        // The root answers with an empty body; the store page comes from the context added below,
        // whose handler can hold it back.
        mServer = TestSupport.serve(200, "");
        // The store page is held until the game has started.
        final CountDownLatch asked = new CountDownLatch(1);
        final CountDownLatch answer = new CountDownLatch(1);
        // Runs on a server thread: it signals asked once the request arrives, then blocks up to 10
        // s on answer before sending a "1.1" page.
        mServer.createContext("/play.google.com", exchange -> {
            asked.countDown();
            try {
                answer.await(10, TimeUnit.SECONDS);
            }
            catch (InterruptedException e) {
                // Keeps the interrupt flag set; the page is still sent.
                Thread.currentThread().interrupt();
            }
            final byte[] bytes = page("1.1").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The game is started only once the check is waiting on the page, so the cancel happens
        // while the check is running.
        assertTrue(asked.await(10, TimeUnit.SECONDS));
        idle(600);

        // No tutorial played yet: new game starts the demo classic game at once.
        main.findViewById(R.id.button_start_game).performClick();
        final Intent game = shadowOf(main).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        idle(16);
        // Broadcasts sent before the page is released are cleared, so the final check counts only
        // those that follow the answer.
        shadowOf(main).clearBroadcastIntents();
        answer.countDown();
        // The field is read again from main and run to its end with the looper turning.
        join(ReflectionHelpers.getField(main, "mUpdateManager"));

        // No dialog opened, none closed (a close is a broadcast that would reach the game's).
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(shadowOf(main).getBroadcastIntents().isEmpty());
    }

    // ---------------------------------------------------------------------------------------------

    private static String page(String version) {
        // The version has spaces on both sides, so the "1.0" and "1.1" tests depend on the check
        // reading it past them.
        return "<html><body><div itemprop=\"softwareVersion\"> " + version + " </div></body></html>";
    }

    /**
     * MainActivity started, once its update check is over.
     */
    private static MainActivity startChecked() throws InterruptedException {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Null here means the activity never started a check, which setUp's connected network
        // should make it do.
        final UpdateManager check = ReflectionHelpers.getField(main, "mUpdateManager");
        assertNotNull("update check started", check);
        join(check);
        return main;
    }

    /**
     * A check of its own, started from the main screen with one dialog flag turned on.
     */
    private static MainActivity check(final MainActivity main, final int flagId) throws InterruptedException {
        final Resources base = main.getResources();
        // Answers true for flagId and the real value for every other id, so exactly one dialog
        // flag changes from the shipped configuration.
        final Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public boolean getBoolean(int id) {
                return id == flagId || super.getBoolean(id);
            }
        };
        // Only getResources is replaced; the DialogManager is built on main, so the dialog is
        // recorded among main's started activities where dialogText looks.
        final UpdateManager check = new UpdateManager(new ContextWrapper(main) {
            @Override
            public Resources getResources() {
                return resources;
            }
        }, new DialogManager(main));
        // UpdateManager is a Thread; start runs the check off the test thread, and join waits for
        // it.
        check.start();
        join(check);
        return main;
    }

    /**
     * Runs the main looper until the check's thread is over.
     */
    private static void join(Thread check) throws InterruptedException {
        // The wait is bounded to 15 s. Each round idles the main looper and then joins for 10 ms,
        // so whatever the check posts to the main thread runs while the test waits.
        final long end = System.currentTimeMillis() + 15000;
        while (check.isAlive() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            check.join(10);
        }
        // Fails if the 15 s ran out with the thread still alive.
        assertFalse("update check over", check.isAlive());
        idle(16);
    }

    /**
     * The update-available dialog started by the check, or null if it started no activity.
     */
    private static ShadowActivity.IntentForResult updateDialogRequest(MainActivity main) {
        // Takes the next recorded start for a result, or null when the check started nothing.
        final ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        if (request == null) {
            return null;
        }
        assertEquals(CustomDialog.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(DialogManager.ALERT_DIALOG_UPDATE_AVAILABLE, request.intent.getIntExtra(CustomDialog.EXTRA_DIALOG_IDENTIFIER, 0));
        // The same start is listed among the started activities too.
        assertEquals(request.intent, shadowOf(main).getNextStartedActivity());
        return request;
    }

    /**
     * The text of the only dialog started from the main screen.
     */
    private static String dialogText(MainActivity main) {
        final Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull("dialog shown", intent);
        assertEquals(CustomDialog.class.getName(), intent.getComponent().getClassName());
        // A second start would mean more than one dialog was opened.
        assertNull(shadowOf(main).getNextStartedActivity());
        final CustomDialog dialog = Robolectric.buildActivity(CustomDialog.class, intent).setup().get();
        return text(dialog, R.id.textView_content);
    }

    /**
     * Only called with TextView ids; the cast would fail for any other view.
     */
    private static String text(CustomDialog dialog, int viewId) {
        return ((TextView) dialog.findViewById(viewId)).getText().toString();
    }
}
