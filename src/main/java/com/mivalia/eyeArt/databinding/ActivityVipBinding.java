/*
 * Binds the activity_vip layout. inflate creates it and hands the root to bind, which looks up
 * nine children by id, alphabetically by id name, and builds a binding holding ten views, the root
 * RelativeLayout counting as baseLayout. The first missing id ends the search with a
 * NullPointerException naming it, so a binding either has every field set or is never created.
 * Here adLayout is a LinearLayout, unlike the RelativeLayout ad_layout in the other activity
 * bindings, so the view with that id in this layout has to be a LinearLayout.
 */
package com.mivalia.eyeArt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mivalia.eyeArt.R;

public final class ActivityVipBinding implements ViewBinding {
  /**
   * Same object as baseLayout and what getRoot returns.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout adLayout;

  @NonNull
  public final AppCompatImageView backIv;

  @NonNull
  public final RelativeLayout baseLayout;

  @NonNull
  public final AppCompatImageView continueIv;

  @NonNull
  public final AppCompatTextView freeTrialMessageTv;

  @NonNull
  public final LinearLayout normalLayout;

  @NonNull
  public final RecyclerView pictureRv;

  @NonNull
  public final AppCompatTextView restoreTv;

  @NonNull
  public final AppCompatImageView startFreeTrialIv;

  @NonNull
  public final RelativeLayout topPanel;

  private ActivityVipBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout adLayout,
      @NonNull AppCompatImageView backIv, @NonNull RelativeLayout baseLayout,
      @NonNull AppCompatImageView continueIv, @NonNull AppCompatTextView freeTrialMessageTv,
      @NonNull LinearLayout normalLayout, @NonNull RecyclerView pictureRv,
      @NonNull AppCompatTextView restoreTv, @NonNull AppCompatImageView startFreeTrialIv,
      @NonNull RelativeLayout topPanel) {
    this.rootView = rootView;
    this.adLayout = adLayout;
    this.backIv = backIv;
    this.baseLayout = baseLayout;
    this.continueIv = continueIv;
    this.freeTrialMessageTv = freeTrialMessageTv;
    this.normalLayout = normalLayout;
    this.pictureRv = pictureRv;
    this.restoreTv = restoreTv;
    this.startFreeTrialIv = startFreeTrialIv;
    this.topPanel = topPanel;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVipBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_vip, parent, false);
    // Needs a non-null parent when true; the inflate above never attaches, so bind always receives
    // the layout's own root.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVipBinding bind(@NonNull View rootView) {
    int id;
    // This is a labelled block: a break skips construction and falls to the error path, with id
    // left at the failed lookup.
    missingId: {
      id = R.id.ad_layout;
      // A child with this id that is not a LinearLayout makes this assignment throw
      // ClassCastException.
      LinearLayout adLayout = ViewBindings.findChildViewById(rootView, id);
      if (adLayout == null) {
        break missingId;
      }

      id = R.id.back_iv;
      AppCompatImageView backIv = ViewBindings.findChildViewById(rootView, id);
      if (backIv == null) {
        break missingId;
      }

      // The root itself, so there is no lookup; a root that is not a RelativeLayout throws
      // ClassCastException once ad_layout and back_iv have been found.
      RelativeLayout baseLayout = (RelativeLayout) rootView;

      id = R.id.continue_iv;
      AppCompatImageView continueIv = ViewBindings.findChildViewById(rootView, id);
      if (continueIv == null) {
        break missingId;
      }

      id = R.id.free_trial_message_tv;
      AppCompatTextView freeTrialMessageTv = ViewBindings.findChildViewById(rootView, id);
      if (freeTrialMessageTv == null) {
        break missingId;
      }

      id = R.id.normal_layout;
      LinearLayout normalLayout = ViewBindings.findChildViewById(rootView, id);
      if (normalLayout == null) {
        break missingId;
      }

      id = R.id.picture_rv;
      RecyclerView pictureRv = ViewBindings.findChildViewById(rootView, id);
      if (pictureRv == null) {
        break missingId;
      }

      id = R.id.restore_tv;
      AppCompatTextView restoreTv = ViewBindings.findChildViewById(rootView, id);
      if (restoreTv == null) {
        break missingId;
      }

      id = R.id.start_free_trial_iv;
      AppCompatImageView startFreeTrialIv = ViewBindings.findChildViewById(rootView, id);
      if (startFreeTrialIv == null) {
        break missingId;
      }

      id = R.id.top_panel;
      RelativeLayout topPanel = ViewBindings.findChildViewById(rootView, id);
      if (topPanel == null) {
        break missingId;
      }

      return new ActivityVipBinding((RelativeLayout) rootView, adLayout, backIv, baseLayout,
          continueIv, freeTrialMessageTv, normalLayout, pictureRv, restoreTv, startFreeTrialIv,
          topPanel);
    }
    // If restore_tv and top_panel are both missing, only restore_tv appears in the message,
    // because lookups stop at the first failure.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
