/*
 * Builds a title-less screen around a WebView and points it at the embed URL for the id read from
 * the launching intent.
 */
package com.cylerel.pink;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

/**
 * Plays the video whose id comes in the extra named by R.string.videoID, in YouTube's embed
 * player.
 */
public class PlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android throws when a window feature is requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_player);

        String id = getIntent().getStringExtra(getResources().getString(R.string.videoID));

        WebView player = findViewById(R.id.player);
        player.getSettings().setJavaScriptEnabled(true);
        player.loadUrl("https://www.youtube.com/embed/" + id);
    }
}
