/*
 * Binds the dialog_share layout, exposing one text view, five image views and a LinearLayout under
 * a RelativeLayout root. Both inflate overloads end in bind, which checks the seven children one
 * by one in declaration order. It constructs the binding only when every lookup returns a view. If
 * any view is absent, bind turns its id into a resource name and throws, so later code can use
 * every field without null checks.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mivalia.eyeArt.R;

public final class DialogShareBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatTextView clipCopy;

  @NonNull
  public final AppCompatImageView closeIv;

  @NonNull
  public final AppCompatImageView facebookIv;

  @NonNull
  public final AppCompatImageView insIv;

  @NonNull
  public final AppCompatImageView moreIv;

  @NonNull
  public final AppCompatImageView saveIv;

  @NonNull
  public final LinearLayout shareTagLayout;

  private DialogShareBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatTextView clipCopy, @NonNull AppCompatImageView closeIv,
      @NonNull AppCompatImageView facebookIv, @NonNull AppCompatImageView insIv,
      @NonNull AppCompatImageView moreIv, @NonNull AppCompatImageView saveIv,
      @NonNull LinearLayout shareTagLayout) {
    this.rootView = rootView;
    this.clipCopy = clipCopy;
    this.closeIv = closeIv;
    this.facebookIv = facebookIv;
    this.insIv = insIv;
    this.moreIv = moreIv;
    this.saveIv = saveIv;
    this.shareTagLayout = shareTagLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Uses no parent and does not attach, so the null parent is never dereferenced.
   */
  @NonNull
  public static DialogShareBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching lets the root take layout parameters from
    // that parent, while the root itself is still returned for bind.
    View root = inflater.inflate(R.layout.dialog_share, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogShareBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // All seven lookups share one id variable, and the value it holds when a break fires is the
      // one reported. If save_iv is missing after the first five views were found, the message
      // ends with the resource name of save_iv.
      id = R.id.clip_copy;
      AppCompatTextView clipCopy = ViewBindings.findChildViewById(rootView, id);
      if (clipCopy == null) {
        break missingId;
      }

      id = R.id.close_iv;
      AppCompatImageView closeIv = ViewBindings.findChildViewById(rootView, id);
      if (closeIv == null) {
        break missingId;
      }

      id = R.id.facebook_iv;
      AppCompatImageView facebookIv = ViewBindings.findChildViewById(rootView, id);
      if (facebookIv == null) {
        break missingId;
      }

      id = R.id.ins_iv;
      AppCompatImageView insIv = ViewBindings.findChildViewById(rootView, id);
      if (insIv == null) {
        break missingId;
      }

      id = R.id.more_iv;
      AppCompatImageView moreIv = ViewBindings.findChildViewById(rootView, id);
      if (moreIv == null) {
        break missingId;
      }

      id = R.id.save_iv;
      AppCompatImageView saveIv = ViewBindings.findChildViewById(rootView, id);
      if (saveIv == null) {
        break missingId;
      }

      id = R.id.share_tag_layout;
      LinearLayout shareTagLayout = ViewBindings.findChildViewById(rootView, id);
      if (shareTagLayout == null) {
        break missingId;
      }

      return new DialogShareBinding((RelativeLayout) rootView, clipCopy, closeIv, facebookIv, insIv,
          moreIv, saveIv, shareTagLayout);
    }
    // Reached only through a break. getResourceName turns the numeric id into a package:type/entry
    // name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
