/*
 * Binds the dialog_downloading layout. bind finds three children by id in order and throws with
 * the first missing id's resource name; the root is exposed only through getRoot, with no separate
 * field.
 */
package com.mivalia.eyeArt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mivalia.eyeArt.R;

public final class DialogDownloadingBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatImageView cancelIv;

  @NonNull
  public final AppCompatTextView percentTv;

  @NonNull
  public final ProgressBar progressBar;

  private DialogDownloadingBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatImageView cancelIv, @NonNull AppCompatTextView percentTv,
      @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.cancelIv = cancelIv;
    this.percentTv = percentTv;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDownloadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDownloadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so inflate returns the layout root, which bind needs; a true
    // attachToParent then adds it to the parent, which must not be null.
    View root = inflater.inflate(R.layout.dialog_downloading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDownloadingBinding bind(@NonNull View rootView) {
    int id;
    // Any failed lookup breaks here to the shared error path, with id holding that lookup's id.
    missingId: {
      id = R.id.cancel_iv;
      AppCompatImageView cancelIv = ViewBindings.findChildViewById(rootView, id);
      if (cancelIv == null) {
        break missingId;
      }

      id = R.id.percent_tv;
      AppCompatTextView percentTv = ViewBindings.findChildViewById(rootView, id);
      if (percentTv == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // The root is cast only now, after every child was found, so a root that is not a
      // RelativeLayout surfaces as ClassCastException only when no id is missing.
      return new DialogDownloadingBinding((RelativeLayout) rootView, cancelIv, percentTv,
          progressBar);
    }
    // getResourceName gives package:type/name, so a missing percent_tv produces a message ending
    // in id/percent_tv.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
