/*
 * Shows a one-off alert dialog with a title, a message placed in the dialog_simple layout's text
 * view, and an OK button.
 */
package com.nortaro.tvhd.others;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.nortaro.tvhd.R;

public abstract class SimpleDialog {
    public static void show(Context context, String title, String message, boolean linksClickable) {
        // Inflated with no parent because the AlertDialog attaches the view itself through
        // setView.
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_simple, null);
        TextView messageTextView = view.findViewById(R.id.text_view);
        messageTextView.setLinksClickable(linksClickable);
        messageTextView.setText(message);
        new AlertDialog.Builder(context)
                .setView(view)
                .setTitle(title)
                .setPositiveButton(R.string.ok, null)
                .create().show();
    }
}
