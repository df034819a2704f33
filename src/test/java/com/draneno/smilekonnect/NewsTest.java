/*
 * Exercises the news panel and the screens it leads to: the pulled list with its picture
 * galleries, the InboxDetail page that records a reading and sends an answer, and
 * ViewPagerActivity, whose pager must stop paging while a picture is zoomed. Rows are built fresh
 * through Home's NewsAdapter, and views without ids are located by type with find(). pinch() and
 * touch() synthesise two-finger MotionEvents. Server effects are read from the server object's
 * recorded calls, last variables per script, served files and data.
 */
package com.draneno.smilekonnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.polites.android.GestureImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;

public class NewsTest extends AppTestCase {

    /**
     * Depth-first pre-order search that returns the first view of the type, the root included, or
     * null when nothing in the subtree matches.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Builds a new row view through the adapter with no view to recycle, so the text and children
     * checked don't depend on what the list has laid out.
     */
    private static View newsRow(Home home, int position) {
        ListView list = home.NewsListView.getRefreshableView();
        return home.NewsAdapter.getView(position, null, list);
    }

    /**
     * Logs in, opens News and taps the row at the position, returning the InboxDetail the tap
     * starts.
     */
    private InboxDetail openNews(int position) throws Exception {
        Home home = loggedInHome();
        menu(home, R.string.News);
        tap(newsRow(home, position));
        return follow(home, InboxDetail.class);
    }

    @Test
    public void newsListsTheServersNewsAfterAPullWithTheirPictures() throws Exception {
        Home home = startApp();
        menu(home, R.string.News);
        assertEquals("News", home.title_bar.getText().toString());
        assertEquals(View.VISIBLE, home.NewsNoNewsText.getVisibility());
        assertEquals("No news found", home.NewsNoNewsText.getText().toString());

        // Before the pull, the panel shows the no-news text. The pull sends the request, and the
        // wait ends once three items are in the adapter.
        pull(home.NewsListView);
        waitUntil("the news", () -> home.NewsAdapter.getCount() == 3);
        assertTrue(server.calls.contains("getNewsList.php"));
        assertEquals(View.GONE, home.NewsNoNewsText.getVisibility());
        assertEquals("Welcome to SmileKonnect\n2026-12-01 09:00:00\nLink your RoamBox to start roaming with data packages.\n",
                screenText(newsRow(home, 0)));

        Gallery pictures = find(newsRow(home, 1), Gallery.class);
        assertEquals(View.VISIBLE, pictures.getVisibility());
        assertEquals(2, pictures.getAdapter().getCount());
        // The picture view comes from the gallery's own adapter. Its drawable is set only after
        // the image loader has fetched the file, whose path the server must have served.
        ImageView picture = find(pictures.getAdapter().getView(0, null, pictures), ImageView.class);
        waitUntil("the picture", () -> picture.getDrawable() != null);
        assertTrue(server.files.toString(), server.files.contains("/portal/news_image/japan1.png"));
    }

    @Test
    public void openingNewsRecordsItsReadingAndItsAnswerIsSent() throws Exception {
        InboxDetail detail = openNews(2);
        assertEquals("Where do you travel next?", detail.<android.widget.TextView>findViewById(R.id.title).getText().toString());
        waitUntil("the reading", () -> server.calls.contains("doRecordReadNews.php"));
        // Position 2 is the third item, so its id N3 goes with the reading.
        assertEquals("N3", server.lastVars.get("doRecordReadNews.php").get("news_id"));
        Button korea = detail.findViewById(R.id.button2);
        assertEquals(View.VISIBLE, korea.getVisibility());
        assertEquals("Korea>", korea.getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.button4).getVisibility());

        // button2 sends answer_2. The server stores it under the logged-in user's key in that
        // item's responses.
        tap(korea);
        waitForDialog(detail.getString(R.string.Thank_you));
        assertEquals("answer_2", server.lastVars.get("doResponseNewsAnswer.php").get("response_answer"));
        assertEquals("answer_2", server.data.getJSONArray("news").getJSONObject(2).getJSONObject("responses")
                .getString("amy@example.com"));
    }

    @Test
    public void newsAnsweredBeforeShowsTheReplyInsteadOfTheButtons() throws Exception {
        // Seeding answer_3 before opening makes the page show the stored reply, Europe, in place
        // of the answer buttons.
        server.data.getJSONArray("news").getJSONObject(2).put("responses",
                new JSONObject().put("amy@example.com", "answer_3"));
        InboxDetail detail = openNews(2);
        assertEquals("You have replied: Europe",
                detail.<android.widget.TextView>findViewById(R.id.answer).getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.button1).getVisibility());
    }

    @Test
    public void tappingAPictureOpensItsPagesAndZoomingStopsThePaging() throws Exception {
        InboxDetail detail = openNews(1);
        Gallery gallery = detail.findViewById(R.id.gallery1);
        assertEquals(View.VISIBLE, gallery.getVisibility());
        // position1 carries the news row and position2 the tapped picture: here row 1 and picture
        // 1. The list test below gives row 1 and picture 0.
        gallery.performItemClick(null, 1, 1);
        Intent tapped = shadowOf(detail).getNextStartedActivity();
        assertEquals(ViewPagerActivity.class.getName(), tapped.getComponent().getClassName());
        assertEquals(1, tapped.getIntExtra("position1", -1));
        assertEquals(1, tapped.getIntExtra("position2", -1));

        ActivityController<ViewPagerActivity> pages = Robolectric.buildActivity(ViewPagerActivity.class, tapped).setup();
        idle();
        assertEquals(2, ViewPagerActivity.viewpager.getAdapter().getCount());
        assertEquals(1, ViewPagerActivity.viewpager.getCurrentItem());
        // instantiateItem yields the fragment for page 1, whose view holds the zoomable picture.
        Fragment page = (Fragment) ViewPagerActivity.viewpager.getAdapter().instantiateItem(ViewPagerActivity.viewpager, 1);
        GestureImageView picture = find(page.getView(), GestureImageView.class);
        waitUntil("the picture", () -> picture.getDrawable() != null);
        assertTrue(server.files.contains("/portal/news_image/japan2.png"));

        assertTrue(pagingOn());
        // Spreading the fingers from 100 to 400 pixels must zoom past 1.3, after which a new swipe
        // is not taken by the pager. Pinching back from 400 to 100 restores paging.
        pinch(picture, 100, 400);
        assertTrue(picture.getScale() > 1.3f);
        assertFalse(pagingOn());
        pinch(picture, 400, 100);
        assertTrue(pagingOn());

        // With both image caches and the served-file log cleared, the picture can only reappear
        // through a new request, which shows the recreated pages load it again.
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
        server.files.clear();
        pages.recreate(); // the pages come back, as after a rotation
        idle();
        waitUntil("the pictures again", () -> server.files.contains("/portal/news_image/japan2.png"));
    }

    /** Two fingers moved apart (or together) on the picture, from one span to another. */
    private static void pinch(View view, int fromSpan, int toSpan) {
        // All events share down time t and moves advance 10 ms each. The second finger lifts at
        // t+120 and the first at t+130. Pointer index 1, shifted into the action, marks the second
        // finger.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, 1, fromSpan));
        view.dispatchTouchEvent(touch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, fromSpan));
        for (int step = 1; step <= 10; step++) {
            // Each step covers a tenth of the change: from 100 to 400, step 1 gives 130 and step
            // 10 gives 400.
            view.dispatchTouchEvent(touch(t + step * 10, MotionEvent.ACTION_MOVE, 2, fromSpan + (toSpan - fromSpan) * step / 10));
        }
        view.dispatchTouchEvent(touch(t + 120, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, toSpan));
        view.dispatchTouchEvent(touch(t + 130, MotionEvent.ACTION_UP, 1, toSpan));
    }

    /**
     * Places the pointers, with ids 0 and 1, on y=200 symmetrically about x=160; a span of 100
     * puts them at 110 and 210.
     */
    private static MotionEvent touch(long time, int action, int fingers, int span) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 160 + (i == 0 ? -span / 2 : span / 2);
            coords[i].y = 200;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Meta state, button state, device id, edge flags, source and flags are all 0, and the
        // precision is 1 on both axes.
        return MotionEvent.obtain(time, time, action, fingers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Whether the pager takes a swipe that starts now. */
    private static boolean pagingOn() {
        long t = SystemClock.uptimeMillis();
        // onTouchEvent returns whether the pager consumed a down at (100,100), which stands here
        // for whether paging is on.
        return ViewPagerActivity.viewpager.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
    }

    @Test
    public void tappingAPictureInTheListOpensItsPages() throws Exception {
        Home home = startApp();
        menu(home, R.string.News);
        pull(home.NewsListView);
        waitUntil("the news", () -> home.NewsAdapter.getCount() == 3);
        Gallery pictures = find(newsRow(home, 1), Gallery.class);
        pictures.performItemClick(null, 0, 0);
        Intent tapped = follow(home, ViewPagerActivity.class).getIntent();
        assertEquals(1, tapped.getIntExtra("position1", -1));
        assertEquals(0, tapped.getIntExtra("position2", -1));
        // The static pager of the activity just followed opens on picture 0.
        assertEquals(0, ViewPagerActivity.viewpager.getCurrentItem());
    }
}
