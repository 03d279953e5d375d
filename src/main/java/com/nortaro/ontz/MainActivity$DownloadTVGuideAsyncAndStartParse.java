/*
 * Downloads a TV guide file from the first execute argument's URL into dirName/fileName under the
 * app's files directory. Unlike the other download tasks, it reports success through its result:
 * doInBackground returns fileName once the copy has completed, and null otherwise. onPostExecute
 * runs on the UI thread and passes fileName to MainActivity.onTvGuideDownloaded only for a
 * non-null result. Parsing therefore starts only after a complete download and never from the
 * worker thread.
 */
package com.nortaro.ontz;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

class MainActivity$DownloadTVGuideAsyncAndStartParse extends AsyncTask<String, Integer, String>
{
    final MainActivity mainActivity;
    private Activity context;
    private String dirName;
    private String fileName;

    public
            MainActivity$DownloadTVGuideAsyncAndStartParse(MainActivity mainActivity, Activity context, String fileName, String dirName)
    {
        this.mainActivity = mainActivity;
        this.context = context;
        this.fileName = fileName;
        this.dirName = dirName;
    }

    /**
     * Only urls[0] is read. The streams are closed explicitly on success and again in finally on
     * every path.
     */
    protected String downloadFile(String ... urls) {
        String url = urls[0];
        InputStream input = null;
        FileOutputStream fileStream = null;
        try {
            URL url1 = new URL(url);
            URLConnection connection = url1.openConnection();
            connection.connect();
            input = new BufferedInputStream(url1.openStream(), 8192);
            File mFile = new File(context.getFilesDir(), dirName);
            if (!mFile.exists()) {
                mFile.mkdirs();
            }
            File file = new File(mFile, fileName);
            // Opening the output truncates the existing guide, so after a failure partway only
            // part of the guide remains on disk.
            fileStream = new FileOutputStream(file);
            byte data[] = new byte[1024];
            int count;
            while ((count = input.read(data)) != -1) {
                fileStream.write(data, 0, count);
            }
            fileStream.flush();
            fileStream.close();
            input.close();
            // Returning from inside try still runs the finally block before the value reaches
            // onPostExecute.
            return fileName;
        } catch (Exception e) {
            mainActivity.runOnUiThread(new Runnable() {
                public void run() {
                }
            });
        } finally {
            Utils.closeQuietly(fileStream);
            Utils.closeQuietly(input);
        }

        // Reached only after an exception. The null result makes handleResult skip the parse.
        return null;
    }

    protected void handleResult(String file_url) {
        super.onPostExecute(file_url);
        // Runs on the UI thread after doInBackground. The guide is parsed only when the download
        // succeeded, which downloadFile tells by returning the file name.
        if (file_url != null) {
            // Passes the field instead of the result; on success both hold the same string.
            mainActivity.onTvGuideDownloaded(fileName);
        }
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
