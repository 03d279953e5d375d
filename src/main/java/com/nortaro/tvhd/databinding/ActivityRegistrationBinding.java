/*
 * Gives typed access to one inflated view tree: a ConstraintLayout root holding six EditText
 * fields, a ProgressBar and a Button, each found by id. Either inflate overload builds the tree
 * from a single layout resource and hands its root to bind. bind resolves every child in a fixed
 * order and throws if any is absent, so a returned binding never holds a null view. bind can also
 * be called on its own for a tree that was inflated elsewhere. The private constructor is reached
 * only through bind, and every field is final and set once there.
 */
package com.nortaro.tvhd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivityRegistrationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final EditText email;

  @NonNull
  public final ProgressBar loading;

  @NonNull
  public final EditText name;

  @NonNull
  public final EditText password;

  @NonNull
  public final EditText passwordRepeat;

  @NonNull
  public final EditText patronymic;

  @NonNull
  public final Button registration;

  @NonNull
  public final EditText surname;

  private ActivityRegistrationBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container, @NonNull EditText email, @NonNull ProgressBar loading,
      @NonNull EditText name, @NonNull EditText password, @NonNull EditText passwordRepeat,
      @NonNull EditText patronymic, @NonNull Button registration, @NonNull EditText surname) {
    this.rootView = rootView;
    this.container = container;
    this.email = email;
    this.loading = loading;
    this.name = name;
    this.password = password;
    this.passwordRepeat = passwordRepeat;
    this.patronymic = patronymic;
    this.registration = registration;
    this.surname = surname;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRegistrationBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the inflated root gets no layout params from a parent and is not
    // attached to anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRegistrationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given to the inflater only so it can supply layout params, and attaching is
    // left to the explicit addView below.
    View root = inflater.inflate(2131558433, parent, false);
    // When attachToParent is true the parent must be non-null, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRegistrationBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // This cast runs before any child lookup, so a root that is not a ConstraintLayout fails
      // with ClassCastException rather than a missing-view error.
      ConstraintLayout container = (ConstraintLayout) rootView;

      // id is set before each lookup, so a null result breaks out with id still naming that view.
      // For example, a tree lacking only the password field passes the email, loading and name
      // steps and stops at the fourth, leaving the password id in id.
      id = 2131362032;
      EditText email = ViewBindings.findChildViewById(rootView, id);
      if (email == null) {
        break missingId;
      }

      id = 2131362199;
      ProgressBar loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = 2131362430;
      EditText name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = 2131362469;
      EditText password = ViewBindings.findChildViewById(rootView, id);
      if (password == null) {
        break missingId;
      }

      id = 2131362470;
      EditText passwordRepeat = ViewBindings.findChildViewById(rootView, id);
      if (passwordRepeat == null) {
        break missingId;
      }

      id = 2131362471;
      EditText patronymic = ViewBindings.findChildViewById(rootView, id);
      if (patronymic == null) {
        break missingId;
      }

      id = 2131362515;
      Button registration = ViewBindings.findChildViewById(rootView, id);
      if (registration == null) {
        break missingId;
      }

      id = 2131362607;
      EditText surname = ViewBindings.findChildViewById(rootView, id);
      if (surname == null) {
        break missingId;
      }

      return new ActivityRegistrationBinding((ConstraintLayout) rootView, container, email, loading,
          name, password, passwordRepeat, patronymic, registration, surname);
    }
    // getResourceName turns the numeric id into its full resource name for the message, which is
    // easier to read than the raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
