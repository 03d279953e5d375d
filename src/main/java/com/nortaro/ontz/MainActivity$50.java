/*
 * Dialog button handler that closes its dialog and opens the activity's appStoreUrl in whichever
 * app handles ACTION_VIEW.
 */
package com.nortaro.ontz;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * The dialog closes first, then appStoreUrl opens through an ACTION_VIEW intent.
 */
class MainActivity$50 implements DialogInterface.OnClickListener {
    final MainActivity activity;

    MainActivity$50(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
        // appStoreUrl is read when the button is clicked, not when the dialog was built, so the
        // current value is used.
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.appStoreUrl));
        activity.startActivity(store);
    }
}
