/*
 * Binds a live-stream controls layout whose root is itself a LiveStreamControlsView. That root is
 * exposed both through getRoot() and as liveStreamControls, next to the play, pause and quality
 * buttons, a progress bar, a seek-bar panel, two text buttons and a RecyclerView. Either inflate
 * method hands the inflated root to bind, or bind is called directly on an existing view. bind
 * first casts the root and then resolves eight child ids in order. The binding is built only when
 * all of them are present; otherwise bind throws, naming the first id that failed.
 */
package com.nortaro.tvhd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.nortaro.tvhd.R;

import ru.welsavia.channelone.tv1player.widget.LiveStreamControlsView;

public final class VitrinatvlivecontrolsBinding implements ViewBinding {
  /**
   * This field is declared with the custom control type rather than a plain layout, so getRoot()
   * returns that type without any cast.
   */
  @NonNull
  private final LiveStreamControlsView rootView;

  @NonNull
  public final LiveStreamControlsView liveStreamControls;

  @NonNull
  public final ImageButton pauseButton;

  @NonNull
  public final ImageButton playButton;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ImageButton qualityButton;

  @NonNull
  public final LinearLayout seekBarPanel;

  @NonNull
  public final Button showListButton;

  @NonNull
  public final Button subtitlesButton;

  @NonNull
  public final RecyclerView videoPreviewList;

  private VitrinatvlivecontrolsBinding(@NonNull LiveStreamControlsView rootView,
      @NonNull LiveStreamControlsView liveStreamControls, @NonNull ImageButton pauseButton,
      @NonNull ImageButton playButton, @NonNull ProgressBar progressBar,
      @NonNull ImageButton qualityButton, @NonNull LinearLayout seekBarPanel,
      @NonNull Button showListButton, @NonNull Button subtitlesButton,
      @NonNull RecyclerView videoPreviewList) {
    this.rootView = rootView;
    this.liveStreamControls = liveStreamControls;
    this.pauseButton = pauseButton;
    this.playButton = playButton;
    this.progressBar = progressBar;
    this.qualityButton = qualityButton;
    this.seekBarPanel = seekBarPanel;
    this.showListButton = showListButton;
    this.subtitlesButton = subtitlesButton;
    this.videoPreviewList = videoPreviewList;
  }

  @Override
  @NonNull
  public LiveStreamControlsView getRoot() {
    return rootView;
  }

  @NonNull
  public static VitrinatvlivecontrolsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the controls stay detached and get no layout parameters from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VitrinatvlivecontrolsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is never attached by the inflater, so root is always the LiveStreamControlsView
    // itself, which the casts in bind depend on.
    View root = inflater.inflate(R.layout.vitrinatvlivecontrols, parent, false);
    if (attachToParent) {
      // Attaching needs a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VitrinatvlivecontrolsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // This cast runs before any id is assigned. If rootView is not a LiveStreamControlsView, a
      // ClassCastException is thrown at once and none of the lookups runs. This is legal because
      // every break below comes after an assignment to id.
      LiveStreamControlsView liveStreamControls = (LiveStreamControlsView) rootView;

      // From here on, id is updated before each lookup, so after a break it names the child that
      // was not found.
      id = R.id.pauseButton;
      ImageButton pauseButton = ViewBindings.findChildViewById(rootView, id);
      if (pauseButton == null) {
        break missingId;
      }

      id = R.id.playButton;
      ImageButton playButton = ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      // The id in the layout is progress_bar, while the field is named progressBar. The message
      // names the id as written in the layout.
      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.qualityButton;
      ImageButton qualityButton = ViewBindings.findChildViewById(rootView, id);
      if (qualityButton == null) {
        break missingId;
      }

      id = R.id.seekBarPanel;
      LinearLayout seekBarPanel = ViewBindings.findChildViewById(rootView, id);
      if (seekBarPanel == null) {
        break missingId;
      }

      id = R.id.showListButton;
      Button showListButton = ViewBindings.findChildViewById(rootView, id);
      if (showListButton == null) {
        break missingId;
      }

      id = R.id.subtitlesButton;
      Button subtitlesButton = ViewBindings.findChildViewById(rootView, id);
      if (subtitlesButton == null) {
        break missingId;
      }

      id = R.id.videoPreviewList;
      // If the view under this id is not a RecyclerView, this assignment throws ClassCastException
      // rather than breaking to the missing-id path.
      RecyclerView videoPreviewList = ViewBindings.findChildViewById(rootView, id);
      if (videoPreviewList == null) {
        break missingId;
      }

      // The root is passed twice, as rootView and as liveStreamControls, so both fields refer to
      // one object.
      return new VitrinatvlivecontrolsBinding((LiveStreamControlsView) rootView, liveStreamControls,
          pauseButton, playButton, progressBar, qualityButton, seekBarPanel, showListButton,
          subtitlesButton, videoPreviewList);
    }
    // For example, if every child exists except subtitlesButton, the block breaks at that check
    // with id equal to R.id.subtitlesButton. Its resource name is then put into the
    // NullPointerException message below.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
