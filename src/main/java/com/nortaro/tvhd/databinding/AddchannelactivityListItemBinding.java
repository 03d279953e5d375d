/*
 * Gives typed access to an inflated list row whose root is a RelativeLayout, holding an
 * ImageButton, an ImageView and a TextView found by id. The inflate overloads build the row and
 * pass its root to bind, which throws naming the first child it cannot find. A returned binding
 * therefore always has all three views set. bind alone can also wrap a row view inflated
 * elsewhere.
 */
package com.nortaro.tvhd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.nortaro.tvhd.R;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class AddchannelactivityListItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton delete;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView text;

  private AddchannelactivityListItemBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton delete, @NonNull ImageView image, @NonNull TextView text) {
    this.rootView = rootView;
    this.delete = delete;
    this.image = image;
    this.text = text;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddchannelactivityListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the row gets no parent layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddchannelactivityListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params, and addView below attaches the row when asked.
    View root = inflater.inflate(2131558437, parent, false);
    // If attachToParent is true the parent must not be null, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddchannelactivityListItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Storing id before each lookup lets the break report the child that was absent. For
      // example, a row without the delete button fails at the first step and the image and text
      // lookups never run.
      id = 2131361998;
      ImageButton delete = ViewBindings.findChildViewById(rootView, id);
      if (delete == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      // The text id comes from a library R class. It must equal the id the row layout assigns, or
      // the lookup returns null and bind throws.
      id = androidx.media.R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // The root is cast only after all three children are found, so a wrong root type shows up as
      // ClassCastException only when no child is missing.
      return new AddchannelactivityListItemBinding((RelativeLayout) rootView, delete, image, text);
    }
    // Builds the exception message from the resource name of the failed id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
