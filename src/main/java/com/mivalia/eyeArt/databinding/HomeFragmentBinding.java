/*
 * Binds the home_fragment layout. inflate creates the layout unattached, optionally adds it to the
 * parent, and passes the root to bind. bind casts the root to serve as baseLayout and then finds
 * eight children by id in alphabetical order. The binding is built only when every child is found;
 * otherwise bind throws a NullPointerException naming the first missing id, so callers never see a
 * binding with a null field.
 */
package com.mivalia.eyeArt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mivalia.eyeArt.R;

public final class HomeFragmentBinding implements ViewBinding {
  /**
   * Same object as baseLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout baseLayout;

  @NonNull
  public final AppCompatImageView bgIv;

  @NonNull
  public final AppCompatTextView heartTv;

  @NonNull
  public final AppCompatTextView levelTv;

  @NonNull
  public final AppCompatImageView settingsIv;

  @NonNull
  public final AppCompatImageView skinToneIv;

  /**
   * Typed as a plain View, so any view class with id skin_view is accepted.
   */
  @NonNull
  public final View skinView;

  @NonNull
  public final AppCompatImageView startIv;

  @NonNull
  public final AppCompatImageView vipIv;

  private HomeFragmentBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout baseLayout,
      @NonNull AppCompatImageView bgIv, @NonNull AppCompatTextView heartTv,
      @NonNull AppCompatTextView levelTv, @NonNull AppCompatImageView settingsIv,
      @NonNull AppCompatImageView skinToneIv, @NonNull View skinView,
      @NonNull AppCompatImageView startIv, @NonNull AppCompatImageView vipIv) {
    this.rootView = rootView;
    this.baseLayout = baseLayout;
    this.bgIv = bgIv;
    this.heartTv = heartTv;
    this.levelTv = levelTv;
    this.settingsIv = settingsIv;
    this.skinToneIv = skinToneIv;
    this.skinView = skinView;
    this.startIv = startIv;
    this.vipIv = vipIv;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.home_fragment, parent, false);
    // Attaching needs a non-null parent; the one-argument inflate passes false, so the root is
    // returned without a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Cast before any lookup, so a root that is not a RelativeLayout throws ClassCastException
      // even when children are missing.
      RelativeLayout baseLayout = (RelativeLayout) rootView;

      // Each lookup sets id first, so the failure path below knows which one returned null.
      id = R.id.bg_iv;
      AppCompatImageView bgIv = ViewBindings.findChildViewById(rootView, id);
      if (bgIv == null) {
        break missingId;
      }

      id = R.id.heart_tv;
      AppCompatTextView heartTv = ViewBindings.findChildViewById(rootView, id);
      if (heartTv == null) {
        break missingId;
      }

      id = R.id.level_tv;
      AppCompatTextView levelTv = ViewBindings.findChildViewById(rootView, id);
      if (levelTv == null) {
        break missingId;
      }

      id = R.id.settings_iv;
      AppCompatImageView settingsIv = ViewBindings.findChildViewById(rootView, id);
      if (settingsIv == null) {
        break missingId;
      }

      id = R.id.skin_tone_iv;
      AppCompatImageView skinToneIv = ViewBindings.findChildViewById(rootView, id);
      if (skinToneIv == null) {
        break missingId;
      }

      id = R.id.skin_view;
      View skinView = ViewBindings.findChildViewById(rootView, id);
      if (skinView == null) {
        break missingId;
      }

      id = R.id.start_iv;
      AppCompatImageView startIv = ViewBindings.findChildViewById(rootView, id);
      if (startIv == null) {
        break missingId;
      }

      id = R.id.vip_iv;
      AppCompatImageView vipIv = ViewBindings.findChildViewById(rootView, id);
      if (vipIv == null) {
        break missingId;
      }

      return new HomeFragmentBinding((RelativeLayout) rootView, baseLayout, bgIv, heartTv, levelTv,
          settingsIv, skinToneIv, skinView, startIv, vipIv);
    }
    // Example: with only vip_iv missing, the first seven lookups succeed and the message names
    // vip_iv.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
