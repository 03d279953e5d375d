/*
 * Gives typed access to an inflated view tree whose root is a LinearLayout, holding a Button and
 * four TextViews found by id. The inflate overloads build the tree and pass its root to bind. bind
 * returns a binding with every field set, or throws a NullPointerException naming the first absent
 * child. The root appears twice, through getRoot and through popupElement.
 */
package com.nortaro.tvhd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class AgreementBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnSign;

  /**
   * Same LinearLayout as rootView, because bind takes it from the cast root instead of a lookup.
   */
  @NonNull
  public final LinearLayout popupElement;

  @NonNull
  public final TextView privacyTextView;

  @NonNull
  public final TextView termsTextView;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView textView4;

  private AgreementBinding(@NonNull LinearLayout rootView, @NonNull Button btnSign,
      @NonNull LinearLayout popupElement, @NonNull TextView privacyTextView,
      @NonNull TextView termsTextView, @NonNull TextView textView, @NonNull TextView textView4) {
    this.rootView = rootView;
    this.btnSign = btnSign;
    this.popupElement = popupElement;
    this.privacyTextView = privacyTextView;
    this.termsTextView = termsTextView;
    this.textView = textView;
    this.textView4 = textView4;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AgreementBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is not attached and gets no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AgreementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent without attaching lets the inflater derive layout params from it, and the
    // explicit addView then attaches when requested.
    View root = inflater.inflate(2131558439, parent, false);
    // attachToParent true needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AgreementBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // btnSign is checked before the root is cast, so a missing button is reported even when the
      // root is not a LinearLayout.
      id = 2131361930;
      Button btnSign = ViewBindings.findChildViewById(rootView, id);
      if (btnSign == null) {
        break missingId;
      }

      // Throws ClassCastException for a root of another type, before the four TextView lookups
      // run.
      LinearLayout popupElement = (LinearLayout) rootView;

      // As each step stores its id first, a tree lacking both termsTextView and textView4 stops at
      // termsTextView, and only that id is reported.
      id = 2131362491;
      TextView privacyTextView = ViewBindings.findChildViewById(rootView, id);
      if (privacyTextView == null) {
        break missingId;
      }

      id = 2131362627;
      TextView termsTextView = ViewBindings.findChildViewById(rootView, id);
      if (termsTextView == null) {
        break missingId;
      }

      id = 2131362634;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = 2131362637;
      TextView textView4 = ViewBindings.findChildViewById(rootView, id);
      if (textView4 == null) {
        break missingId;
      }

      return new AgreementBinding((LinearLayout) rootView, btnSign, popupElement, privacyTextView,
          termsTextView, textView, textView4);
    }
    // Turns the failed id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
