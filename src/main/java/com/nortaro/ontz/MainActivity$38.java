/*
 * Click handler that stores stream quality option 1 in preferences and copies it into the
 * activity's qualityOfStreams field.
 */
package com.nortaro.ontz;

import android.content.SharedPreferences;
import android.view.View;

class MainActivity$38 implements View.OnClickListener {
    final MainActivity activity;

    MainActivity$38(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        final SharedPreferences.Editor editor = activity.preferences.edit();
        editor.putInt("qualityOfStreams", 1);
        editor.apply();
        // The quality listener reads this field rather than preferences, and 1 picks the 1.2–2
        // Mbit/s band.
        activity.qualityOfStreams = 1;
    }
}
