package com.nortaro.ontz;

import android.content.DialogInterface;

/**
 * This button only dismisses the dialog; nothing else changes.
 */
class MainActivity$41 implements DialogInterface.OnClickListener {
    MainActivity$41() {
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
