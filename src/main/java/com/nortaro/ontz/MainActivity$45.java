package com.nortaro.ontz;

import android.content.DialogInterface;

/**
 * This button only dismisses the dialog; nothing else changes.
 */
class MainActivity$45 implements DialogInterface.OnClickListener {
    MainActivity$45(MainActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
