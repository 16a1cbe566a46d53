/*
 * Holds one video's title, description, thumbnail URL and id as built from the YouTube result, and
 * is Serializable so the list can travel inside a Bundle. loadImage downloads the thumbnail on a
 * background task and stores it in image on the UI thread. getImage returns null until that
 * download succeeds.
 */
package com.cylerel.pink.objects;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;

public class Video implements Serializable {

    private String title;
    private String thumbUrl;
    private String id;
    /**
     * Null until a loadImage download succeeds; set in onPostExecute on the UI thread.
     */
    private Bitmap image;
    private String description;

    public Bitmap getImage() {
        return image;
    }

    public Video(String description, String title, String thumbUrl, String id) {
        this.title = title;
        this.thumbUrl = thumbUrl;
        this.id = id;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getId() {
        return id;
    }

    /**
     * Starts an asynchronous download and returns at once; a null or empty URL is skipped and
     * image stays unchanged.
     */
    public void loadImage() {
        if (thumbUrl != null && !thumbUrl.equals(""))
            new ImageLoadTask().execute(thumbUrl);
    }

    private class ImageLoadTask extends AsyncTask<String, String, Bitmap> {
        @Override
        protected void onPreExecute() {

        }

        // Call after onPreExecute method
        @Override
        protected Bitmap doInBackground(String... urls) {
            try {
                // Only the first URL is used; any exception yields null, so onPostExecute keeps
                // the previous image.
                return getBitmapFromURL(urls[0]);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        /*
         * The system calls this to perform work in the UI thread and delivers
         * the result from doInBackground()
         */

        @Override
        protected void onPostExecute(Bitmap res) {
            if (res != null)
                image = res;
        }

        @Override
        protected void onProgressUpdate(String... text) {
        }

        /**
         * Returns the decoded bitmap, or null on an I/O error or when BitmapFactory cannot decode
         * the data.
         */
        private Bitmap getBitmapFromURL(String src) {
            try {
                URL url = new URL(src);
                HttpURLConnection connection = (HttpURLConnection) url
                        .openConnection();
                connection.setDoInput(true);
                connection.connect();
                // Try-with-resources closes the stream before the finally block disconnects the
                // connection.
                try (InputStream input = connection.getInputStream()) {
                    return BitmapFactory.decodeStream(input);
                } finally {
                    connection.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
