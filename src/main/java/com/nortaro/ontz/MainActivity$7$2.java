package com.nortaro.ontz;

import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * Stores 0, but only the key's presence is checked, so any stored value stops the ad notice
 * from appearing again.
 */
class MainActivity$7$2 implements DialogInterface.OnClickListener {
    final MainActivity$7 outer;

    MainActivity$7$2(MainActivity$7 outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        SharedPreferences.Editor editor = this.outer.activity.preferences.edit();
        editor.putInt("vitrinanotificationv1", 0);
        editor.apply();
        dialog.cancel();
    }
}
