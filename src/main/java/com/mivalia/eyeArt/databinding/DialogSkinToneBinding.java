/*
 * Binds the dialog_skin_tone layout into eleven typed child fields under a RelativeLayout root.
 * For each of black, white and yellow there is a RelativeLayout and two image views, plus okIv and
 * previewIv. inflate builds the view tree, and bind looks the children up in alphabetical order of
 * their ids, stopping at the first one that is absent. A binding is created only when all eleven
 * are found. Otherwise a NullPointerException names the missing id, so the fields are never null.
 */
package com.mivalia.eyeArt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mivalia.eyeArt.R;

public final class DialogSkinToneBinding implements ViewBinding {
  /**
   * The layout's root view, returned by getRoot. It is the view passed to bind, cast to
   * RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatImageView blackSelect;

  @NonNull
  public final AppCompatImageView blackSelectTag;

  @NonNull
  public final AppCompatImageView okIv;

  @NonNull
  public final AppCompatImageView previewIv;

  /**
   * The three selectXView fields are RelativeLayouts, not image views, and their lookups in bind
   * are typed to match. A layout that used another view type for these ids would fail with a
   * ClassCastException when the lookup result is assigned.
   */
  @NonNull
  public final RelativeLayout selectBlackView;

  @NonNull
  public final RelativeLayout selectWhiteView;

  @NonNull
  public final RelativeLayout selectYellowView;

  @NonNull
  public final AppCompatImageView whiteSelect;

  @NonNull
  public final AppCompatImageView whiteSelectTag;

  @NonNull
  public final AppCompatImageView yellowSelect;

  @NonNull
  public final AppCompatImageView yellowSelectTag;

  private DialogSkinToneBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatImageView blackSelect, @NonNull AppCompatImageView blackSelectTag,
      @NonNull AppCompatImageView okIv, @NonNull AppCompatImageView previewIv,
      @NonNull RelativeLayout selectBlackView, @NonNull RelativeLayout selectWhiteView,
      @NonNull RelativeLayout selectYellowView, @NonNull AppCompatImageView whiteSelect,
      @NonNull AppCompatImageView whiteSelectTag, @NonNull AppCompatImageView yellowSelect,
      @NonNull AppCompatImageView yellowSelectTag) {
    this.rootView = rootView;
    this.blackSelect = blackSelect;
    this.blackSelectTag = blackSelectTag;
    this.okIv = okIv;
    this.previewIv = previewIv;
    this.selectBlackView = selectBlackView;
    this.selectWhiteView = selectWhiteView;
    this.selectYellowView = selectYellowView;
    this.whiteSelect = whiteSelect;
    this.whiteSelectTag = whiteSelectTag;
    this.yellowSelect = yellowSelect;
    this.yellowSelectTag = yellowSelectTag;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSkinToneBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSkinToneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so inflate returns the layout root rather than the parent. bind needs
    // that root to search its children.
    View root = inflater.inflate(R.layout.dialog_skin_tone, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSkinToneBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in the same order as the constructor's parameters. Because id is set before
      // each one, a break reports the first absent view: if both preview_iv and white_select are
      // missing, only preview_iv is named.
      id = R.id.black_select;
      AppCompatImageView blackSelect = ViewBindings.findChildViewById(rootView, id);
      if (blackSelect == null) {
        break missingId;
      }

      id = R.id.black_select_tag;
      AppCompatImageView blackSelectTag = ViewBindings.findChildViewById(rootView, id);
      if (blackSelectTag == null) {
        break missingId;
      }

      id = R.id.ok_iv;
      AppCompatImageView okIv = ViewBindings.findChildViewById(rootView, id);
      if (okIv == null) {
        break missingId;
      }

      id = R.id.preview_iv;
      AppCompatImageView previewIv = ViewBindings.findChildViewById(rootView, id);
      if (previewIv == null) {
        break missingId;
      }

      id = R.id.select_black_view;
      RelativeLayout selectBlackView = ViewBindings.findChildViewById(rootView, id);
      if (selectBlackView == null) {
        break missingId;
      }

      id = R.id.select_white_view;
      RelativeLayout selectWhiteView = ViewBindings.findChildViewById(rootView, id);
      if (selectWhiteView == null) {
        break missingId;
      }

      id = R.id.select_yellow_view;
      RelativeLayout selectYellowView = ViewBindings.findChildViewById(rootView, id);
      if (selectYellowView == null) {
        break missingId;
      }

      id = R.id.white_select;
      AppCompatImageView whiteSelect = ViewBindings.findChildViewById(rootView, id);
      if (whiteSelect == null) {
        break missingId;
      }

      id = R.id.white_select_tag;
      AppCompatImageView whiteSelectTag = ViewBindings.findChildViewById(rootView, id);
      if (whiteSelectTag == null) {
        break missingId;
      }

      id = R.id.yellow_select;
      AppCompatImageView yellowSelect = ViewBindings.findChildViewById(rootView, id);
      if (yellowSelect == null) {
        break missingId;
      }

      id = R.id.yellow_select_tag;
      AppCompatImageView yellowSelectTag = ViewBindings.findChildViewById(rootView, id);
      if (yellowSelectTag == null) {
        break missingId;
      }

      // All eleven lookups have succeeded here. The root must itself be a RelativeLayout, or this
      // cast throws ClassCastException.
      return new DialogSkinToneBinding((RelativeLayout) rootView, blackSelect, blackSelectTag, okIv,
          previewIv, selectBlackView, selectWhiteView, selectYellowView, whiteSelect, whiteSelectTag,
          yellowSelect, yellowSelectTag);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
