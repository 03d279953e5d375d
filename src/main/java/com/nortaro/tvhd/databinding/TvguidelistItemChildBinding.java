/*
 * Wraps one inflated list-row layout and exposes its bell icon, its two text views and its rounded
 * progress bar as non-null final fields. Both inflate methods end in bind, and bind can also be
 * called on a view the caller already holds. bind looks up the four children by id in a fixed
 * order and builds the binding only when all of them are found, so an instance never holds a
 * missing view.
 */
package com.nortaro.tvhd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.nortaro.tvhd.R;

public final class TvguidelistItemChildBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView bell;

  @NonNull
  public final TextView childItemProgramName;

  @NonNull
  public final TextView childItemProgramTime;

  @NonNull
  public final RoundCornerProgressBar progress1;

  private TvguidelistItemChildBinding(@NonNull LinearLayout rootView, @NonNull ImageView bell,
      @NonNull TextView childItemProgramName, @NonNull TextView childItemProgramTime,
      @NonNull RoundCornerProgressBar progress1) {
    this.rootView = rootView;
    this.bell = bell;
    this.childItemProgramName = childItemProgramName;
    this.childItemProgramTime = childItemProgramTime;
    this.progress1 = progress1;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TvguidelistItemChildBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the row gets no parent-derived layout parameters and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TvguidelistItemChildBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is always inflated unattached and added by hand below, so bind always receives the
    // layout's own root rather than the parent. Passing parent still lets the inflater size the
    // row for it.
    View root = inflater.inflate(R.layout.tvguidelist_item_child, parent, false);
    if (attachToParent) {
      // A true attachToParent needs a non-null parent, or this call throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TvguidelistItemChildBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // id is set before each lookup, so after a break it holds the first id that failed. For
      // example, with both bell and progress1 absent, the message names bell.
      id = R.id.bell;
      ImageView bell = ViewBindings.findChildViewById(rootView, id);
      if (bell == null) {
        break missingId;
      }

      id = R.id.childItemProgramName;
      TextView childItemProgramName = ViewBindings.findChildViewById(rootView, id);
      if (childItemProgramName == null) {
        break missingId;
      }

      id = R.id.childItemProgramTime;
      TextView childItemProgramTime = ViewBindings.findChildViewById(rootView, id);
      if (childItemProgramTime == null) {
        break missingId;
      }

      id = R.id.progress1;
      RoundCornerProgressBar progress1 = ViewBindings.findChildViewById(rootView, id);
      if (progress1 == null) {
        break missingId;
      }

      // If the given view is not a LinearLayout, this cast throws ClassCastException.
      return new TvguidelistItemChildBinding((LinearLayout) rootView, bell, childItemProgramName,
          childItemProgramTime, progress1);
    }
    // The failed numeric id is turned into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
