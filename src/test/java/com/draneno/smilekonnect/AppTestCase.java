/*
 * Base of the UI tests. Before each test it starts the server and the device on the host and ports
 * the app is configured for, and sets the phone's Wi-Fi address. After each test it stops them and
 * resets AppManager's static lists and values, the image loader, and the listening thread of every
 * Home opened. The helpers drive the UI as a user would (type, tap, menu, pull). They wait by
 * running the main looper until a condition holds, since the app's network work runs on other
 * threads and posts its results back.
 */
package com.draneno.smilekonnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.draneno.classfile.NewDeviceData;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.InetAddress;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import stubs.DeviceStandIn;
import stubs.ServerStandIn;

/** Runs the app in Robolectric against the server and device stand-ins, driven as a user drives it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected ServerStandIn server;
    protected DeviceStandIn device;
    /** The Homes started, each with its TCP server for the device. */
    private static final List<Home> homes = new ArrayList<>();

    @Before
    public void startStandIns() throws Exception {
        // The port comes from the app's own host URL, so the app reaches the server without any
        // change.
        server = new ServerStandIn().start(new URL(AppManager.getHost()).getPort());
        device = new DeviceStandIn().start(AppManager.getDeviceHost());
        // A default address for the phone; tests that need the phone off the device's network call
        // phoneAddress again.
        phoneAddress("192.168.43.100");
    }

    @After
    public void stopStandIns() {
        server.stop();
        device.stop();
        // what a new process of the app starts with
        AppManager.news_list = new ArrayList<>();
        AppManager.device_list = new ArrayList<>();
        AppManager.subscription_list = new ArrayList<>();
        AppManager.product_list = new ArrayList<>();
        AppManager.used_package = new ArrayList<>();
        AppManager.activated_package = new ArrayList<>();
        AppManager.purchase_record = new ArrayList<>();
        AppManager.config_files.clear();
        AppManager.POAO.clear();
        AppManager.videoName.clear();
        AppManager.videoList.clear();
        AppManager.newDeviceDataArrayList = new NewDeviceData();
        AppManager.used_data = AppManager.total_data = AppManager.data_grand_total = "";
        AppManager.isVideoEnd = false;
        // The image loader is a singleton, and destroying it keeps one test's configuration from
        // carrying into the next.
        ImageLoader.getInstance().destroy();
        for (Home home : homes) {
            // Each Home's t is closed so its listening thread stops before the next test opens
            // another Home.
            home.t.close();
        }
        homes.clear();
    }

    /** The phone's own Wi-Fi address, as WifiManager reports it. */
    protected static void phoneAddress(String ip) throws Exception {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // Shadow.newInstanceOf creates a WifiInfo without a public constructor; its shadow then
        // carries the chosen address.
        WifiInfo info = Shadow.newInstanceOf(WifiInfo.class);
        ShadowWifiInfo shadow = shadowOf(info);
        shadow.setInetAddress(InetAddress.getByName(ip));
        shadowOf(wifi).setConnectionInfo(info);
    }

    /** A phone on which Amy logged in before: the answer saved then, read again at start. */
    protected static void amyLoggedInBefore() throws Exception {
        // The saved login answer: result 0 with the user's id, email and token, plus the app
        // user's token and uuid.
        String saved = "{\"result\":0,\"user_info\":{\"user_info_id\":\"1\",\"email\":\"amy@example.com\","
                + "\"token\":\"tok-amy\"},\"app_user_info\":{\"token\":\"tok-amy\",\"uuid\":\"uuid-saved\"}}";
        AppManager.response.edit().putString("response", saved).commit();
        // The answer is both committed to the preference and passed to AppManager.getJSON.
        AppManager.getJSON(saved);
    }

    /** Starts the app on a phone on which Amy logged in before. */
    protected static Home loggedInHome() throws Exception {
        amyLoggedInBefore();
        return startApp();
    }

    protected static void idle() {
        // Runs every task already due on Robolectric's paused main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper while the app's threads work, until the condition holds. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        // Polls for up to 40 seconds. Each round runs the looper first, so results posted by
        // background threads are handled before the condition is checked, and then sleeps 20 ms.
        long end = System.currentTimeMillis() + 40000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Waits for the activity to start another one, and starts it as the system would. */
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // The one-element array lets the lambda store the intent it found. getNextStartedActivity
        // removes that intent from the queue, so each start is seen only once.
        final Intent[] next = new Intent[1];
        waitUntil("start of " + expected.getSimpleName(), () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        // setup takes the new activity through create, start and resume with the real intent, as
        // the system would.
        T activity = Robolectric.buildActivity(expected, next[0]).setup().get();
        if (activity instanceof Home) {
            homes.add((Home) activity);
        }
        return activity;
    }

    /** Waits for the activity to start another one for a result; plain starts and permission requests are listed too. */
    protected static ShadowActivity.IntentForResult startedForResult(Activity from, Class<?> expected) {
        final ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        waitUntil("start of " + expected.getSimpleName() + " for a result", () -> {
            // Drains the queue of starts. Plain starts have request code -1 and permission
            // requests have no component, so both are skipped until a real start for a result
            // turns up.
            for (ShadowActivity.IntentForResult started; (started = shadowOf(from).getNextStartedActivityForResult()) != null; ) {
                if (started.requestCode != -1 && started.intent.getComponent() != null) {
                    next[0] = started;
                    return true;
                }
            }
            return false;
        });
        assertEquals(expected.getName(), next[0].intent.getComponent().getClassName());
        return next[0];
    }

    /** Launches the app from its launcher and lets Loading hand over to Home. */
    protected static Home startApp() {
        // Launches Loading, then follows it to the Home it starts.
        return follow(Robolectric.buildActivity(Loading.class).setup().get(), Home.class);
    }

    protected static void type(TextView field, String text) {
        field.setText(text);
    }

    protected static void tap(View view) {
        // performClick runs the click listener at once, and idle then runs whatever it posted to
        // the main looper.
        view.performClick();
        idle();
    }

    /** Taps the side menu's item with this text, the menu being opened by its icon first. */
    protected static void menu(MenuBaseActivity activity, int item) {
        // Each row is rebuilt from the adapter and matched on the text of its first TextView; the
        // tap goes to that label's own click listener.
        String text = activity.getString(item);
        ListView list = activity.menu_listView;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView label = textViews(row).get(0);
            if (label.getText().toString().equals(text)) {
                tap(label);
                return;
            }
        }
        // Fails when no row's label matches the text.
        fail("no menu item " + text);
    }

    /** Pulls the list down with the finger, as a user asks for a refresh. */
    protected static void pull(PullToRefreshListView list) {
        // Presses at y = 10, then moves down in 30-pixel steps (40 moves) to y = 1210 over 1.2
        // seconds and lifts at 1.3 seconds. One second of looper time then lets the refresh
        // callbacks run.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 1200; y += 30) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, 10 + y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, 100, 1210, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    protected static List<TextView> textViews(View root) {
        // Walks the tree depth first, each parent before its children and the children in order,
        // so index 0 is the topmost TextView.
        List<TextView> found = new ArrayList<>();
        if (root instanceof TextView) {
            found.add((TextView) root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(textViews(((ViewGroup) root).getChildAt(i)));
            }
        }
        return found;
    }

    /** The visible TextViews under the root, a screen, a dialog or a list row. */
    protected static List<TextView> visibleTexts(View root) {
        List<TextView> visible = new ArrayList<>();
        for (TextView view : textViews(root)) {
            View v = view;
            // Climbs while each view is visible and stops at the root or at the first hidden
            // ancestor. A TextView inside a GONE layout stops at that layout, never reaches root,
            // and is left out.
            while (v != root && v.getVisibility() == View.VISIBLE) {
                v = (View) v.getParent();
            }
            // A view counts only if the climb reached the root, the root itself is visible, and
            // the text is not empty.
            if (v == root && root.getVisibility() == View.VISIBLE && view.getText().length() > 0) {
                visible.add(view);
            }
        }
        return visible;
    }

    /** The visible TextView under the root that shows exactly this text. */
    protected static TextView shown(View root, String text) {
        for (TextView view : visibleTexts(root)) {
            // Both texts are trimmed before comparing; the first match wins, and null means no
            // visible view shows it.
            if (view.getText().toString().trim().equals(text.trim())) {
                return view;
            }
        }
        return null;
    }

    protected static String screenText(View root) {
        StringBuilder text = new StringBuilder();
        for (TextView view : visibleTexts(root)) {
            // Every text is followed by a newline, so views showing "A" and "B" give "A\nB\n".
            text.append(view.getText()).append('\n');
        }
        return text.toString();
    }

    protected static AlertDialog latestDialog() {
        // The latest alert dialog shown by any activity, or null if none was shown.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static String dialogText() {
        AlertDialog dialog = latestDialog();
        assertNotNull("a dialog", dialog);
        return screenText(dialog.getWindow().getDecorView());
    }

    protected static void waitForDialog(String text) {
        waitUntil("dialog " + text, () -> latestDialog() != null && latestDialog().isShowing()
                && screenText(latestDialog().getWindow().getDecorView()).contains(text));
    }

    protected static void waitForToast(String text) {
        // Only the latest toast counts, so a toast with the same text left over from an earlier
        // step already satisfies the wait.
        waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
