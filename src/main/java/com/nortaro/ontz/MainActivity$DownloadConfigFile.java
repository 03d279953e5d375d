/*
 * Fetches a version config file from a URL into the app's private files directory and then has
 * MainActivity load it through loadVersionConfig. The first execute argument is the URL. The file
 * goes to dirName/fileName, and the directory is created when it is missing. loadVersionConfig
 * runs on the background thread, after the file is closed. A failed download is logged as a
 * warning and leaves the previous file, if any, untouched unless it had already been opened for
 * writing. The result is always null.
 */
package com.nortaro.ontz;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

class MainActivity$DownloadConfigFile extends AsyncTask<String, Integer, String>
{
    final MainActivity mainActivity;
    private Activity context;
    private String dirName;
    private String fileName;

    public
            MainActivity$DownloadConfigFile(MainActivity mainActivity, Activity context, String fileName, String dirName)
    {
        this.mainActivity = mainActivity;
        this.context = context;
        this.fileName = fileName;
        this.dirName = dirName;
    }

    protected String downloadFile(String ... urls) {
        String url = urls[0];
        InputStream input = null;
        FileOutputStream fileStream = null;
        try {
            URL url1 = new URL(url);
            URLConnection connection = url1.openConnection();
            connection.connect();
            // The read goes through openStream, which opens a separate connection from the one
            // connected above.
            input = new BufferedInputStream(url1.openStream(), 8192);
            File mFile = new File(context.getFilesDir(), dirName);
            if (!mFile.exists()) {
                mFile.mkdirs();
            }
            File file = new File(mFile, fileName);
            // Opening the output truncates the old file, so a download that fails partway leaves a
            // partial file.
            fileStream = new FileOutputStream(file);
            byte data[] = new byte[1024];
            int count;
            while ((count = input.read(data)) != -1) {
                fileStream.write(data, 0, count);
            }
            fileStream.flush();
            fileStream.close();
            input.close();
            // Skipped whenever an exception is thrown, so the config is loaded only from a
            // completely written file.
            this.mainActivity.loadVersionConfig();
        } catch (Exception e) {
            // Logged with the exception attached under the tag DownloadConfigFile; no result
            // reaches the UI.
            Log.w("DownloadConfigFile", "Config download failed", e);
        } finally {
            Utils.closeQuietly(fileStream);
            Utils.closeQuietly(input);
        }

        return null;
    }

    protected void handleResult(String file_url) {
        super.onPostExecute(file_url);

    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected String doInBackground(String... urls) {
        return downloadFile(urls);
    }

    @Override
    protected void onPostExecute(String file_url) {
        handleResult(file_url);
    }
}
