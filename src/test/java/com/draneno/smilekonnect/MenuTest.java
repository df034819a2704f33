/*
 * Drives the home screen's side menu: the menu icon flips the view flipper between child 0 and
 * child 1, and each menu entry shows exactly one panel under its title. Back presses close the
 * menu, then warn, then exit the process. The Tutorial and Contact Us panels are opened through
 * menu(), and the tests check the video dialog and the mail chooser they start. Each test works on
 * the Home activity returned by startApp().
 */
package com.draneno.smilekonnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.security.Permission;

import org.junit.Test;
import org.robolectric.shadows.ShadowVideoView;

public class MenuTest extends AppTestCase {

    /**
     * Finds the icon by the resource its drawable was created from, not by id. Only direct
     * children of BaseLayout are searched, so an icon nested deeper fails the test with an
     * AssertionError.
     */
    private static ImageView menuIcon(Home home) {
        for (int i = 0; i < home.BaseLayout.getChildCount(); i++) {
            View child = home.BaseLayout.getChildAt(i);
            if (child instanceof ImageView
                    && shadowOf(((ImageView) child).getDrawable()).getCreatedFromResId() == R.drawable.menuicon) {
                return (ImageView) child;
            }
        }
        throw new AssertionError("no menu icon");
    }

    @Test
    public void theMenuIconOpensAndClosesTheMenuWhoseItemsShowTheirPanels() throws Exception {
        device.off = true;
        Home home = startApp();
        ImageView icon = menuIcon(home);
        tap(icon);
        assertEquals(1, home.viewFlipper.getDisplayedChild());
        tap(icon);
        assertEquals(0, home.viewFlipper.getDisplayedChild());

        // Each row holds the menu string, the panel it must reveal and the title bar text expected
        // afterwards; My Package expects an empty title. Home comes last, so the loop ends on the
        // home panel.
        Object[][] items = {{R.string.News, home.news_rl, "News"}, {R.string.Tutorial, home.tutorial_rl, "Tutorial"},
                {R.string.Subscription, home.subscription_rl, "Subscription"}, {R.string.My_Package, home.my_package_rl, ""},
                {R.string.My_Device, home.my_device_rl, "My Device"}, {R.string.Login, home.login_rl, "Login"},
                {R.string.Contact_Us, home.contact_us_rl, "Contact Us"}, {R.string.Home, home.home_rl, "Home"}};
        for (Object[] item : items) {
            tap(icon);
            menu(home, (Integer) item[0]);
            assertEquals(0, home.viewFlipper.getDisplayedChild());
            assertEquals(item[2], home.title_bar.getText().toString());
            // Identity comparison picks out the row just chosen: its panel must be VISIBLE and the
            // seven others GONE, so a panel left showing by an earlier pass fails here.
            for (Object[] other : items) {
                assertEquals(other == item ? View.VISIBLE : View.GONE, ((View) other[1]).getVisibility());
            }
        }
    }

    @Test
    public void backClosesAnOpenMenuAndTwiceOnHomeLeavesTheApp() throws Exception {
        Home home = startApp();
        tap(menuIcon(home));
        home.onBackPressed();
        assertEquals(0, home.viewFlipper.getDisplayedChild());
        assertFalse(home.isFinishing());

        // With the menu closed on the home panel, this press only warns with a toast; the next one
        // must end the process.
        home.onBackPressed();
        waitForToast(home.getString(R.string.please_click_back));
        SecurityManager system = System.getSecurityManager();
        // A one-element array, because the anonymous manager can only capture an effectively final
        // local.
        int[] exit = {-1};
        // Exiting can't be observed directly, so checkExit records the status and throws, turning
        // System.exit into a catchable SecurityException. checkPermission is emptied so every
        // other check passes, including the one for restoring the previous manager in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exit[0] = status;
                throw new SecurityException("the app leaves");
            }
        });
        try {
            home.onBackPressed();
            fail("the app stays");
        } catch (SecurityException e) {
            assertEquals(1, exit[0]);
        } finally {
            System.setSecurityManager(system);
        }
    }

    @Test
    public void tutorialListsTheVideosAndPlaysTheOneTapped() throws Exception {
        Home home = startApp();
        menu(home, R.string.Tutorial);
        assertEquals("Tutorial", home.title_bar.getText().toString());
        RecyclerView videos = home.tutorial_RV;
        // idle() lets the RecyclerView lay out its rows, since findViewHolderForAdapterPosition
        // returns null for a position not yet bound.
        idle();
        assertEquals(3, videos.getAdapter().getItemCount());
        String titles = "";
        for (int i = 0; i < 3; i++) {
            titles += ((TextView) videos.findViewHolderForAdapterPosition(i).itemView).getText() + "\n";
        }
        assertEquals("RoamBox basic operation\nHow to connect RoamBox i1\nHow to buy package\n", titles);

        tap(videos.findViewHolderForAdapterPosition(1).itemView);
        // The dialog's content view is the VideoView. The second row must play a file present in
        // the app's external files directory, and START means playback was started.
        VideoView video = (VideoView) shadowOf(latestDialog()).getView();
        File played = new File(home.getExternalFilesDir(null), "connect_wifi.3gp");
        assertTrue(played.isFile());
        assertEquals(played.getAbsolutePath(), shadowOf(video).getVideoPath());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }

    @Test
    public void contactUsShowsTheEmailLineThatOpensTheMailChooserAndTheAddress() throws Exception {
        Home home = startApp();
        menu(home, R.string.Contact_Us);
        assertEquals("Contact Us", home.title_bar.getText().toString());
        RelativeLayout contact = home.contact_us_rl;
        assertEquals(Color.WHITE, ((ColorDrawable) contact.getBackground()).getColor());
        assertEquals("Contact\nCorrespondence Address\n" + home.getString(R.string.correspondence_address_detail) + "\n",
                screenText(contact));

        // Child 1 of the panel is the email line. Tapping it starts a chooser, and the SENDTO
        // mailto intent it wraps is read back from EXTRA_INTENT.
        tap(contact.getChildAt(1));
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("Inquiry", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
