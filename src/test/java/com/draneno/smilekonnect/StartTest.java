package com.draneno.smilekonnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestCase {

    @Test
    public void loadingChecksTheAppLogsInByTokenAndHandsOverToHome() throws Exception {
        amyLoggedInBefore();
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppManager);

        Home home = startApp();

        // Only the first two calls are compared, and in this order; any calls that Home makes
        // after them are ignored.
        assertEquals(Arrays.asList("appChecking.php", "doLoginByToken.php"), new ArrayList<>(server.calls).subList(0, 2));
        assertEquals("tok-amy", server.lastVars.get("doLoginByToken.php").get("token"));
        assertEquals("Amy Chan", AppManager.user.display_name);
        assertEquals("Home", home.title_bar.getText().toString());
    }

    @Test
    public void aStartupMessageThatDemandsAnUpdateStopsTheStart() throws Exception {
        server.data.getJSONObject("startupMessage").put("must_update", "yes");

        Loading loading = Robolectric.buildActivity(Loading.class).setup().get();
        waitForDialog(loading.getString(R.string.you_must_update));

        // Sleeping past the four-second span gives any delayed login or hand-over time to be
        // queued, and `idle()` then runs it, so the two asserts below see what it did.
        Thread.sleep(4500);
        idle();
        assertFalse(server.calls.contains("doLoginByToken.php"));
        assertNull(shadowOf(loading).getNextStartedActivity());
        loading.finish(); // the user leaves for the update
    }

    @Test
    public void withoutTheServerLoadingStillHandsOverToHome() throws Exception {
        // Stopping the server inside the try means the finally block always restarts it on the
        // port the app is built to use, so later tests find it again.
        server.stop();
        try {
            Loading loading = Robolectric.buildActivity(Loading.class).setup().get();
            follow(loading, Home.class);
            assertTrue(server.calls.isEmpty());
            // the network goes too, before Loading's four seconds are up
            for (NetworkInfo network : ((ConnectivityManager) loading.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
                shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
            }
            // The short sleep and `idle()` let anything queued when `isVideoEnd` turned true run
            // before the check that no further activity was started.
            waitUntil("Loading's four seconds", () -> AppManager.isVideoEnd);
            Thread.sleep(300);
            idle();
            assertNull("a second Home", shadowOf(loading).getNextStartedActivity());
        } finally {
            server.start(new URL(AppManager.getHost()).getPort());
        }
    }
}
