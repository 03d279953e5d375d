package com.nortaro.ontz;

import android.content.DialogInterface;

/**
 * This button only dismisses the dialog; nothing else changes.
 */
class MainActivity$51 implements DialogInterface.OnClickListener {
    MainActivity$51(MainActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
