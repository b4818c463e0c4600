/*
 * Binds the item_picture layout, a RelativeLayout root with six required children. inflate creates
 * it unattached, and bind finds the children by id in alphabetical order. bind returns a binding
 * only when all six exist; otherwise it throws a NullPointerException that names the first missing
 * id. The root has no field of its own and is reached through getRoot.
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

public final class ItemPictureBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatImageView backgroundIv;

  @NonNull
  public final AppCompatTextView heartCountTv;

  @NonNull
  public final AppCompatTextView indexTv;

  @NonNull
  public final AppCompatImageView lockIv;

  @NonNull
  public final AppCompatImageView previewIv;

  @NonNull
  public final AppCompatImageView tagIv;

  private ItemPictureBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatImageView backgroundIv, @NonNull AppCompatTextView heartCountTv,
      @NonNull AppCompatTextView indexTv, @NonNull AppCompatImageView lockIv,
      @NonNull AppCompatImageView previewIv, @NonNull AppCompatImageView tagIv) {
    this.rootView = rootView;
    this.backgroundIv = backgroundIv;
    this.heartCountTv = heartCountTv;
    this.indexTv = indexTv;
    this.lockIv = lockIv;
    this.previewIv = previewIv;
    this.tagIv = tagIv;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPictureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPictureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With a parent given and attach false, the parent supplies layout params but the view is not
    // added, and inflate returns the item root itself.
    View root = inflater.inflate(R.layout.item_picture, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPictureBinding bind(@NonNull View rootView) {
    int id;
    // Any null lookup breaks to the error path after this block; id still holds the id that
    // failed.
    missingId: {
      id = R.id.background_iv;
      AppCompatImageView backgroundIv = ViewBindings.findChildViewById(rootView, id);
      if (backgroundIv == null) {
        break missingId;
      }

      // Only the id is matched; a child of another type makes the assignment throw
      // ClassCastException.
      id = R.id.heart_count_tv;
      AppCompatTextView heartCountTv = ViewBindings.findChildViewById(rootView, id);
      if (heartCountTv == null) {
        break missingId;
      }

      id = R.id.index_tv;
      AppCompatTextView indexTv = ViewBindings.findChildViewById(rootView, id);
      if (indexTv == null) {
        break missingId;
      }

      id = R.id.lock_iv;
      AppCompatImageView lockIv = ViewBindings.findChildViewById(rootView, id);
      if (lockIv == null) {
        break missingId;
      }

      id = R.id.preview_iv;
      AppCompatImageView previewIv = ViewBindings.findChildViewById(rootView, id);
      if (previewIv == null) {
        break missingId;
      }

      id = R.id.tag_iv;
      AppCompatImageView tagIv = ViewBindings.findChildViewById(rootView, id);
      if (tagIv == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only here, after all six lookups.
      return new ItemPictureBinding((RelativeLayout) rootView, backgroundIv, heartCountTv, indexTv,
          lockIv, previewIv, tagIv);
    }
    // If lock_iv is missing, the first three lookups pass and the message names lock_iv.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
