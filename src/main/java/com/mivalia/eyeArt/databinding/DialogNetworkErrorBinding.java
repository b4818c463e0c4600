/*
 * Binds the dialog_network_error layout into a root RelativeLayout plus two image views and one
 * text view. Each inflate overload inflates that layout and passes its root to bind. bind finds
 * the three children by id in a fixed order and builds the binding only when all three are found.
 * Otherwise it throws and names the missing id.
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

public final class DialogNetworkErrorBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatImageView cancelIv;

  @NonNull
  public final AppCompatImageView errorImg;

  @NonNull
  public final AppCompatTextView reloadTv;

  private DialogNetworkErrorBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatImageView cancelIv, @NonNull AppCompatImageView errorImg,
      @NonNull AppCompatTextView reloadTv) {
    this.rootView = rootView;
    this.cancelIv = cancelIv;
    this.errorImg = errorImg;
    this.reloadTv = reloadTv;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogNetworkErrorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogNetworkErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here, so the returned view is the layout root itself rather than the
    // parent, which is what bind needs. The optional attach is done by hand afterwards.
    View root = inflater.inflate(R.layout.dialog_network_error, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNetworkErrorBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.cancel_iv;
      AppCompatImageView cancelIv = ViewBindings.findChildViewById(rootView, id);
      if (cancelIv == null) {
        break missingId;
      }

      id = R.id.error_img;
      AppCompatImageView errorImg = ViewBindings.findChildViewById(rootView, id);
      if (errorImg == null) {
        break missingId;
      }

      id = R.id.reload_tv;
      AppCompatTextView reloadTv = ViewBindings.findChildViewById(rootView, id);
      if (reloadTv == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a RelativeLayout. A view of another type passed
      // to bind fails here with a ClassCastException, even after all three children were found.
      return new DialogNetworkErrorBinding((RelativeLayout) rootView, cancelIv, errorImg, reloadTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
