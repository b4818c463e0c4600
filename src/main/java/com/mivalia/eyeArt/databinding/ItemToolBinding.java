/*
 * Binds the item_tool layout: a FrameLayout root holding two image views, image and shadow. Both
 * inflate overloads inflate without attaching, add the root to the parent only when asked, then
 * pass it to bind. bind looks up each child by ID and builds the holder only when both are found.
 * If either lookup returns null, it throws a NullPointerException naming the missing resource. It
 * casts the root to FrameLayout, so the layout's top view must be one.
 */
package com.mivalia.eyeArt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mivalia.eyeArt.R;

public final class ItemToolBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatImageView image;

  @NonNull
  public final AppCompatImageView shadow;

  private ItemToolBinding(@NonNull FrameLayout rootView, @NonNull AppCompatImageView image,
      @NonNull AppCompatImageView shadow) {
    this.rootView = rootView;
    this.image = image;
    this.shadow = shadow;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemToolBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemToolBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached and adding the view afterwards means attachToParent true needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.item_tool, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemToolBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.image;
      AppCompatImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.shadow;
      AppCompatImageView shadow = ViewBindings.findChildViewById(rootView, id);
      if (shadow == null) {
        break missingId;
      }

      return new ItemToolBinding((FrameLayout) rootView, image, shadow);
    }
    // id still holds the ID of the lookup that came back null, because each step sets it before
    // searching.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
