/*
 * Wraps the root RelativeLayout of the toast_failed layout, either by inflating that layout or by
 * adopting an already inflated view, and hands the root back through getRoot; no other views of
 * the layout are held.
 */
package com.mivalia.eyeArt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.mivalia.eyeArt.R;

public final class ToastFailedBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  private ToastFailedBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToastFailedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToastFailedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, so the view is added by hand below; when
    // attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.toast_failed, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToastFailedBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a RelativeLayout fails here with ClassCastException.
    return new ToastFailedBinding((RelativeLayout) rootView);
  }
}
