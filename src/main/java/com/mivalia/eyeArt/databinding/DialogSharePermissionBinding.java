/*
 * Binds the dialog_share_permission layout, which has the same two child ids and field types as
 * the message dialog binding: a text view and an image view under a RelativeLayout root. inflate
 * builds the tree, and bind finds both children and throws naming the first one missing. A built
 * binding therefore always has both.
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

public final class DialogSharePermissionBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatTextView noAdTv;

  @NonNull
  public final AppCompatImageView okIv;

  private DialogSharePermissionBinding(@NonNull RelativeLayout rootView,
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
  public static DialogSharePermissionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSharePermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach false gives layout parameters from the parent while returning
    // the layout root. Passing attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.dialog_share_permission, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSharePermissionBinding bind(@NonNull View rootView) {
    int id;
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

      return new DialogSharePermissionBinding((RelativeLayout) rootView, noAdTv, okIv);
    }
    // id still holds the last id tried, no_ad_tv or ok_iv, so the message names the view whose
    // lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
