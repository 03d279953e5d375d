/*
 * Gives typed access to an inflated view tree whose root is a RelativeLayout, with an ImageView, a
 * FrameLayout and a LinearLayout child found by id. The inflate overloads build the tree and pass
 * its root to bind. bind either returns a binding with every field set or throws a
 * NullPointerException naming the first child it could not find. The root is exposed both through
 * getRoot and through the backgroundpanel field.
 */
package com.nortaro.tvhd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.nortaro.tvhd.R;

public final class ActivitySettingsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView background;

  /**
   * Holds the same RelativeLayout as rootView, because bind takes it from the cast root instead of
   * a lookup.
   */
  @NonNull
  public final RelativeLayout backgroundpanel;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final LinearLayout panel;

  private ActivitySettingsBinding(@NonNull RelativeLayout rootView, @NonNull ImageView background,
      @NonNull RelativeLayout backgroundpanel, @NonNull FrameLayout container,
      @NonNull LinearLayout panel) {
    this.rootView = rootView;
    this.background = background;
    this.backgroundpanel = backgroundpanel;
    this.container = container;
    this.panel = panel;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can derive layout params. Attaching happens
    // afterwards through addView, which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(2131558434, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // The background lookup comes before the root cast, so a missing background is reported as a
      // missing view even if the root also has the wrong type.
      id = R.id.background;
      ImageView background = ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a RelativeLayout, and this happens before
      // container and panel are checked.
      RelativeLayout backgroundpanel = (RelativeLayout) rootView;

      id = 2131361983;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = 2131362461;
      LinearLayout panel = ViewBindings.findChildViewById(rootView, id);
      if (panel == null) {
        break missingId;
      }

      return new ActivitySettingsBinding((RelativeLayout) rootView, background, backgroundpanel,
          container, panel);
    }
    // The id left by the failed step is turned into its resource name, so the message names the
    // first absent child.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
