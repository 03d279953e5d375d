/*
 * Downloads one URL in the background into a file under the app's private files directory. The
 * constructor fixes the subdirectory and file name, and execute must receive the URL as its first
 * argument. The body opens the URL, creates the subdirectory if needed, copies the stream to the
 * file in 1 KB chunks and closes both streams in finally. Errors are only logged and the result is
 * always null, so callers cannot tell success from failure.
 */
package com.nortaro.ontb;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadFileFromURL extends AsyncTask<String, String, String> {
        private Activity activity;
        private String fileName;
        private String directory;

        public DownloadFileFromURL(Activity activity, String fileName, String directory) {
            this.activity = activity;
            this.fileName = fileName;
            this.directory = directory;
        }

        @Override
        protected String doInBackground(String... fileUrl) {
            InputStream input = null;
            OutputStream output = null;
            try {
                URL url = new URL(fileUrl[0]);

                URLConnection conection = url.openConnection();
                conection.connect();

                // download the file
                input = new BufferedInputStream(url.openStream(), 8192);

                // Output stream

                File folder = new File(activity.getFilesDir(), directory);
                // The mkdirs result is not checked; if the folder still does not exist, opening
                // the file below throws and the exception is logged.
                if (!folder.exists())
                    folder.mkdirs();

                File file = new File(folder, fileName);

                // Truncates any existing file with this name, and a copy that fails midway leaves
                // the partial file in place.
                output = new FileOutputStream(file);

                byte data[] = new byte[1024];

                while (true) {
                    int cont = input.read(data);

                    // read returns -1 only at end of stream; shorter counts are written as read.
                    if (cont == -1)
                        break;

                    output.write(data, 0, cont);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();
            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
            } finally {
                try { if (output != null) output.close(); } catch (IOException ignored) { }
                try { if (input != null) input.close(); } catch (IOException ignored) { }
            }

            return null;
        }
    }
