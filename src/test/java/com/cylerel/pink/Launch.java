/*
 * Reuses VideosActivityTest.start to launch the activity and wait until the strip's titles and
 * thumbnails have loaded. It then reports the titles, the visibility of the error view, the
 * scroller and the more button, and the last toast. Finally it draws the decor view into an ARGB
 * bitmap and saves it as a PNG.
 */
package com.cylerel.pink;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

import youtube.YouTubeServer;

/**
 * Starts the app with Robolectric as its host and the YouTube stand-in as its server, prints what
 * the screen shows and writes it to target/screen.png. Run by `mvn -B test -Dtest=Launch`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void launch() throws Exception {
        YouTubeServer server = new YouTubeServer();
        // Must be set before the activity starts, because YoutubeConnector reads youtube.root when
        // it is built.
        System.setProperty("youtube.root", server.root());
        VideosActivity activity = VideosActivityTest.start();

        System.out.println("Playlist " + activity.getString(R.string.youtube_id) + " from " + server.root());
        for (String title : VideosActivityTest.titles(activity))
            System.out.println("  video: " + title);
        for (int id : new int[]{R.id.net_error, R.id.scroll, R.id.buttonMore})
            System.out.println("  " + activity.getResources().getResourceEntryName(id) + ": "
                    + (activity.findViewById(id).getVisibility() == View.VISIBLE ? "visible" : "hidden"));
        System.out.println("  last toast: " + ShadowToast.getTextOfLatestToast());

        View screen = activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so this relies on the window having been
        // laid out during start.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/screen.png");
        server.stop();
    }
}
