/*
 * Declares typed handles to the views of the view_game layout as an abstract data binding base.
 * Each public final field is one view from the inflated tree and is assigned once, in the
 * protected constructor. The static inflate and bind methods go through ViewDataBinding for
 * R.layout.view_game, and the overloads without a component argument use
 * DataBindingUtil.getDefaultComponent(). A subclass passes the views to the constructor by
 * position, so the field list and the parameter order must be changed together.
 */
package com.mivalia.eyeArt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.mivalia.eyeArt.R;
import com.mivalia.eyeArt.ui.views.CanvasView;
import com.mivalia.eyeArt.ui.views.DrawProgressView;
import com.mivalia.eyeArt.ui.views.GlitterStarView;
import com.mivalia.eyeArt.ui.views.HighLightView;
import com.mivalia.eyeArt.ui.views.ToolMoveView;

public abstract class ViewGameBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView baseEyebrowIv;

  @NonNull
  public final AppCompatImageView baseIv;

  @NonNull
  public final AppCompatImageView baseLashIv;

  @NonNull
  public final CanvasView canvasView;

  @NonNull
  public final DrawProgressView drawProgressView;

  @NonNull
  public final AppCompatImageView fingerGuideView;

  @NonNull
  public final AppCompatImageView finishAnimationView;

  @NonNull
  public final AppCompatImageView finishIv;

  @NonNull
  public final GlitterStarView glitterStarView;

  @NonNull
  public final HighLightView highlightView;

  /**
   * Typed as a plain View, so only View methods are reachable without a cast.
   */
  @NonNull
  public final View lightningView;

  @NonNull
  public final AppCompatImageView nextIv;

  @NonNull
  public final AppCompatImageView openEyeIv;

  @NonNull
  public final FrameLayout particleView;

  @NonNull
  public final AppCompatImageView savedView;

  @NonNull
  public final AppCompatButton testButton;

  @NonNull
  public final AppCompatImageView tipView;

  @NonNull
  public final ToolMoveView toolMoveView;

  /**
   * _localFieldCount sets how many observable fields ViewDataBinding tracks. The views are stored
   * as passed and matched by position, so reordering two same-typed arguments, such as nextIv and
   * openEyeIv, compiles but swaps the views.
   */
  protected ViewGameBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView baseEyebrowIv, AppCompatImageView baseIv, AppCompatImageView baseLashIv,
      CanvasView canvasView, DrawProgressView drawProgressView, AppCompatImageView fingerGuideView,
      AppCompatImageView finishAnimationView, AppCompatImageView finishIv,
      GlitterStarView glitterStarView, HighLightView highlightView, View lightningView,
      AppCompatImageView nextIv, AppCompatImageView openEyeIv, FrameLayout particleView,
      AppCompatImageView savedView, AppCompatButton testButton, AppCompatImageView tipView,
      ToolMoveView toolMoveView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.baseEyebrowIv = baseEyebrowIv;
    this.baseIv = baseIv;
    this.baseLashIv = baseLashIv;
    this.canvasView = canvasView;
    this.drawProgressView = drawProgressView;
    this.fingerGuideView = fingerGuideView;
    this.finishAnimationView = finishAnimationView;
    this.finishIv = finishIv;
    this.glitterStarView = glitterStarView;
    this.highlightView = highlightView;
    this.lightningView = lightningView;
    this.nextIv = nextIv;
    this.openEyeIv = openEyeIv;
    this.particleView = particleView;
    this.savedView = savedView;
    this.testButton = testButton;
    this.tipView = tipView;
    this.toolMoveView = toolMoveView;
  }

  @NonNull
  public static ViewGameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Uses the process-wide default component, which stays null unless the app sets one through
    // DataBindingUtil.
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewGameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    // inflateInternal inflates R.layout.view_game, passes attachToParent through, and returns the
    // binding cast to this type.
    return ViewDataBinding.<ViewGameBinding>inflateInternal(inflater, R.layout.view_game, parent, attachToParent, component);
  }

  @NonNull
  public static ViewGameBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewGameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, the root's layout parameters are not resolved against any container, and
    // nothing is attached.
    return ViewDataBinding.<ViewGameBinding>inflateInternal(inflater, R.layout.view_game, null, false, component);
  }

  @NonNull
  public static ViewGameBinding bind(@NonNull View view) {
    // Wraps an existing view_game hierarchy instead of inflating a new one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ViewGameBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view really was inflated from view_game; ViewDataBinding.bind finds the
    // binding by that layout id.
    return (ViewGameBinding)bind(component, view, R.layout.view_game);
  }
}
