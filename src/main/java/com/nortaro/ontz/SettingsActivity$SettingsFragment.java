/*
 * Shows the settings screen from the preferences XML. A click on the background preference
 * launches an image picker with request code 0, and its result goes to the hosting activity. On
 * API 19 and below the picker is ACTION_GET_CONTENT for openable images, and above that it is
 * ACTION_PICK on the external MediaStore images. The blur switch is disabled on devices older than
 * API 19.
 */
package com.nortaro.ontz;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.provider.MediaStore;

import com.nortaro.tvhd.R;

import java.io.File;

public class SettingsActivity$SettingsFragment extends PreferenceFragment
{

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        final Preference pch = this.findPreference("changeBackground");
        pch.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                File cacheDir = getActivity().getExternalCacheDir();
                File bgFile = new File(cacheDir, "background.tmp");



                int currentapiVersion = android.os.Build.VERSION.SDK_INT;
                if (currentapiVersion <= Build.VERSION_CODES.KITKAT) {
                    Intent imageReturnIntent = new Intent();
                    imageReturnIntent.setType("image/*");
                    imageReturnIntent.setAction(Intent.ACTION_GET_CONTENT);
                    imageReturnIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    // The picker is started through the activity, so
                    // SettingsActivity.onActivityResult receives the result and copies the chosen
                    // image.
                    getActivity().startActivityForResult(imageReturnIntent, 0);
                } else if (currentapiVersion > Build.VERSION_CODES.KITKAT) {



                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);


                    getActivity().startActivityForResult(intent, 0);



                }


                // Returning false leaves the click unconsumed, so the preference's default click
                // handling still runs.
                return false;
            }
        });



        final Preference useDefaultBackgound = this.findPreference("useDefaultBackground");
        useDefaultBackgound.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                // This listener only returns false, so only the preference's own click handling
                // applies.
                return false;
            }
        });

        SwitchPreference disableBlur = (SwitchPreference) findPreference("enableBlur");
        if (Build.VERSION.SDK_INT < 19) {
            disableBlur.setEnabled(false);
        }

    }
}
