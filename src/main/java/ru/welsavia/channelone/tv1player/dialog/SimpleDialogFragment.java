/*
 * Shows a plain alert dialog whose title, message and button labels come from fragment arguments.
 * It forwards positive, negative and cancel events to a listener found on the host activity or
 * target fragment. The Builder writes every key into the arguments bundle and then merges any
 * additional params. onCreateDialog adds a title, message or button only when its key is present.
 */
package ru.welsavia.channelone.tv1player.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

public class SimpleDialogFragment extends DialogFragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_CONTENT = "content";
    private static final String ARG_POSITIVE_TEXT = "positive_text";
    private static final String ARG_NEGATIVE_TEXT = "negative_text";
    private static final String ARG_CANCELED_ON_TOUCH_OUTSIDE = "canceled_on_touch_outside";

    private DialogActionsListener mButtonClickListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Listener lookup prefers the activity, then the target fragment, and throws if neither
        // implements DialogActionsListener, so every callback below can assume a non-null
        // listener.
        if (getActivity() instanceof DialogActionsListener) {
            mButtonClickListener = (DialogActionsListener) context;
        } else if (getTargetFragment() instanceof DialogActionsListener) {
            mButtonClickListener = (DialogActionsListener) getTargetFragment();
        } else {
            throw new IllegalStateException("Activity or target fragment must implements OnDialogButtonClickListener!");
        }
    }

    /**
     * A back press or an outside touch lands here, and the listener gets the fragment itself, so
     * one host can tell several dialogs apart.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        mButtonClickListener.onCancel(this);
    }

    @Override
    @NonNull
    @SuppressWarnings("unchecked")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        Bundle args = getArguments();

        if (args.containsKey(ARG_TITLE)) builder.setTitle(args.getString(ARG_TITLE));
        if (args.containsKey(ARG_CONTENT)) builder.setMessage(args.getString(ARG_CONTENT));
        // Omitting a button key gives a dialog without that button; tapping a button calls the
        // listener, and the AlertDialog then closes itself.
        if (args.containsKey(ARG_POSITIVE_TEXT)) {
            builder.setPositiveButton(args.getString(ARG_POSITIVE_TEXT),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mButtonClickListener.onPositive(SimpleDialogFragment.this);
                        }
                    });
        }
        if (args.containsKey(ARG_NEGATIVE_TEXT)) {
            builder.setNegativeButton(args.getString(ARG_NEGATIVE_TEXT),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mButtonClickListener.onNegative(SimpleDialogFragment.this);
                        }
                    });
        }

        Dialog dialog = builder.create();
        // Defaults to true only when the key is absent; Builder always writes it, so built dialogs
        // stay open on an outside touch unless canceledOnTouchOutside(true) was called.
        dialog.setCanceledOnTouchOutside(args.getBoolean(ARG_CANCELED_ON_TOUCH_OUTSIDE, true));

        return dialog;
    }

    public static class Builder {

        public String mTitle;
        public String mContent;
        /**
         * false unless set, which differs from the true default used when the key is missing.
         */
        public boolean mCanceledOnTouchOutside;
        public String mPositiveText;
        public String mNegativeText;
        public Bundle mAdditionalParams;

        public Builder() {
        }

        public Builder title(String str) {
            mTitle = str;
            return this;
        }

        public Builder content(String str) {
            mContent = str;
            return this;
        }

        public Builder positiveText(String text) {
            mPositiveText = text;
            return this;
        }

        public Builder negativeText(String text) {
            mNegativeText = text;
            return this;
        }

        public Builder canceledOnTouchOutside(boolean cancel) {
            mCanceledOnTouchOutside = cancel;
            return this;
        }

        public SimpleDialogFragment build() {
            final SimpleDialogFragment fragment = new SimpleDialogFragment();
            final Bundle args = new Bundle();

            args.putString(ARG_TITLE, mTitle);
            args.putString(ARG_CONTENT, mContent);
            args.putString(ARG_POSITIVE_TEXT, mPositiveText);
            args.putString(ARG_NEGATIVE_TEXT, mNegativeText);
            args.putBoolean(ARG_CANCELED_ON_TOUCH_OUTSIDE, mCanceledOnTouchOutside);

            // Merged last, so any key in mAdditionalParams replaces the value written above under
            // the same name.
            if (mAdditionalParams != null) args.putAll(mAdditionalParams);

            fragment.setArguments(args);
            return fragment;
        }
    }

    /**
     * Implemented by the host activity or target fragment; each method receives the dialog
     * instance that raised the event.
     */
    public interface DialogActionsListener {

        void onPositive(SimpleDialogFragment dialog);

        void onNegative(SimpleDialogFragment dialog);

        void onCancel(SimpleDialogFragment dialog);
    }
}
