package com.nortaro.ontz;

import android.content.SharedPreferences;
import android.view.View;

class MainActivity$39 implements View.OnClickListener {
    final MainActivity activity;

    MainActivity$39(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        final SharedPreferences.Editor editor = activity.preferences.edit();
        // Selecting option 1 saves it and mirrors the same number into qualityOfStreams, which
        // picks the stream quality band.
        editor.putInt("qualityOfStreams", 2);
        // Option 2 is saved and mirrored into qualityOfStreams; 2 picks the 0.5–0.9 Mbit/s band.
        editor.apply();
        activity.qualityOfStreams = 2;
    }
}
