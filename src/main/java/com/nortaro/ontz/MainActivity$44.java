package com.nortaro.ontz;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * The dialog closes first, then the fixed site address opens in a browser.
 */
class MainActivity$44 implements DialogInterface.OnClickListener {
    final MainActivity activity;

    MainActivity$44(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.streamapp.example"));
        activity.startActivity(browser);
    }
}
