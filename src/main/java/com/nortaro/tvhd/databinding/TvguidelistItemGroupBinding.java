/*
 * Binds the group-header row of a list: a RelativeLayout root with three image views and one name
 * text view, all kept as non-null final fields. Instances come only from bind, reached directly or
 * through either inflate method. bind checks the children one at a time and builds the object only
 * once every one of them has been found.
 */
package com.nortaro.tvhd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.nortaro.tvhd.R;

public final class TvguidelistItemGroupBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView groupIcon;

  @NonNull
  public final ImageView arrows;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final TextView name;

  private TvguidelistItemGroupBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView groupIcon, @NonNull ImageView arrows, @NonNull ImageView logo,
      @NonNull TextView name) {
    this.rootView = rootView;
    this.groupIcon = groupIcon;
    this.arrows = arrows;
    this.logo = logo;
    this.name = name;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TvguidelistItemGroupBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the header is inflated without parent layout parameters and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TvguidelistItemGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view. When asked, the parent adds it afterwards, and that
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.tvguidelist_item_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TvguidelistItemGroupBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Lookups run in the order groupIcon, arrows, logo, name. The first one that returns null
      // stops the block, and id still names that view.
      id = R.id.groupIcon;
      ImageView groupIcon = ViewBindings.findChildViewById(rootView, id);
      if (groupIcon == null) {
        break missingId;
      }

      id = R.id.arrows;
      ImageView arrows = ViewBindings.findChildViewById(rootView, id);
      if (arrows == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, or this cast throws.
      return new TvguidelistItemGroupBinding((RelativeLayout) rootView, groupIcon, arrows, logo,
          name);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The missing view is reported as a NullPointerException whose message carries the resource
    // name of the failed id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
