/*
 * Lets the user pick a stream quality, or Auto, from four mutually exclusive checkboxes in a
 * custom layout, and reports the choice to a listener. onCreateDialog reads the quality list, the
 * preselected quality and the current bitrate from the arguments. It enables the High, Medium and
 * Low boxes only when the list has a quality in that bitrate band, checks the preselected box, and
 * only then installs a shared change listener. That listener keeps a single box checked and
 * updates selectedQuality, which the positive button hands to the listener, with null meaning
 * Auto.
 */
package ru.welsavia.channelone.tv1player.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import ru.welsavia.channelone.tv1player.R;
import ru.welsavia.channelone.tv1player.entities.Quality;

public class SelectQualityDialogFragment extends DialogFragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_CONTENT = "content";
    private static final String ARG_CONTENT_DEFAULT = "content_default";
    private static final String ARG_POSITIVE_TEXT = "positive_text";
    private static final String ARG_NEGATIVE_TEXT = "negative_text";
    private static final String ARG_CANCELED_ON_TOUCH_OUTSIDE = "canceled_on_touch_outside";
    private static final String ARG_CURRENT_BITRATE = "current_bitrate";

    /**
     * Stored when no bitrate argument exists; it suppresses the bitrate hint on the Auto label.
     */
    private static final int UNKNOWN_BITRATE = -1;

    private DialogActionsListener mButtonClickListener;

    private CheckBox checkQualityAuto;
    private CheckBox checkQualityHigh;
    private CheckBox checkQualityMedium;
    private CheckBox checkQualityLow;

    /**
     * null stands for Auto; otherwise it holds the preset default or an element of qualityList
     * picked through a checkbox tag.
     */
    @Nullable
    Quality selectedQuality;
    List<Quality> qualityList;
    int currentBitrate;

    public SelectQualityDialogFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getActivity() instanceof DialogActionsListener) {
            mButtonClickListener = (DialogActionsListener) context;
        } else if (getTargetFragment() instanceof DialogActionsListener) {
            mButtonClickListener = (DialogActionsListener) getTargetFragment();
        } else {
            throw new IllegalStateException("Activity or target fragment must implements OnDialogButtonClickListener!");
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        mButtonClickListener.onCancel(this);
    }

    @Override
    @NonNull
    @SuppressWarnings("unchecked")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();

        // Arguments must be read first, because the band checks in presetCheckBoxes iterate
        // qualityList and the default selection needs selectedQuality and currentBitrate.
        qualityList = getContent(args);
        selectedQuality = getSelectedQuality(args);
        currentBitrate = getCurrentBitrate(args);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_quality_dialog, null);
        builder.setView(view);

        presetCheckBoxes(view);

        // Default boxes are checked before any listener exists, so this programmatic check neither
        // runs the exclusivity logic nor overwrites selectedQuality.
        setDefaultQualitySelection();

        registerCheckListeners();

        // Builder.build puts this key and both button keys unconditionally, so these checks only
        // skip views when arguments come from elsewhere.
        if (args.containsKey(ARG_TITLE)) {
            TextView textViewTitle = (TextView) view.findViewById(R.id.fmd_title);
            textViewTitle.setText(args.getString(ARG_TITLE));
        }

        if (args.containsKey(ARG_POSITIVE_TEXT)) {
            Button positiveBtn = (Button) view.findViewById(R.id.positive_action);
            positiveBtn.setText(args.getString(ARG_POSITIVE_TEXT));
            positiveBtn.setOnClickListener(v -> {
                // Passes the current selection, null for Auto, then dismisses explicitly because
                // these are layout buttons, not AlertDialog buttons.
                mButtonClickListener.onPositive(selectedQuality, this);
                dismiss();
            });
        }

        if (args.containsKey(ARG_NEGATIVE_TEXT)) {
            Button negativeBtn = (Button) view.findViewById(R.id.cancel_action);
            negativeBtn.setText(args.getString(ARG_NEGATIVE_TEXT));
            negativeBtn.setOnClickListener(v -> {
                mButtonClickListener.onNegative(this);
                dismiss();
            });
        }

        Dialog dialog = builder.create();
        // The true default applies only when the key is absent.
        dialog.setCanceledOnTouchOutside(args.getBoolean(ARG_CANCELED_ON_TOUCH_OUTSIDE, true));

        return dialog;
    }

    /**
     * Never returns null: a missing key or a null stored value both yield an empty list, which
     * leaves High, Medium and Low disabled.
     */
    @NonNull
    private List<Quality> getContent(@NonNull Bundle args) {
        List<Quality> qualityList = new ArrayList<>();
        if (args.containsKey(ARG_CONTENT)) {
            qualityList = (ArrayList) args.getSerializable(ARG_CONTENT);

            if (qualityList == null) qualityList = new ArrayList<>();
        }

        return qualityList;
    }

    @Nullable
    private Quality getSelectedQuality(@NonNull Bundle args) {
        if (args.containsKey(ARG_CONTENT_DEFAULT)) {
            return (Quality) args.getSerializable(ARG_CONTENT_DEFAULT);
        } else {
            return null;
        }
    }

    /**
     * Builder writes mCurrentBitrate even when it was never set, so such a dialog reads 0 here
     * rather than UNKNOWN_BITRATE.
     */
    private int getCurrentBitrate(@NonNull Bundle args) {
        return args.getInt(ARG_CURRENT_BITRATE, UNKNOWN_BITRATE);
    }

    private void presetCheckBoxes(View dialog) {
        checkQualityAuto = (CheckBox) dialog.findViewById(R.id.checkQualityAuto);
        checkQualityHigh = (CheckBox) dialog.findViewById(R.id.checkQualityHigh);
        checkQualityMedium = (CheckBox) dialog.findViewById(R.id.checkQualityMedium);
        checkQualityLow = (CheckBox) dialog.findViewById(R.id.checkQualityLow);

        // Each check also tags its box with the list index of the first matching quality, and
        // changeSelectedQuality relies on that tag.
        checkQualityHigh.setEnabled(isHighQualityExist());
        checkQualityMedium.setEnabled(isMediumQualityExist());
        checkQualityLow.setEnabled(isLowQualityExist());
    }

    /**
     * Scans in list order and stops at the first bitrate above 1228800; for bitrates [500000,
     * 2000000, 3000000] the High box gets tag 1.
     */
    private boolean isHighQualityExist() {
        for (Quality quality : qualityList) {
            if (quality.getBitrate() > 1228800) {
                checkQualityHigh.setTag(qualityList.indexOf(quality));
                return true;
            }
        }
        return false;
    }

    private boolean isMediumQualityExist() {
        for (Quality quality : qualityList) {
            // The Medium band runs from above 614400 up to and including 1228800, so exactly
            // 1228800 counts as Medium, not High.
            if (quality.getBitrate() > 614400
                    && quality.getBitrate() <= 1228800) {
                checkQualityMedium.setTag(qualityList.indexOf(quality));
                return true;
            }
        }
        return false;
    }

    private boolean isLowQualityExist() {
        for (Quality quality : qualityList) {
            // Everything at or below 614400, including 0 and negative values, counts as Low.
            if (quality.getBitrate() <= 614400) {
                checkQualityLow.setTag(qualityList.indexOf(quality));
                return true;
            }
        }
        return false;
    }

    /**
     * All four boxes share one listener instance, so unregistering and re-registering must cover
     * all of them together.
     */
    private void registerCheckListeners() {
        checkQualityAuto.setOnCheckedChangeListener(listener);
        checkQualityHigh.setOnCheckedChangeListener(listener);
        checkQualityMedium.setOnCheckedChangeListener(listener);
        checkQualityLow.setOnCheckedChangeListener(listener);
    }

    private void unregisterCheckListeners() {
        checkQualityAuto.setOnCheckedChangeListener(null);
        checkQualityHigh.setOnCheckedChangeListener(null);
        checkQualityMedium.setOnCheckedChangeListener(null);
        checkQualityLow.setOnCheckedChangeListener(null);
    }

    private void setDefaultQualitySelection() {
        // Auto is checked only when there is no default; the High, Middle and Low subtypes of
        // Quality select their matching boxes below.
        if (selectedQuality == null) {
            checkQualityAuto.setChecked(true);
        }

        // The Auto label embeds the bitrate hint, which stays empty unless Auto is the default.
        checkQualityAuto.setText(getString(R.string.quality_auto, getQualityDescription()));

        if (selectedQuality instanceof Quality.Low) {
            checkQualityLow.setChecked(true);
        }

        if (selectedQuality instanceof Quality.Middle) {
            checkQualityMedium.setChecked(true);
        }

        if (selectedQuality instanceof Quality.High) {
            checkQualityHigh.setChecked(true);
        }
    }

    /**
     * Buckets currentBitrate with the same thresholds as the checkbox bands. For example, 700000
     * with no preselected quality yields the medium label in brackets, while -1 or any preselected
     * quality yields an empty string.
     */
    private String getQualityDescription() {
        if (currentBitrate == UNKNOWN_BITRATE || selectedQuality != null) {
            return "";
        } else if (currentBitrate <= 614400) {
            return getString(R.string.quality_brackets, getString(R.string.quality_low).toLowerCase());
        } else if (currentBitrate <= 1228800) {
            return getString(R.string.quality_brackets, getString(R.string.quality_medium).toLowerCase());
        } else {
            return getString(R.string.quality_brackets, getString(R.string.quality_high).toLowerCase());
        }
    }

    private void unselectAllQuality() {
        checkQualityAuto.setChecked(false);
        checkQualityHigh.setChecked(false);
        checkQualityMedium.setChecked(false);
        checkQualityLow.setChecked(false);
    }

    /**
     * Enforces single choice: checking a box clears all the others and records the new selection,
     * and unchecking the ticked box re-checks it, so a tap can never leave nothing ticked.
     * Listeners are detached during these changes, because otherwise each setChecked would
     * re-enter this callback.
     */
    CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {

                unregisterCheckListeners();
                unselectAllQuality();
                changeSelectedQuality(buttonView);
                registerCheckListeners();

            } else {
                unregisterCheckListeners();
                buttonView.setChecked(true);
                registerCheckListeners();
            }
        }

        private void changeSelectedQuality(CompoundButton buttonView) {
            // Re-checks the tapped box, because unselectAllQuality cleared it just before.
            buttonView.setChecked(true);
            if (buttonView.getId() != checkQualityAuto.getId()) {
                // The tag is the qualityList index stored by the band checks, so the chosen
                // quality is the first list entry in that band.
                selectedQuality = qualityList.get((int) buttonView.getTag());
            } else {
                selectedQuality = null;
            }
        }
    };

    /**
     * Collects the values that build() copies into the arguments bundle; mAdditionalParams has no
     * setter and is assigned directly.
     */
    public static class Builder {

        public String mTitle;
        public ArrayList mContent;
        public Quality defaultValue;
        /**
         * false unless set, overriding the true default that onCreateDialog uses only for a
         * missing key.
         */
        public boolean mCanceledOnTouchOutside;
        public String mPositiveText;
        public String mNegativeText;
        public Bundle mAdditionalParams;
        public int mCurrentBitrate;

        public Builder() {
        }

        public Builder title(String str) {
            mTitle = str;
            return this;
        }

        public Builder content(ArrayList list) {
            mContent = list;
            return this;
        }

        public Builder defaultValue(Quality value) {
            defaultValue = value;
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

        public Builder currentBitrate(int currentBitrate) {
            this.mCurrentBitrate = currentBitrate;
            return this;

        }

        public SelectQualityDialogFragment build() {
            final SelectQualityDialogFragment fragment = new SelectQualityDialogFragment();
            final Bundle args = new Bundle();

            args.putString(ARG_TITLE, mTitle);
            args.putSerializable(ARG_CONTENT, mContent);
            args.putSerializable(ARG_CONTENT_DEFAULT, defaultValue);
            args.putString(ARG_POSITIVE_TEXT, mPositiveText);
            args.putString(ARG_NEGATIVE_TEXT, mNegativeText);
            args.putBoolean(ARG_CANCELED_ON_TOUCH_OUTSIDE, mCanceledOnTouchOutside);
            args.putInt(ARG_CURRENT_BITRATE, mCurrentBitrate);

            // Merged last, so additional params can replace any argument written above.
            if (mAdditionalParams != null) args.putAll(mAdditionalParams);

            fragment.setArguments(args);
            return fragment;
        }
    }

    /**
     * Host contract: onPositive receives null when Auto is chosen, and each callback gets the
     * dialog instance.
     */
    public interface DialogActionsListener {

        void onPositive(@Nullable Quality selectedQuality, SelectQualityDialogFragment dialog);

        void onNegative(SelectQualityDialogFragment dialog);

        void onCancel(SelectQualityDialogFragment dialog);
    }
}
