/*
 * Settings screen with a custom background: the activity shows a toolbar, hosts SettingsFragment
 * for the preferences XML and paints an ImageView behind it. loadBackground picks the image from
 * two flags read from the default shared preferences. Disabled graphics give a transparent image,
 * the default flag loads background.jpg from the assets, and otherwise files/images/background.jpg
 * is decoded. The fragment's changeBackground entry launches an image picker through the activity,
 * and onActivityResult copies the chosen image into that file, clears useDefaultBackground and
 * repaints.
 */
package com.nortaro.onto;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class SettingsActivity extends AppCompatActivity {
    public static final String APP_PREFERENCES = "mysettings";

    /**
     * Mirror the useDefaultBackground and disableGraphics preferences; loadBackground reads only
     * these fields, never the preferences directly.
     */
    boolean defaultBackground = true;
    boolean graphicsDisabled = false;

    private ImageView backgroundView;
    SharedPreferences prefs;

    /**
     * The priority order is disableGraphics, then the default asset, then the saved file; when the
     * saved file is missing the view keeps its current image.
     */
    private void loadBackground() {
        final File pathRoot = getFilesDir();
        final File photoDir = new File(pathRoot, "images");
        final File photoFile = new File(photoDir, "background.jpg");

        try {

            if (graphicsDisabled) {
                backgroundView.setImageResource(android.R.color.transparent);
            } else if (defaultBackground) {
                InputStream is = null;
                try {
                    is = getAssets().open("background.jpg");
                    final Drawable drawable = Drawable.createFromStream(is, null);

                    backgroundView.setImageDrawable(drawable);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try { if (is != null) is.close(); } catch (Exception e) { }
                }
            } else {


                if (photoFile.exists()) {
                    try {
                        final Bitmap bitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
                        backgroundView.setImageBitmap(bitmap);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        // PreferenceFragment writes to the default shared preferences, so these keys match those
        // in the preferences XML.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // These are read once per creation: switches toggled in the fragment later reach
        // loadBackground only after the activity is recreated, except useDefaultBackground, which
        // onActivityResult also updates in the field.
        defaultBackground = prefs.getBoolean("useDefaultBackground", true);
        graphicsDisabled = prefs.getBoolean("disableGraphics", false);

        Toolbar tb = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(tb);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        backgroundView = (ImageView) findViewById(R.id.background);

        getFragmentManager().beginTransaction().replace(R.id.container, new SettingsFragment()).commit();

        // Must run after setContentView and the flag reads, since it uses backgroundView and both
        // flags.
        loadBackground();

        final SharedPreferences mSettings = getSharedPreferences(APP_PREFERENCES, MODE_PRIVATE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 is the fragment's REQUEST_PHOTO; the fragment starts the picker through
        // getActivity(), so the result arrives here rather than in the fragment.
        switch (requestCode) {
            case 0:
                final File pathRoot = getFilesDir();
                final File photoDir = new File(pathRoot, "images");
                // Creates the images directory on first use, so FileOutputStream can create
                // background.jpg inside it.
                if (!photoDir.exists()) {
                    photoDir.mkdirs();
                }

                final File photoFile = new File(photoDir, "background.jpg");
                if (data != null && data.getData() != null) {
                    final Uri selectedImage = data.getData();
                    long len = new File(selectedImage.getPath()).length();
                    byte[] buffer = new byte[1024];
                    InputStream fis = null;
                    OutputStream fos = null;
                    try {
                        fis = getContentResolver().openInputStream(selectedImage);
                        fos = new FileOutputStream(photoFile);

                        int countReaded;
                        // Copies in 1024-byte chunks until read returns 0 or -1; copyOfRange
                        // writes only the bytes read, so a final read of 300 bytes writes 300, not
                        // the whole buffer.
                        while ((countReaded = fis.read(buffer)) > 0) {
                            fos.write(Arrays.copyOfRange(buffer, 0, Math.max(0, countReaded)));
                        }

                        fis.close();
                        fos.close();

                        // The preference and the field are switched only after the copy completes;
                        // if any step throws, they stay unchanged and no repaint happens.
                        final SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("useDefaultBackground", false);
                        editor.apply();
                        defaultBackground = false;

                        loadBackground();
                    } catch (Exception e) {

                    } finally {
                        // Streams already closed in the try are closed again here; exceptions from
                        // that second close are ignored.
                        try { if (fis != null) fis.close(); } catch (Exception e) { }
                        try { if (fos != null) fos.close(); } catch (Exception e) { }
                    }
                } else {
                    // A result without data or without a URI, as when the picker returns nothing,
                    // ends here with an error dialog.
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                    alertBuilder
                            .setTitle(":-(")
                            .setMessage("Не удалось выбрать картинку")
                            .setCancelable(false)
                            .setNegativeButton("ОК",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                    AlertDialog alert = alertBuilder.create();
                    alert.show();
                }
        }
    }

    public static class SettingsFragment extends PreferenceFragment {
        /**
         * Must stay equal to the case label in the activity's onActivityResult.
         */
        int REQUEST_PHOTO = 0;

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(R.xml.preferences);

            Preference changeBackgroundPreference = findPreference("changeBackground");

            changeBackgroundPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    File pathRoot = getActivity().getExternalCacheDir();
                    File photoFile = new File(pathRoot, "background.tmp");
                    // KitKat and older use ACTION_GET_CONTENT restricted to openable image
                    // content; newer versions pick from the MediaStore external images collection.
                    // Either way the chosen URI is read as a stream in onActivityResult.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);

                        // Only content that can be opened as a stream
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        getActivity().startActivityForResult(intent, REQUEST_PHOTO);
                    } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        getActivity().startActivityForResult(photoPickerIntent, REQUEST_PHOTO);
                    }

                    return false;
                }
            });

            Preference useDefaultBackgroundPreference = findPreference("useDefaultBackground");
            useDefaultBackgroundPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    return false;
                }
            });

            final SwitchPreference enableBlur = (SwitchPreference) findPreference("enableBlur");
        }
    }
}
