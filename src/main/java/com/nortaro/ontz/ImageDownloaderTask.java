/*
 * Fetches an image over HTTP on an AsyncTask background thread and shows it in an ImageView held
 * only weakly. doInBackground decodes the response into a Bitmap. onPostExecute, on the UI thread,
 * then sets that bitmap and fades the view in, or sets the help drawable when no bitmap came back.
 */
package com.nortaro.ontz;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.nortaro.tvhd.R;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

class ImageDownloaderTask extends AsyncTask<String, Void, Bitmap>
{
    private final WeakReference imageViewRef;

    public ImageDownloaderTask(ImageView imageView) {
        imageViewRef = new WeakReference(imageView);
    }

    @Override
    // Runs in the task thread
    protected Bitmap doInBackground(String... params) {
        // params comes from the execute() call: params[0] is the url.
        return downloadBitmap(params[0]);
    }

    @Override
    // Once the image is downloaded, associates it to the imageView
    protected void onPostExecute(Bitmap bitmap) {
        // A result that arrives after cancellation is treated as a failure, so the placeholder is
        // shown.
        if (isCancelled()) {
            bitmap = null;
        }

        if (imageViewRef != null) {
            ImageView croppedImage = (ImageView)imageViewRef.get();
            if (croppedImage != null) {
                if (bitmap != null) {
                    croppedImage.setImageBitmap(bitmap);
                    // Animates alpha to 1, so a view dimmed beforehand fades in; a fully opaque
                    // one shows no change.
                    croppedImage.animate().alpha(1);
                } else {
                    Drawable drawable = croppedImage.getContext().getResources().getDrawable(R.drawable.help);
                    croppedImage.setImageDrawable(drawable);
                }
            }
        }
    }

    // Function to download the image
    private Bitmap downloadBitmap(String url) {
        HttpURLConnection urlConnection = null;
        try {
            URL uri = new URL(url);
            // The cast needs an http or https URL. A different scheme, a malformed URL, a network
            // error or an HTTP error status lands in the catch and yields null, as does a body
            // that BitmapFactory cannot decode.
            urlConnection = (HttpURLConnection) uri.openConnection();
            InputStream inputStream = urlConnection.getInputStream();

            if (inputStream != null) {
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                return bitmap;
            }else
                return null;
        } catch (Exception ex) {
            Log.w("ImageDownloader", "Error downloading image from " + url);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return null;
    }


}
