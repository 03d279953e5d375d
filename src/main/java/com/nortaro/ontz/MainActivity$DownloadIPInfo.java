/*
 * Downloads an IP info file from the first execute argument's URL into dirName/fileName under the
 * app's files directory. Once the file is written and closed, it calls loadIpInfoFile on
 * MainActivity. Everything, including loadIpInfoFile, runs in doInBackground on the worker thread.
 * onPostExecute only calls the superclass. Errors are logged with their message, and the streams
 * are closed in finally. Because the result is always null, callers learn of success only through
 * the side effects of loadIpInfoFile.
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

class MainActivity$DownloadIPInfo extends AsyncTask<String, Integer, String>
{
    final MainActivity mainActivity;
    private Activity context;
    private String dirName;
    private String fileName;

    public
            MainActivity$DownloadIPInfo(MainActivity mainActivity, Activity context, String fileName, String dirName)
    {
        this.mainActivity = mainActivity;
        this.context = context;
        this.fileName = fileName;
        this.dirName = dirName;
    }

    protected String downloadFile(String ... urls) {
        // Extra arguments are ignored; only the first URL is fetched.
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
            // Overwrites any earlier copy of the same file; chunks of up to 1024 bytes are written
            // as they arrive.
            fileStream = new FileOutputStream(file);
            byte data[] = new byte[1024];
            int count;
            while ((count = input.read(data)) != -1) {
                fileStream.write(data, 0, count);
            }
            fileStream.flush();
            fileStream.close();
            input.close();
            // Not reached after any exception, so loadIpInfoFile never sees a file whose copy
            // failed.
            mainActivity.loadIpInfoFile();
        } catch (Exception e) {
            Log.e("Error: ", e.getMessage());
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
