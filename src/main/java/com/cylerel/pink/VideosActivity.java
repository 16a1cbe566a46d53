/*
 * Shows a YouTube channel's videos as a horizontal strip of thumbnails with shortened titles, plus
 * a banner ad and an interstitial ad. onCreate reads the channel id into season and starts
 * GetYouTubeUserVideosTask on a worker thread. The task posts its result to responseHandler, which
 * rebuilds the strip through populateListWithVideos. Tapping a thumbnail opens PlayerActivity with
 * that video's id. The network checks, run at start and on each connectivity broadcast, swap the
 * strip and More button for an error view when offline.
 */
package com.cylerel.pink;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cylerel.pink.objects.Library;
import com.cylerel.pink.objects.Video;
import com.cylerel.pink.tasks.GetYouTubeUserVideosTask;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.List;

public class VideosActivity extends Activity {

    /**
     * Channel id read from resources in onCreate and kept so getMoreVideos can rerun the same
     * query.
     */
    private static String season;
    /**
     * Created and given its unit id in onCreate, which runs before onResume, so
     * requestNewInterstitial finds it set.
     */
    private static InterstitialAd mInterstitialAd;

    /**
     * Replaced by each successful result; being static, it is shared by every instance of the
     * activity.
     */
    private static List<Video> videoList;
    /**
     * Active only between onResume and onPause; each connectivity broadcast reruns the check that
     * swaps the error view and the video strip.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkNetwork2(null);
        }
    };

    /**
     * Fills the video panel with the received result and scrolls back to the start.
     */
    Handler responseHandler = new Handler() {
        // The handler is built while the activity is constructed on the main thread, so this runs
        // there and may touch views; the worker thread only posts messages to it.
        public void handleMessage(Message msg) {
            populateListWithVideos(msg);

            // A refreshed list starts again at its first thumbnail.
            HorizontalScrollView scroll = findViewById(R.id.scroll);
            if (scroll != null)
                scroll.setScrollX(0);
        }
    };

    /**
     * Stores the received video list and adds a thumbnail and title for each video to the panel.
     *
     * @param msg the bundle with the Library query result
     */

    private void populateListWithVideos(Message msg) {

        LinearLayout vpan = findViewById(R.id.videoPanel);
        // Clearing first means an error result leaves the panel empty, and a new result replaces
        // the old thumbnails rather than adding to them.
        vpan.removeAllViews();

        // The task sets ERROR only on failure; a success bundle holds LIBRARY instead, and the
        // missing key reads as false.
        if (msg.getData().getBoolean(GetYouTubeUserVideosTask.ERROR)) {
            Toast.makeText(this, this.getResources().getString(R.string.fail_youtube), Toast.LENGTH_LONG).show();
        } else {
            Library library = (Library) msg.getData().get(GetYouTubeUserVideosTask.LIBRARY);
            videoList = library.getVideos();

            for (Video video : videoList) {
                LinearLayout videoLayout = new LinearLayout(this);
                videoLayout.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.TOP;
                videoLayout.setLayoutParams(layoutParams);

                GMUrlImageView thumbView = new GMUrlImageView(VideosActivity.this, video.getThumbUrl());

                thumbView.setPadding(12, 0, 12, 0);
                thumbView.setMinimumWidth(300);
                // The id rides on the view tag so the click listener can read it back from the
                // clicked view.
                thumbView.setTag(video.getId());
                thumbView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getApplicationContext(), PlayerActivity.class);
                        // PlayerActivity receives the id under the key held in the videoID string
                        // resource.
                        intent.putExtra(getResources().getString(R.string.videoID), (String) view.getTag());
                        startActivity(intent);
                    }
                });

                videoLayout.addView(thumbView);

                TextView label = new TextView(this);
                label.setPadding(12, 0, 12, 0);
                String s = video.getTitle();
                // Shorten the title to the part before " | " or between " ♦ " markers
                if (video.getTitle().indexOf("|") > 1 && s.contains(" | ")) {
                    s = s.substring(0, s.indexOf(" | "));
                } else if (s.contains(" ♦ ")) {
                    s = s.substring(s.indexOf(" ♦ ") + 3);
                    if (s.contains(" ♦ ")) {
                        s = s.substring(0, s.indexOf(" ♦ "));
                    }
                }

                label.setText(s);
                label.setPadding(12, 0, 12, 0);
                label.setTextColor(getResources().getColor(R.color.bg_white));
                label.setMaxWidth(100);
                label.setTypeface(null, Typeface.BOLD_ITALIC);

                videoLayout.addView(label);

                vpan.addView(videoLayout);
            }
        }
    }

    /**
     * Executes a thread for obtaining the playlist of the given username
     *
     * @param username is the username of which we want the video list.
     */

    public void getUserYouTubeFeed(String username) {

        // The query runs off the main thread, and its result comes back as a Message to
        // responseHandler.
        new Thread(new GetYouTubeUserVideosTask(responseHandler, username, this)).start();

    }

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // Registered here and unregistered in onPause so broadcasts reach only the visible
        // activity; the calls must stay paired, since unregistering a receiver that is not
        // registered throws.
        registerReceiver(receiver, intentFilter);
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }

        // Runs on every resume, after any interstitial already loaded has been shown.
        requestNewInterstitial();
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("A748B10DA5DB0521237071497AEBE6CF").build();

        // Relies on the unit id set in onCreate, which the ads library needs before a load.
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.show();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }

    public void getMoreVideos(View v) {
        // Reruns the query for the stored channel id; through the handler, the result replaces the
        // panel contents.
        getUserYouTubeFeed(season);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_videos);

        season = getResources().getString(R.string.youtube_id);

        getUserYouTubeFeed(season);
        // Must come after setContentView because it looks up views; the feed request starts even
        // when offline, and the handler reports a failed fetch.
        checkNetwork(null);

        AdView ad = this.findViewById(R.id.adView);

        AdRequest request = new AdRequest.Builder().addTestDevice("A748B10DA5DB0521237071497AEBE6CF").build();
        ad.loadAd(request);

        mInterstitialAd = new InterstitialAd(this);

        mInterstitialAd.setAdUnitId(getResources().getString(R.string.instersticialID));
    }

    /**
     * Offline means no active network or one not connected; the unused View parameter matches the
     * click-handler signature, and code passes null.
     */
    public void checkNetwork(View v) {
        ConnectivityManager connMgr = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            findViewById(R.id.net_error).setVisibility(View.INVISIBLE);
            findViewById(R.id.scroll).setVisibility(View.VISIBLE);
            findViewById(R.id.buttonMore).setVisibility(View.VISIBLE);

        } else {
            findViewById(R.id.net_error).setVisibility(View.VISIBLE);
            findViewById(R.id.scroll).setVisibility(View.INVISIBLE);
            findViewById(R.id.buttonMore).setVisibility(View.INVISIBLE);

            Toast.makeText(getApplicationContext(), getResources().getString(R.string.not_connected), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same check as checkNetwork, called from the connectivity receiver.
     */
    public void checkNetwork2(View v) {
        ConnectivityManager connMgr = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            findViewById(R.id.net_error).setVisibility(View.INVISIBLE);
            findViewById(R.id.scroll).setVisibility(View.VISIBLE);
            findViewById(R.id.buttonMore).setVisibility(View.VISIBLE);

        } else {
            findViewById(R.id.net_error).setVisibility(View.VISIBLE);
            findViewById(R.id.scroll).setVisibility(View.INVISIBLE);
            findViewById(R.id.buttonMore).setVisibility(View.INVISIBLE);

            Toast.makeText(getApplicationContext(), getResources().getString(R.string.not_connected), Toast.LENGTH_SHORT).show();
        }
    }
}
