/*
 * Holds the icon and name views of one row built by SearchChannelAdapter.getView.
 */
package com.nortaro.ontz;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
    ImageView icon;
    TextView name;

}
