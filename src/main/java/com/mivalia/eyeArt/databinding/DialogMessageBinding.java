/*
 * Binds the dialog_message layout: inflate builds the view tree from that layout and hands its
 * root to bind, which finds the text view and the image view by id and keeps them with the root.
 * bind either fills every field or throws, so a caller never holds a half-filled binding.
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

public final class DialogMessageBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatTextView noAdTv;

  @NonNull
  public final AppCompatImageView okIv;

  private DialogMessageBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatTextView noAdTv, @NonNull AppCompatImageView okIv) {
    this.rootView = rootView;
    this.noAdTv = noAdTv;
    this.okIv = okIv;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here. Attaching happens in the addView below, so
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogMessageBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup, so leaving the block through break keeps the id of the
    // first view not found. If ok_iv is absent, for example, the exception names the full resource
    // name of ok_iv.
    missingId: {
      id = R.id.no_ad_tv;
      AppCompatTextView noAdTv = ViewBindings.findChildViewById(rootView, id);
      if (noAdTv == null) {
        break missingId;
      }

      id = R.id.ok_iv;
      AppCompatImageView okIv = ViewBindings.findChildViewById(rootView, id);
      if (okIv == null) {
        break missingId;
      }

      return new DialogMessageBinding((RelativeLayout) rootView, noAdTv, okIv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
