/*
 * Hosts the settings fragment under a toolbar and draws a background image behind it, chosen from
 * the default shared preferences. When the fragment's picker returns with request code 0, the
 * chosen image is copied to filesDir/images/background.jpg. The useDefaultBackground preference is
 * then stored as false and the background is redrawn. onCreate must read the preferences into the
 * two flags before loadBackground runs, because that method decides only from the fields.
 */
package com.nortaro.ontz;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.nortaro.tvhd.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Its value matches the name passed to getSharedPreferences at the end of onCreate. The flags
     * themselves are read from the default preferences instead.
     */
    public static final String APP_PREFERENCES = "mysettings";
    SharedPreferences preferences;
    /**
     * These fields mirror the default-preference keys of the same names, and loadBackground reads
     * only these fields.
     */
    boolean useDefaultBackground = true;
    boolean disableGraphics = false;

    private ImageView backgroundView;

    /**
     * Picks one of three sources in priority order. disableGraphics gives a transparent image, a
     * custom choice gives the saved file, and otherwise the bundled asset background.jpg is used.
     */
    private void loadBackground(){

        try {
            File ff = new File(getFilesDir(), "images");
            File bg = new File(ff, "background.jpg");

            if (disableGraphics){
                backgroundView.setImageResource(android.R.color.transparent);
            }
            else if (!useDefaultBackground){
                // If the custom file is missing, the view keeps whatever image it already had.
                if (bg.exists()){
                    try{
                        Bitmap bitmap = BitmapFactory.decodeFile(bg.getAbsolutePath());
                        backgroundView.setImageBitmap(bitmap);
                    }
                    catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            }
            else {
                try {
                    InputStream ims = getAssets().open("background.jpg");
                    Drawable d = Drawable.createFromStream(ims, null);
                    ims.close();
                    backgroundView.setImageDrawable(d);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 0 is the request code the settings fragment uses for both picker intents.
        if (requestCode == 0 ) {
            File ff = new File(getFilesDir(), "images");
            // The directory must exist before FileOutputStream can create background.jpg inside
            // it.
            if (!ff.exists()) ff.mkdirs();
            File bg = new File(ff, "background.jpg");


            // A result without an image, as on a cancelled pick, shows the error dialog instead.
            if (data != null && data.getData() != null) {
                Uri myUri = data.getData();
                String filePath = myUri.getPath();
                File image1 = new File(filePath);
                long srcSize = image1.length();
                // The image is read through the ContentResolver from the Uri and written over any
                // earlier background.jpg.
                try (InputStream source = getContentResolver().openInputStream(myUri);
                     OutputStream target = new FileOutputStream(bg)) {

                    byte[] buf = new byte[1024];
                    // Copies in 1024-byte chunks until read returns -1 or 0. copyOfRange trims
                    // each chunk to the bytes read, so a 2500-byte image is written as 1024, 1024
                    // and 452 bytes.
                    for (int n = -1; (n = source.read(buf)) > 0; ) {
                        byte[] chNum = Arrays.copyOfRange(buf, 0, Math.max(0, n));
                        target.write(chNum);
                    }

                    source.close();
                    target.close();

                    SharedPreferences.Editor editor = preferences.edit();

                    // Both the stored preference and the field are set, so this loadBackground
                    // call and later visits show the custom file.
                    editor.putBoolean("useDefaultBackground", false);
                    editor.apply();
                    useDefaultBackground = false;

                    loadBackground();


                    // If opening or copying throws, the catch leaves the preference unchanged and
                    // shows no dialog.
                    return;
                } catch (Exception e) {


                }
            }
            else
            {
                // The dialog cannot be cancelled by touching outside it, and its only button just
                // dismisses it.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(":-(")
                        .setMessage("Не удалось выбрать картинку" )
                        .setCancelable(false)
                        .setNegativeButton("ОК",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);
        // The flags are read before loadBackground below. The defaults are the bundled background
        // with graphics enabled.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        useDefaultBackground = preferences.getBoolean("useDefaultBackground", true);
        disableGraphics = preferences.getBoolean("disableGraphics", false);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        backgroundView = (ImageView) findViewById(R.id.background);
        // The framework fragment manager is used, matching PreferenceFragment from
        // android.preference.
        getFragmentManager().beginTransaction().replace(R.id.container, new SettingsActivity$SettingsFragment()).commit();
        loadBackground();
        SharedPreferences backgroundPref = getSharedPreferences("mysettings", MODE_PRIVATE);
    }
}
