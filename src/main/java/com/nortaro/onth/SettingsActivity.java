/*
 * Hosts the preferences screen over a background image and lets the user replace that background
 * with a picked picture. onCreate reads two flags from default SharedPreferences, adds
 * SettingsFragment and calls UpdateUI to choose the background. The fragment's changeBackground
 * item starts a picker through the activity, using the shared request code, so the result arrives
 * in this activity's onActivityResult. That method copies the picked image into
 * files/images/background.jpg, turns off useDefaultBackground in both the prefs and the field, and
 * redraws. The fields are read from the prefs only in onCreate and are otherwise updated only
 * after a successful pick.
 */
package com.nortaro.onth;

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
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class SettingsActivity extends AppCompatActivity {

    SharedPreferences mPrefs;

    /**
     * Shared with SettingsFragment so the result of the picker it starts is recognised here.
     */
    private static final int GET_PICTURE_REQUEST_CODE = 0;

    boolean mDefaultBackground = true;
    boolean mDisabledGraphics = false;

    private ImageView mImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults: a missing useDefaultBackground counts as true, a missing disableGraphics as
        // false.
        mDefaultBackground = mPrefs.getBoolean("useDefaultBackground", true);
        mDisabledGraphics = mPrefs.getBoolean("disableGraphics", false);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mImage = (ImageView) findViewById(R.id.background);

        // Replacing rather than adding keeps a single fragment in the container even when onCreate
        // runs again.
        getFragmentManager().beginTransaction().replace(R.id.container, new SettingsFragment()).commit();


        // Must run after mImage and both flags are set, since it reads all three.
        UpdateUI();
    }

    /**
     * Priority order: disabled graphics gives a transparent image, then the bundled asset if the
     * default is chosen, then the saved file if it exists. If none applies, the image is left
     * unchanged.
     */
    private void UpdateUI() {

        try {
            File path = new File(getFilesDir(), "images");
            File imageFile = new File(path, "background.jpg");

            if (mDisabledGraphics){
                mImage.setImageResource(android.R.color.transparent);
            } else if (mDefaultBackground) {
                InputStream assetIn = null;
                try {
                    assetIn = getAssets().open("background.jpg");
                    Drawable background = Drawable.createFromStream(assetIn, null);
                    mImage.setImageDrawable(background);
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    if (assetIn != null) {
                        try { assetIn.close(); } catch (Exception ex) { }
                    }
                }
            } else if (imageFile.exists()) {
                try {
                    // decodeFile returns null for undecodable data, which clears the image instead
                    // of throwing.
                    final Bitmap bmp = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                    mImage.setImageBitmap(bmp);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // resultCode is not checked; any return with this request code either copies the data URI
        // or shows the dialog.
        if (requestCode == GET_PICTURE_REQUEST_CODE)
        {
            File path = new File(getFilesDir(), "images");
            // Creates files/images on first use, so the FileOutputStream below can open its
            // target.
            if (!path.exists()) {
                path.mkdirs();
            }

            File imageFile = new File(path, "background.jpg");

            if (intent != null && intent.getData() != null) {
                InputStream in = null;
                OutputStream out = null;

                Uri imgUri = intent.getData();
                new File(imgUri.getPath()).length();

                byte[] buf = new byte[1024];

                try {
                    in = getContentResolver().openInputStream(imgUri);
                    out = new FileOutputStream(imageFile);

                    int readed = 0;
                    // read returns -1 at end of stream; the loop also stops on 0. Example: a
                    // 2500-byte image is written as chunks of 1024, 1024 and 452 bytes.
                    while ((readed = in.read(buf)) > 0) {
                        out.write(Arrays.copyOfRange(buf, 0, Math.max(0, readed)));
                    }
                    // Closed here and again in finally; closing an already closed stream has no
                    // effect.
                    in.close();
                    out.close();

                    // apply() writes asynchronously, and mDefaultBackground in this activity is
                    // not updated by it, so the field is set here.
                    SharedPreferences.Editor edit = mPrefs.edit();
                    edit.putBoolean("useDefaultBackground", false);
                    // Written before UpdateUI runs, so a restarted activity also picks the saved
                    // file.
                    edit.apply();
                    mDefaultBackground = false;

                    // Runs after both streams are closed, so decodeFile sees the complete copy.
                    UpdateUI();
                } catch (Exception e) {
                } finally {
                    try { if (in != null) in.close(); } catch (Exception ex) { }
                    try { if (out != null) out.close(); } catch (Exception ex) { }
                }
            } else {
                // Shown when the picker returns no intent or no image.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Not cancelable, so only the single negative button closes it.
                builder.setTitle(":-(").setMessage("Не удалось выбрать картинку").setCancelable(false).setNegativeButton("ОК", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    public static class SettingsFragment extends PreferenceFragment {

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);

            // Returning false leaves the preference's default click handling in place.
            findPreference("changeBackground").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    File path = getActivity().getExternalCacheDir();
                    File file = new File(path, "background.tmp");

                    // The two branches cover every SDK level: 19 and below use GET_CONTENT for
                    // openable images, above 19 ACTION_PICK on external MediaStore images.
                    if (Build.VERSION.SDK_INT <= 19) {
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        // Started on the activity, not the fragment, so the activity's
                        // onActivityResult receives the result with the shared code.
                        getActivity().startActivityForResult(intent, GET_PICTURE_REQUEST_CODE);
                    } else if (Build.VERSION.SDK_INT > 19) {
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        getActivity().startActivityForResult(intent, GET_PICTURE_REQUEST_CODE);
                    }
                    return false;
                }
            });

            // Returning false lets the preference handle the click itself; the activity's
            // mDefaultBackground field is not refreshed here.
            findPreference("useDefaultBackground").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    boolean result = false;

                    return result;
                }
            });

            SwitchPreference pref = (SwitchPreference) findPreference("enableBlur");
            // Below SDK 19 the blur switch is shown but cannot be changed.
            if (Build.VERSION.SDK_INT < 19) pref.setEnabled(false);
        }
    }
}
