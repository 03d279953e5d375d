/*
 * Shows a single-choice list dialog of Chromecast devices and reports the tapped device to a
 * listener. The Builder stores the device list as a serializable argument. onCreateDialog reads it
 * back, adds each device title to an adapter in list order, and maps the tapped position back to
 * the same list. onAttach must find the listener on the activity or target fragment before the
 * dialog is created, because the click handler calls it directly.
 */
package ru.welsavia.channelone.tv1player.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

import ru.welsavia.channelone.tv1player.cast.ChromeCastDeviceViewModel;

public class SelectChromeCastDeviceDialogFragment extends DialogFragment {

    private static final String ARG_DEVICES_LIST = "devices_list";

    private DialogActionsListener mButtonClickListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity is checked before the target fragment; if neither implements
        // DialogActionsListener, the fragment fails at attach time rather than on the first click.
        if (getActivity() instanceof DialogActionsListener) {
            mButtonClickListener = (DialogActionsListener) context;
        }
        else if (getTargetFragment() instanceof DialogActionsListener) {
            mButtonClickListener = (DialogActionsListener) getTargetFragment();
        }
        else {
            throw new IllegalStateException("Activity or target fragment must implements OnDialogButtonClickListener!");
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    @NonNull
    @SuppressWarnings("unchecked")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // The list must be supplied through Builder.devices, since the loop below iterates it
        // directly.
        ArrayList<ChromeCastDeviceViewModel> devices = (ArrayList<ChromeCastDeviceViewModel>) getArguments().getSerializable(ARG_DEVICES_LIST);

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getContext(), android.R.layout.select_dialog_singlechoice);
        for (ChromeCastDeviceViewModel device : devices) {
            arrayAdapter.add(device.title);
        }
        // which is the adapter position, and titles were added in list order, so it indexes the
        // same device that produced the tapped title.
        builder.setAdapter(arrayAdapter, (dialog, which) -> {
            mButtonClickListener.onItemClick(devices.get(which));
        });

        return builder.create();
    }

    public static class Builder {

        public ArrayList mDevicesList;

        public Builder() {
        }

        public Builder devices(ArrayList list) {
            mDevicesList = list;
            return this;
        }

        public SelectChromeCastDeviceDialogFragment build() {
            final SelectChromeCastDeviceDialogFragment fragment = new SelectChromeCastDeviceDialogFragment();
            final Bundle args = new Bundle();

            args.putSerializable(ARG_DEVICES_LIST, mDevicesList);

            fragment.setArguments(args);
            return fragment;
        }
    }

    public interface DialogActionsListener {

        void onItemClick(ChromeCastDeviceViewModel device);
    }
}
