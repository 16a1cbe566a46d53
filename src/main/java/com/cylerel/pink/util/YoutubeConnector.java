/*
 * Builds one YouTube client per connector, named after the app, and reads the API key from
 * resources; getQuery then turns them into a fresh playlistItems request for the snippet part. The
 * page it asks for comes from the static GetYouTubeUserVideosTask.nextPageToken as it stands when
 * getQuery is called, so that token must be set or cleared first. The request is built here but
 * not executed.
 */
package com.cylerel.pink.util;

import android.content.Context;

import com.cylerel.pink.R;
import com.cylerel.pink.tasks.GetYouTubeUserVideosTask;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.youtube.YouTube;

import java.io.IOException;
import java.util.Collections;

/**
 * Builds the YouTube Data API query for one page of a playlist's items.
 */
public class YoutubeConnector {

    private YouTube youtube;
    private String key;
    private String username;

    /**
     * @param context  the Android context, used to read the API key
     * @param username the id of the playlist to query
     */
    public YoutubeConnector(Context context, String username) {
        // No request initializer is given; each request authenticates with the API key set on it
        // instead.
        YouTube.Builder builder = new YouTube.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), null)
                .setApplicationName(context.getResources().getString(R.string.app_name));
        // The system property youtube.root points the client at another server than YouTube's.
        if (System.getProperty("youtube.root") != null)
            builder.setRootUrl(System.getProperty("youtube.root"));
        youtube = builder.build();
        key = context.getResources().getString(R.string.youtube_key);
        this.username = username;
    }

    /**
     * The snippets of the page after GetYouTubeUserVideosTask.nextPageToken, or of the first page
     * when that token is null.
     */
    public YouTube.PlaylistItems.List getQuery() throws IOException {
        return youtube.playlistItems().list(Collections.singletonList("snippet"))
                .setKey(key)
                .setPlaylistId(username)
                .setPageToken(GetYouTubeUserVideosTask.nextPageToken);
    }
}
