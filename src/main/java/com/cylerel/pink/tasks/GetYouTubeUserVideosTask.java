package com.cylerel.pink.tasks;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cylerel.pink.objects.Library;
import com.cylerel.pink.objects.Video;
import com.cylerel.pink.util.YoutubeConnector;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.PlaylistItemListResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Initiates a query on the YouTube API to retrieve the video library
 * of a given user.
 */
    public class GetYouTubeUserVideosTask implements Runnable {

        /**
         * The user name used to query the user related videos
         */
        private final String username;

        /**
         * Key to identified the response message
         */
        public static final String LIBRARY = "Library";

        /**
         * Key to identified the response message
         */
        public static final String ERROR = "ERROR";

        private static YouTube youtube;

        /**
         * The handler executing the message once we received the response
         */
        private final Handler replyTo;

        private final Context context;

        /**
         * Initializes the thread with the handler and the obj to search the videos for
         *
         * @param replyTo  the handler receiving the result
         * @param username the user name to query
         * @param context  the Android context
         */
        public GetYouTubeUserVideosTask(Handler replyTo, String username, Context context) {
            this.replyTo = replyTo;
            this.username = username;
            this.context = context;
        }

        /**
         * Static and overwritten by every run, so all instances share the token from the most
         * recent response. It is null when there is no further page.
         */
        public static String nextPageToken;
        /**
         * Implements the task to be executed in the thread
         */
        @Override
        public void run() {
            try {
                // A new query object is built on each run, using the id given to the constructor.
                YoutubeConnector query = new YoutubeConnector(context, username);
                // Blocking network call, which is why run() must execute off the main thread.
                PlaylistItemListResponse response = query.getQuery().execute();

                List<PlaylistItem> results = response.getItems();
                nextPageToken = response.getNextPageToken();

                List<Video> videos = new ArrayList<Video>();

                for (int n=0; n < results.size(); n++) {
                    PlaylistItem v = results.get(n);

                    // Items without thumbnails are dropped, so the Library can hold fewer videos
                    // than the response returned, or none at all.
                    if (v.getSnippet().getThumbnails() != null) {
                        String id = v.getSnippet().getResourceId().getVideoId();
                        String title = v.getSnippet().getTitle();
                        String description = v.getSnippet().getDescription();

                        String url = v.getSnippet().getThumbnails().getHigh().getUrl();

                        videos.add(new Video(description, title, url, id));
                    }
                }

                Library library = new Library(username, videos);

                Bundle data = new Bundle();
                data.putSerializable(LIBRARY, library);

                // Every path sends exactly one message. A success bundle has no ERROR key, so the
                // receiver's getBoolean reads false.
                Message msg = Message.obtain();
                msg.setData(data);
                replyTo.sendMessage(msg);
            } catch (IOException e) {
                Log.e("Feck", e.getMessage(), e);
                Bundle data = new Bundle();
                data.putBoolean(ERROR, true);

                Message msg = Message.obtain();
                msg.setData(data);
                replyTo.sendMessage(msg);
            } catch (Exception e) {
                Log.e("Feck", e.getMessage(), e);
                Bundle data = new Bundle();
                data.putBoolean(ERROR, true);

                Message msg = Message.obtain();
                msg.setData(data);
                replyTo.sendMessage(msg);
            }
        }

    }
