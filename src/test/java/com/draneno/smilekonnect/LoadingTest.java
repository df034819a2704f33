package com.draneno.smilekonnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoadingTest {

    @Test
    public void startsWithoutServerAndHandsOverToHome() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppManager);
        Loading loading = Robolectric.buildActivity(Loading.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(loading).getNextStartedActivity();
            Thread.sleep(50);
        }
        assertEquals(Home.class.getName(), next.getComponent().getClassName());
    }
}
