/*
 * Binds a popup layout holding an expandable list, a close button and a panel. Its root
 * LinearLayout is exposed twice, as getRoot() and as popupElement. Callers get an instance from
 * either inflate method or by calling bind on an existing view. bind resolves the three child ids
 * in order and throws before construction if any of them is absent.
 */
package com.nortaro.tvhd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.nortaro.tvhd.R;

public final class TvguidepopupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ExpandableListView TVGuideList;

  @NonNull
  public final ImageButton btnClosePopup;

  @NonNull
  public final LinearLayout popupElement;

  @NonNull
  public final LinearLayout tvPanel;

  private TvguidepopupBinding(@NonNull LinearLayout rootView,
      @NonNull ExpandableListView TVGuideList, @NonNull ImageButton btnClosePopup,
      @NonNull LinearLayout popupElement, @NonNull LinearLayout tvPanel) {
    this.rootView = rootView;
    this.TVGuideList = TVGuideList;
    this.btnClosePopup = btnClosePopup;
    this.popupElement = popupElement;
    this.tvPanel = tvPanel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TvguidepopupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TvguidepopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached so that bind works on the layout's root. Attaching happens
    // afterwards, and only with a non-null parent.
    View root = inflater.inflate(R.layout.tvguidepopup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TvguidepopupBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The order of the checks decides which id the error names when several are missing:
      // TVGuideList first, then btn_close_popup, then tvPanel.
      id = R.id.TVGuideList;
      ExpandableListView TVGuideList = ViewBindings.findChildViewById(rootView, id);
      if (TVGuideList == null) {
        break missingId;
      }

      id = R.id.btn_close_popup;
      ImageButton btnClosePopup = ViewBindings.findChildViewById(rootView, id);
      if (btnClosePopup == null) {
        break missingId;
      }

      // popupElement is the root view itself, taken by cast with no lookup and no failure branch.
      // The field therefore refers to the same object that getRoot() returns.
      LinearLayout popupElement = (LinearLayout) rootView;

      id = R.id.tvPanel;
      LinearLayout tvPanel = ViewBindings.findChildViewById(rootView, id);
      if (tvPanel == null) {
        break missingId;
      }

      // Construction is reached only after every lookup has succeeded, which is what keeps each
      // public field non-null.
      return new TvguidepopupBinding((LinearLayout) rootView, TVGuideList, btnClosePopup,
          popupElement, tvPanel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // id still holds the last id that was tried, which is the one that came back null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
