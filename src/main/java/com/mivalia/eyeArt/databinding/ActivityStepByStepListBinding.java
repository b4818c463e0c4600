/*
 * Binds the activity_step_by_step_list layout. inflate creates the layout and passes its root to
 * bind. bind finds four children by id in alphabetical order and builds the binding only if all
 * are present; otherwise it throws with the first missing id's resource name. The root
 * RelativeLayout is also exposed as baseLayout.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mivalia.eyeArt.R;

public final class ActivityStepByStepListBinding implements ViewBinding {
  /**
   * Same object as baseLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout adLayout;

  @NonNull
  public final AppCompatImageView backIv;

  @NonNull
  public final RelativeLayout baseLayout;

  @NonNull
  public final AppCompatTextView heartTv;

  @NonNull
  public final RecyclerView pictureRv;

  private ActivityStepByStepListBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout adLayout, @NonNull AppCompatImageView backIv,
      @NonNull RelativeLayout baseLayout, @NonNull AppCompatTextView heartTv,
      @NonNull RecyclerView pictureRv) {
    this.rootView = rootView;
    this.adLayout = adLayout;
    this.backIv = backIv;
    this.baseLayout = baseLayout;
    this.heartTv = heartTv;
    this.pictureRv = pictureRv;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityStepByStepListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStepByStepListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_step_by_step_list, parent, false);
    // The layout is inflated unattached so inflate returns its root; attaching happens here and
    // needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStepByStepListBinding bind(@NonNull View rootView) {
    int id;
    // Every failed lookup breaks out of this block to the shared error path below, with id still
    // holding the id that failed.
    missingId: {
      id = R.id.ad_layout;
      RelativeLayout adLayout = ViewBindings.findChildViewById(rootView, id);
      if (adLayout == null) {
        break missingId;
      }

      id = R.id.back_iv;
      AppCompatImageView backIv = ViewBindings.findChildViewById(rootView, id);
      if (backIv == null) {
        break missingId;
      }

      // Cast only after ad_layout and back_iv are found, so a missing one of those is reported
      // before a wrong root type would be.
      RelativeLayout baseLayout = (RelativeLayout) rootView;

      id = R.id.heart_tv;
      AppCompatTextView heartTv = ViewBindings.findChildViewById(rootView, id);
      if (heartTv == null) {
        break missingId;
      }

      id = R.id.picture_rv;
      RecyclerView pictureRv = ViewBindings.findChildViewById(rootView, id);
      if (pictureRv == null) {
        break missingId;
      }

      return new ActivityStepByStepListBinding((RelativeLayout) rootView, adLayout, backIv,
          baseLayout, heartTv, pictureRv);
    }
    // Example: if heart_tv and picture_rv are both missing, only heart_tv is named, since it is
    // checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
