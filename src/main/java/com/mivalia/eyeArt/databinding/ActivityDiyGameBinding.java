/*
 * Holds typed references to the views of the activity_diy_game layout. inflate builds the layout
 * and hands its root to bind. bind looks up each required child by id, in alphabetical order of id
 * name, and either returns a binding with every reference set or throws naming the first id it
 * could not find. The root RelativeLayout serves as both the binding root and baseLayout, so it
 * needs no lookup.
 */
package com.mivalia.eyeArt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mivalia.eyeArt.R;
import com.mivalia.eyeArt.ui.views.DIYGameView;

public final class ActivityDiyGameBinding implements ViewBinding {
  /**
   * Same object as baseLayout; getRoot returns it.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout adLayout;

  @NonNull
  public final AppCompatImageView backIv;

  @NonNull
  public final RelativeLayout baseLayout;

  @NonNull
  public final DIYGameView gameView;

  @NonNull
  public final View previewBgView;

  @NonNull
  public final AppCompatImageView previewCloseView;

  @NonNull
  public final AppCompatImageView previewImage;

  @NonNull
  public final RelativeLayout previewLayout;

  @NonNull
  public final CardView previewView;

  private ActivityDiyGameBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout adLayout, @NonNull AppCompatImageView backIv,
      @NonNull RelativeLayout baseLayout, @NonNull DIYGameView gameView,
      @NonNull View previewBgView, @NonNull AppCompatImageView previewCloseView,
      @NonNull AppCompatImageView previewImage, @NonNull RelativeLayout previewLayout,
      @NonNull CardView previewView) {
    this.rootView = rootView;
    this.adLayout = adLayout;
    this.backIv = backIv;
    this.baseLayout = baseLayout;
    this.gameView = gameView;
    this.previewBgView = previewBgView;
    this.previewCloseView = previewCloseView;
    this.previewImage = previewImage;
    this.previewLayout = previewLayout;
    this.previewView = previewView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDiyGameBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDiyGameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false makes inflate return the layout's own root rather than
    // the parent, which bind needs; the parent still supplies layout params, and attaching is done
    // by hand below.
    View root = inflater.inflate(R.layout.activity_diy_game, parent, false);
    // Passing true with a null parent throws NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDiyGameBinding bind(@NonNull View rootView) {
    // Keeps the id being looked up so the code after the block can name the one that was missing.
    int id;
    missingId: {
      id = R.id.ad_layout;
      // findChildViewById returns null when no child has this id; a found view of another type
      // fails the assignment with ClassCastException.
      RelativeLayout adLayout = ViewBindings.findChildViewById(rootView, id);
      if (adLayout == null) {
        break missingId;
      }

      id = R.id.back_iv;
      AppCompatImageView backIv = ViewBindings.findChildViewById(rootView, id);
      if (backIv == null) {
        break missingId;
      }

      // base_layout is the root itself, so it is cast rather than searched; a root that is not a
      // RelativeLayout throws ClassCastException here.
      RelativeLayout baseLayout = (RelativeLayout) rootView;

      id = R.id.gameView;
      DIYGameView gameView = ViewBindings.findChildViewById(rootView, id);
      if (gameView == null) {
        break missingId;
      }

      id = R.id.preview_bg_view;
      View previewBgView = ViewBindings.findChildViewById(rootView, id);
      if (previewBgView == null) {
        break missingId;
      }

      id = R.id.preview_close_view;
      AppCompatImageView previewCloseView = ViewBindings.findChildViewById(rootView, id);
      if (previewCloseView == null) {
        break missingId;
      }

      id = R.id.preview_image;
      AppCompatImageView previewImage = ViewBindings.findChildViewById(rootView, id);
      if (previewImage == null) {
        break missingId;
      }

      id = R.id.preview_layout;
      RelativeLayout previewLayout = ViewBindings.findChildViewById(rootView, id);
      if (previewLayout == null) {
        break missingId;
      }

      id = R.id.preview_view;
      CardView previewView = ViewBindings.findChildViewById(rootView, id);
      if (previewView == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeeded.
      return new ActivityDiyGameBinding((RelativeLayout) rootView, adLayout, backIv, baseLayout,
          gameView, previewBgView, previewCloseView, previewImage, previewLayout, previewView);
    }
    // getResourceName gives the package:type/name form, so a missing preview_view yields a message
    // ending in id/preview_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
