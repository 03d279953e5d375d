/*
 * Downloads the resource at the first execute argument into a file named fileName inside
 * subDirectory of the activity's internal files directory, on an AsyncTask background thread. The
 * task's result is always null and failures are only logged, so the result carries no success
 * signal.
 */
package com.nortaro.ontz;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadFileFromURL extends AsyncTask<String, String, String>
{
        private Activity activity;
        private String fileName;
        private String subDirectory;

        public DownloadFileFromURL(Activity _activity, String _fileName, String _subDirectory)
        {
            activity = _activity;
            fileName = _fileName;
            subDirectory = _subDirectory;
        }

        @Override
        protected String doInBackground(String... f_url)
        {
            int count;
            InputStream input = null;
            OutputStream output = null;
            try
            {
                URL url = new URL(f_url[0]);
                URLConnection connection = url.openConnection();
                connection.connect();

                // download the file
                input = new BufferedInputStream(url.openStream(), 8192);

                // Output stream
                File folder = new File(activity.getFilesDir(), subDirectory);
                // Creates the subdirectory and any missing parents on first use; an existing file
                // of the same name is overwritten by FileOutputStream.
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                File file = new File(folder, fileName);
                output = new FileOutputStream(file);

                byte data[] = new byte[1024];

                // Copies in 1024-byte chunks until read returns -1 at end of stream, writing only
                // the count bytes actually read, e.g. a 2500-byte body may arrive as 1024, 1024
                // and 452.
                while ((count = input.read(data)) != -1)
                {
                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();
            }
            catch (Exception e)
            {
                Log.e("Error: ", e.getMessage());
            }
            finally
            {
                // Runs on success and failure alike, so streams left open by an exception are
                // passed to Utils.closeQuietly too.
                Utils.closeQuietly(output);
                Utils.closeQuietly(input);
            }

            return null;
        }
}
