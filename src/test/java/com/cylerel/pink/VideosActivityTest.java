/*
 * Drives VideosActivity under Robolectric against a local YouTubeServer that is started once for
 * the whole class, with youtube.root pointing at it so the app's client talks to that server.
 * Fetches and image downloads finish on other threads and report back through the main looper,
 * which Robolectric runs only when asked, so the tests poll with waitFor. The helpers start,
 * titles and waitFor are package-level so Launch can reuse them. They take each strip entry to be
 * a ViewGroup holding the thumbnail at index 0 and the title at index 1.
 */
package com.cylerel.pink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylerel.pink.objects.Video;
import com.cylerel.pink.tasks.GetYouTubeUserVideosTask;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import youtube.YouTubeServer;

@RunWith(RobolectricTestRunner.class)
public class VideosActivityTest {

    private static YouTubeServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new YouTubeServer();
        System.setProperty("youtube.root", server.root());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void firstPage() {
        // nextPageToken is static and outlives each test, so without this reset a test that paged
        // forward would start the next one on a later page.
        GetYouTubeUserVideosTask.nextPageToken = null;
    }

    /** Runs the main looper until done holds, for ten seconds at most. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of 20 ms give the ten seconds; the condition is checked first, so one that
        // already holds returns without sleeping or idling.
        for (int i = 0; !done.getAsBoolean(); i++) {
            if (i == 500)
                throw new AssertionError("timed out");
            Thread.sleep(20);
            // Runs the tasks queued on the paused main looper, such as AsyncTask results, which
            // would otherwise never reach the views.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The titles in the strip, in order. */
    static List<String> titles(Activity activity) {
        LinearLayout panel = activity.findViewById(R.id.videoPanel);
        List<String> titles = new ArrayList<>();
        // A strip entry with a different shape makes the casts throw ClassCastException, so a
        // layout change fails here rather than giving wrong titles.
        for (int i = 0; i < panel.getChildCount(); i++)
            titles.add(((TextView) ((ViewGroup) panel.getChildAt(i)).getChildAt(1)).getText().toString());
        return titles;
    }

    /** Launches the activity and waits until the strip shows its titles and thumbnails. */
    static VideosActivity start() throws InterruptedException {
        // setup takes the activity through create, start and resume and makes it visible.
        VideosActivity activity = Robolectric.buildActivity(VideosActivity.class).setup().get();
        LinearLayout panel = activity.findViewById(R.id.videoPanel);
        waitFor(() -> panel.getChildCount() > 0);
        // getChildCount is read on every pass, so entries added while an earlier thumbnail was
        // awaited are waited on too.
        for (int i = 0; i < panel.getChildCount(); i++) {
            ImageView thumb = (ImageView) ((ViewGroup) panel.getChildAt(i)).getChildAt(0);
            waitFor(() -> thumb.getDrawable() != null);
        }
        return activity;
    }

    @Test
    public void stripShowsFirstPageWithShortTitlesAndThumbnails() throws Exception {
        VideosActivity activity = start();

        // The video without thumbnails is dropped.
        assertEquals(Arrays.asList("Pink Episode 1", "Pink Episode 2", "Pink Episode 3", "Pink Episode 4"), titles(activity));
    }

    @Test
    public void moreShowsNextPageFromTheStartThenFirstPageAgain() throws Exception {
        VideosActivity activity = start();
        View scroll = activity.findViewById(R.id.scroll);
        // The scroll is moved off zero first so that the later check proves loading a page resets
        // it.
        scroll.scrollTo(200, 0);
        assertNotEquals(0, scroll.getScrollX());

        activity.findViewById(R.id.buttonMore).performClick();
        // The exact list shows that the second page replaces the first rather than being added to
        // it.
        waitFor(() -> titles(activity).equals(Arrays.asList("Pink Episode 5", "Pink Episode 6")));
        assertEquals(0, scroll.getScrollX());

        // The last page leaves no token, so "more" starts over.
        activity.findViewById(R.id.buttonMore).performClick();
        waitFor(() -> titles(activity).get(0).equals("Pink Episode 1"));
    }

    @Test
    public void failedFetchToastsAndEmptiesStrip() throws Exception {
        VideosActivity activity = start();

        // The stub has no such playlist and answers 404, so this fetch fails.
        activity.getUserYouTubeFeed("PLnoSuchPlaylist");

        waitFor(() -> titles(activity).isEmpty());
        assertEquals(activity.getString(R.string.fail_youtube), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thumbnailOpensPlayerOnThatVideo() throws Exception {
        VideosActivity activity = start();

        ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.videoPanel)).getChildAt(0)).getChildAt(0).performClick();

        // Robolectric records the started intent instead of launching it, so the player is built
        // by hand from that intent below.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("pk1e01", intent.getStringExtra(activity.getString(R.string.videoID)));
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        WebView web = player.findViewById(R.id.player);
        // The shadow reports the URL passed to loadUrl; nothing is fetched.
        assertEquals("https://www.youtube.com/embed/pk1e01", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void connectivityChangeTogglesErrorView() throws Exception {
        VideosActivity activity = start();
        ConnectivityManager connMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        // With no active network the activity is expected to show the error view, as asserted
        // below.
        shadowOf(connMgr).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast is delivered only when the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.net_error).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.scroll).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.buttonMore).getVisibility());
        assertEquals(activity.getString(R.string.not_connected), ShadowToast.getTextOfLatestToast());

        shadowOf(connMgr).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.net_error).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scroll).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonMore).getVisibility());
    }

    @Test
    public void videoLoadImageFillsImageFromThumbnailUrl() throws Exception {
        // Title and description are left empty; only the thumbnail URL on the stub server matters
        // to loadImage.
        Video video = new Video("", "", server.root() + "thumbs/pk1e01.png", "pk1e01");

        video.loadImage();

        waitFor(() -> video.getImage() != null);
    }
}
