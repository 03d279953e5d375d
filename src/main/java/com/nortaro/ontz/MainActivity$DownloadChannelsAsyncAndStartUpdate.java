/*
 * Downloads the URL given as the first execute argument into dirName/fileName under the app's
 * private files directory, then calls updateChannels on MainActivity. All the work runs in
 * doInBackground, so updateChannels runs on the worker thread and only after the file has been
 * fully written and closed. An exception at any step skips the update. The finally block closes
 * both streams on every path. The task always returns null, so onPostExecute has nothing to act
 * on.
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

class MainActivity$DownloadChannelsAsyncAndStartUpdate extends AsyncTask<String, Integer, String>
{
    final MainActivity mainActivity;
    private Activity context;
    private String dirName;
    private String fileName;

    public 
            MainActivity$DownloadChannelsAsyncAndStartUpdate(MainActivity mainActivity, Activity context, String fileName, String dirName)
    {
        this.mainActivity = mainActivity;
        this.context = context;
        this.fileName = fileName;
        this.dirName = dirName;
    }

    protected String downloadFile(String ... urls) {
        // Only urls[0] is used. This index is read before the try, so calling execute with no
        // arguments fails outside the catch below.
        String url = urls[0];
        InputStream input = null;
        FileOutputStream fileStream = null;
        try {
            URL url1 = new URL(url);
            URLConnection connection = url1.openConnection();
            connection.connect();
            // openStream opens its own connection to read from, wrapped in an 8192-byte buffer.
            input = new BufferedInputStream(url1.openStream(), 8192);
            File mFile = new File(context.getFilesDir(), dirName);
            if (!mFile.exists()) {
                mFile.mkdirs();
            }
            File file = new File(mFile, fileName);
            // FileOutputStream truncates an existing file, so each run replaces the previous copy.
            // Bytes are copied in 1024-byte chunks until read returns -1.
            fileStream = new FileOutputStream(file);
            byte data[] = new byte[1024];
            int count;
            while ((count = input.read(data)) != -1) {
                fileStream.write(data, 0, count);
            }
            fileStream.flush();
            fileStream.close();
            input.close();
            // Reached only after a complete copy; a failure in any earlier step jumps to the catch
            // instead.
            mainActivity.updateChannels();
        } catch (Exception e) {
            mainActivity.runOnUiThread(new Runnable() {
                public void run() {
                }
            });
        } finally {
            // Closes a stream that an exception left open; on success it closes streams that are
            // already closed.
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
