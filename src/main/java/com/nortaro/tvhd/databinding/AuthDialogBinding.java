/*
 * Gives typed access to an inflated view tree whose root is a LinearLayout holding four Buttons
 * found by id. The inflate overloads build the tree from one layout resource and pass the root to
 * bind. bind checks the buttons in a fixed order and throws a NullPointerException naming the
 * first absent one. A returned binding therefore never has a null button.
 */
package com.nortaro.tvhd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class AuthDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button emailButton;

  @NonNull
  public final Button googleButton;

  @NonNull
  public final Button registrationButton;

  @NonNull
  public final Button restorePasswordButton;

  private AuthDialogBinding(@NonNull LinearLayout rootView, @NonNull Button emailButton,
      @NonNull Button googleButton, @NonNull Button registrationButton,
      @NonNull Button restorePasswordButton) {
    this.rootView = rootView;
    this.emailButton = emailButton;
    this.googleButton = googleButton;
    this.registrationButton = registrationButton;
    this.restorePasswordButton = restorePasswordButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AuthDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is left detached and without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AuthDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here, and attaching is done afterwards with addView.
    View root = inflater.inflate(2131558440, parent, false);
    // When attachToParent is true, a null parent makes addView throw NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AuthDialogBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // id is written before each lookup so the break carries the absent button's id. With only
      // restorePasswordButton missing, three steps pass and the fourth reports its id.
      id = 2131362033;
      Button emailButton = ViewBindings.findChildViewById(rootView, id);
      if (emailButton == null) {
        break missingId;
      }

      id = 2131362119;
      Button googleButton = ViewBindings.findChildViewById(rootView, id);
      if (googleButton == null) {
        break missingId;
      }

      id = 2131362516;
      Button registrationButton = ViewBindings.findChildViewById(rootView, id);
      if (registrationButton == null) {
        break missingId;
      }

      id = 2131362518;
      Button restorePasswordButton = ViewBindings.findChildViewById(rootView, id);
      if (restorePasswordButton == null) {
        break missingId;
      }

      // The root is cast only here, after all four buttons are found, so a non-LinearLayout root
      // fails with ClassCastException only when every button is present.
      return new AuthDialogBinding((LinearLayout) rootView, emailButton, googleButton,
          registrationButton, restorePasswordButton);
    }
    // The message carries the resource name of the first button that could not be found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
