package com.nortaro.ontz;

import android.content.SharedPreferences;
import android.view.View;

/**
 * Option 3 is saved and mirrored; qualityOfStreams 3 matches no band, so the player keeps its own
 * quality.
 */
class MainActivity$40 implements View.OnClickListener {
    final MainActivity activity;

    MainActivity$40(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        final SharedPreferences.Editor editor = activity.preferences.edit();
        editor.putInt("qualityOfStreams", 3);
        editor.apply();
        activity.qualityOfStreams = 3;
    }
}
