/*
 * Binds the item_stage_title layout. bind finds its single required child, title_tv, and wraps it
 * with the root FrameLayout, throwing a NullPointerException with the id's resource name if the
 * child is absent.
 */
package com.mivalia.eyeArt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mivalia.eyeArt.R;

public final class ItemStageTitleBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatTextView titleTv;

  private ItemStageTitleBinding(@NonNull FrameLayout rootView, @NonNull AppCompatTextView titleTv) {
    this.rootView = rootView;
    this.titleTv = titleTv;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemStageTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemStageTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so inflate returns the root; attaching is done by hand and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.item_stage_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemStageTitleBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.title_tv;
      AppCompatTextView titleTv = ViewBindings.findChildViewById(rootView, id);
      if (titleTv == null) {
        break missingId;
      }

      // The root is cast only once title_tv is found, so a wrong root type shows up only then.
      return new ItemStageTitleBinding((FrameLayout) rootView, titleTv);
    }
    // getResourceName gives package:type/name, so the message ends in id/title_tv.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
