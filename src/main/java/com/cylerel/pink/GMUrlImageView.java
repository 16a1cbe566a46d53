/*
 * Each view loads its own picture: the constructor starts an AsyncTask with the URL, whose
 * background step opens the stream and decodes a Bitmap, and whose main-thread step sets that
 * Bitmap on this view.
 */
package com.cylerel.pink;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * An ImageView that downloads the image at the given URL off the main thread and then shows it.
 */
public class GMUrlImageView extends ImageView {

    public GMUrlImageView(Context context, String url) {
        super(context);
        new ImageLoadTask().execute(url);
    }

    private class ImageLoadTask extends AsyncTask<String, String, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... urls) {
            // Only urls[0] is read, and the stream is closed whether decoding succeeds or fails;
            // decodeStream gives null for data it can't decode.
            try (InputStream input = new URL(urls[0]).openStream()) {
                return BitmapFactory.decodeStream(input);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap res) {
            // A failed download leaves the view empty.
            if (res != null)
                setImageBitmap(res);
        }
    }
}
