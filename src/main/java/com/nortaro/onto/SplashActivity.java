/*
 * Launch screen that, before anything is drawn, unpacks the zdata asset archive into the app's
 * data directory, then starts MainActivity and finishes itself. The unpacking runs synchronously
 * on the main thread and only logs its errors, so MainActivity starts whether or not extraction
 * succeeded.
 */
package com.nortaro.onto;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.nortaro.ontz.MainActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class SplashActivity extends AppCompatActivity {

    public static final String APP_PREFERENCES = "mysettings";
    public static final String APP_PREFERENCES_noAdSubIsActive = "noAdSubIsActive";

    private Context appContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Runs before super.onCreate, so extraction has finished before MainActivity is started
        // below.
        SmartDataRestoreForYou();
        super.onCreate(savedInstanceState);

        appContext = getApplicationContext();

        startActivity(new Intent(appContext, MainActivity.class));
        this.finish();
    }

    // Unpacks the bundled "zdata" archive into the app's data directory, skipping files that already exist
    private void SmartDataRestoreForYou() {
        String packname = getPackageName();
        AssetManager assetManager = getAssets();
        int count = 2048;
        byte[] readerbyte = new byte[count];
        int num = -1;
        String filesForCheck = "zdata";
        // The base is the data/data directory named after the package; entry names are appended
        // directly, so archive paths are taken relative to it.
        String basePath = "/" + "data" + "/" + "data" + "/" + packname + "/";
        InputStream inputStream = null;
        ZipInputStream zis = null;
        try {
            inputStream = assetManager.open(filesForCheck);
            zis = new ZipInputStream(inputStream);

            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {

                // Anything already present, file or directory, is skipped, so existing data is
                // never overwritten and only missing entries are written.
                if (!new File(basePath + entry.getName()).exists()) {

                    File f = new File(basePath + entry.getName());
                    if (entry.isDirectory()) {

                    /* If Directory create a new One */
                        if (!f.exists()) {
                            // действия, если файла нет на устройстве
                            f.mkdirs();
                        }
                        continue;
                    } else {

                    /* restore file */
                        FileOutputStream fos = new FileOutputStream(f);
                        // FileOutputStream needs the parent directory to exist, so an entry's
                        // directory must come earlier in the archive or already be on disk;
                        // otherwise the exception ends the whole extraction at the outer catch.
                        BufferedOutputStream dest = new BufferedOutputStream(fos, count);
                        try {
                            // zis.read returns -1 at the end of the current entry, not of the
                            // archive, so this loop copies exactly one file.
                            while ((num = zis.read(readerbyte, 0, count)) != -1) {
                                dest.write(readerbyte, 0, num);
                            }

                            dest.flush();
                        } finally {
                            dest.close();
                        }
                    }
                }
            }
            zis.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing the ZipInputStream also closes the asset stream beneath it, so only one
                // of the two needs closing.
                if (zis != null) {
                    zis.close();
                } else if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
