/*
 * Declares typed handles to the views of the view_diy_game layout as an abstract data binding
 * base. Each public final field is one view from the inflated tree and is assigned once, in the
 * protected constructor. The static inflate and bind methods go through ViewDataBinding for
 * R.layout.view_diy_game, and the overloads without a component argument pass
 * DataBindingUtil.getDefaultComponent(). A subclass supplies the views to the constructor by
 * position, so the field list and the parameter order must change together.
 */
package com.mivalia.eyeArt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.mivalia.eyeArt.R;
import com.mivalia.eyeArt.ui.views.CanvasView;
import com.mivalia.eyeArt.ui.views.GlitterStarView;
import com.mivalia.eyeArt.ui.views.HighLightView;
import com.mivalia.eyeArt.ui.views.ToolMoveView;

/**
 * Abstract, so dirty tracking and executeBindings come from a subclass; this type fixes only the
 * surface that callers use.
 */
public abstract class ViewDiyGameBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView baseEyebrowIv;

  @NonNull
  public final AppCompatImageView baseIv;

  @NonNull
  public final AppCompatImageView baseLashIv;

  @NonNull
  public final AppCompatImageView bottomBgView;

  @NonNull
  public final CanvasView canvasView;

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
  public final RelativeLayout sampleLayout;

  @NonNull
  public final AppCompatImageView samplePreview;

  @NonNull
  public final AppCompatImageView sampleScale;

  @NonNull
  public final CardView sampleView;

  @NonNull
  public final AppCompatImageView savedView;

  @NonNull
  public final AppCompatButton testButton;

  @NonNull
  public final AppCompatImageView tipView;

  @NonNull
  public final ToolMoveView toolMoveView;

  @NonNull
  public final RecyclerView toolRecyclerView;

  @NonNull
  public final AppCompatImageView undoIv;

  /**
   * _localFieldCount tells ViewDataBinding how many observable fields to track. The views are
   * stored as passed and matched purely by position, so swapping two same-typed arguments such as
   * baseIv and baseLashIv still compiles but binds the wrong views.
   */
  protected ViewDiyGameBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView baseEyebrowIv, AppCompatImageView baseIv, AppCompatImageView baseLashIv,
      AppCompatImageView bottomBgView, CanvasView canvasView, AppCompatImageView fingerGuideView,
      AppCompatImageView finishAnimationView, AppCompatImageView finishIv,
      GlitterStarView glitterStarView, HighLightView highlightView, View lightningView,
      AppCompatImageView nextIv, AppCompatImageView openEyeIv, FrameLayout particleView,
      RelativeLayout sampleLayout, AppCompatImageView samplePreview, AppCompatImageView sampleScale,
      CardView sampleView, AppCompatImageView savedView, AppCompatButton testButton,
      AppCompatImageView tipView, ToolMoveView toolMoveView, RecyclerView toolRecyclerView,
      AppCompatImageView undoIv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.baseEyebrowIv = baseEyebrowIv;
    this.baseIv = baseIv;
    this.baseLashIv = baseLashIv;
    this.bottomBgView = bottomBgView;
    this.canvasView = canvasView;
    this.fingerGuideView = fingerGuideView;
    this.finishAnimationView = finishAnimationView;
    this.finishIv = finishIv;
    this.glitterStarView = glitterStarView;
    this.highlightView = highlightView;
    this.lightningView = lightningView;
    this.nextIv = nextIv;
    this.openEyeIv = openEyeIv;
    this.particleView = particleView;
    this.sampleLayout = sampleLayout;
    this.samplePreview = samplePreview;
    this.sampleScale = sampleScale;
    this.sampleView = sampleView;
    this.savedView = savedView;
    this.testButton = testButton;
    this.tipView = tipView;
    this.toolMoveView = toolMoveView;
    this.toolRecyclerView = toolRecyclerView;
    this.undoIv = undoIv;
  }

  @NonNull
  public static ViewDiyGameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Uses the process-wide default component, which stays null unless the app sets one through
    // DataBindingUtil.
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewDiyGameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    // inflateInternal inflates R.layout.view_diy_game, passes attachToParent through, and returns
    // the binding cast to this type; a parent given with attachToParent false still supplies
    // LayoutParams for the root.
    return ViewDataBinding.<ViewDiyGameBinding>inflateInternal(inflater, R.layout.view_diy_game, parent, attachToParent, component);
  }

  @NonNull
  public static ViewDiyGameBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewDiyGameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, the root's XML layout parameters are not resolved against any container, and
    // nothing is attached.
    return ViewDataBinding.<ViewDiyGameBinding>inflateInternal(inflater, R.layout.view_diy_game, null, false, component);
  }

  @NonNull
  public static ViewDiyGameBinding bind(@NonNull View view) {
    // Wraps a view that already holds the view_diy_game hierarchy instead of inflating a new one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ViewDiyGameBinding bind(@NonNull View view, @Nullable Object component) {
    // ViewDataBinding.bind looks up a binding by layout id; the cast assumes the view really was
    // inflated from view_diy_game.
    return (ViewDiyGameBinding)bind(component, view, R.layout.view_diy_game);
  }
}
