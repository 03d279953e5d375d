/*
 * Binds a preview popup layout holding a close button, two grid views, a radio group with two
 * buttons, and a panel, all as non-null final fields. As in the other popup, the root LinearLayout
 * is exposed both through getRoot() and as popupElement. An instance is made only through bind,
 * which either inflate method calls after inflating. bind resolves the six child ids in a fixed
 * order and throws on the first one that is absent, so callers never see a partly filled binding.
 */
package com.nortaro.tvhd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.nortaro.tvhd.R;

public final class TvpreviewpopupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnClosePopup;

  @NonNull
  public final GridView gvPreview;

  @NonNull
  public final GridView gvPreviewBig;

  @NonNull
  public final LinearLayout popupElement;

  @NonNull
  public final RadioGroup radioGroup1;

  @NonNull
  public final RadioButton radioTvview;

  @NonNull
  public final RadioButton radioTvviewbig;

  @NonNull
  public final LinearLayout tvPanel;

  private TvpreviewpopupBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnClosePopup, @NonNull GridView gvPreview,
      @NonNull GridView gvPreviewBig, @NonNull LinearLayout popupElement,
      @NonNull RadioGroup radioGroup1, @NonNull RadioButton radioTvview,
      @NonNull RadioButton radioTvviewbig, @NonNull LinearLayout tvPanel) {
    this.rootView = rootView;
    this.btnClosePopup = btnClosePopup;
    this.gvPreview = gvPreview;
    this.gvPreviewBig = gvPreviewBig;
    this.popupElement = popupElement;
    this.radioGroup1 = radioGroup1;
    this.radioTvview = radioTvview;
    this.radioTvviewbig = radioTvviewbig;
    this.tvPanel = tvPanel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TvpreviewpopupBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflating with no parent leaves the popup detached and without parent layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TvpreviewpopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated without attaching even when attachToParent is true, and the manual add
    // below does the attaching. Because of this, root is always the popup's own LinearLayout.
    View root = inflater.inflate(R.layout.tvpreviewpopup, parent, false);
    if (attachToParent) {
      // This needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TvpreviewpopupBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Each id is stored before its lookup so that a break leaves the failing id in place for the
      // message.
      id = R.id.btn_close_popup;
      ImageButton btnClosePopup = ViewBindings.findChildViewById(rootView, id);
      if (btnClosePopup == null) {
        break missingId;
      }

      id = R.id.gvPreview;
      GridView gvPreview = ViewBindings.findChildViewById(rootView, id);
      if (gvPreview == null) {
        break missingId;
      }

      id = R.id.gvPreviewBig;
      GridView gvPreviewBig = ViewBindings.findChildViewById(rootView, id);
      if (gvPreviewBig == null) {
        break missingId;
      }

      // popupElement is the root itself, cast rather than looked up, so this step cannot fail on a
      // missing id. A root of another type throws ClassCastException here, after the three lookups
      // above.
      LinearLayout popupElement = (LinearLayout) rootView;

      id = R.id.radioGroup1;
      RadioGroup radioGroup1 = ViewBindings.findChildViewById(rootView, id);
      if (radioGroup1 == null) {
        break missingId;
      }

      // Both radio buttons are looked up from rootView directly rather than from radioGroup1, so
      // only their ids tie them to the group.
      id = R.id.radio_tvview;
      RadioButton radioTvview = ViewBindings.findChildViewById(rootView, id);
      if (radioTvview == null) {
        break missingId;
      }

      id = R.id.radio_tvviewbig;
      RadioButton radioTvviewbig = ViewBindings.findChildViewById(rootView, id);
      if (radioTvviewbig == null) {
        break missingId;
      }

      id = R.id.tvPanel;
      LinearLayout tvPanel = ViewBindings.findChildViewById(rootView, id);
      if (tvPanel == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order. The same root object is passed both as
      // rootView and as popupElement.
      return new TvpreviewpopupBinding((LinearLayout) rootView, btnClosePopup, gvPreview,
          gvPreviewBig, popupElement, radioGroup1, radioTvview, radioTvviewbig, tvPanel);
    }
    // For example, if gvPreviewBig is absent, the break at that check leaves id equal to
    // R.id.gvPreviewBig, and that resource name is what the exception reports.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
