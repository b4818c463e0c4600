/*
 * Binds the dialog_setting layout: one image view, two SwitchCompat views and two text views, held
 * in public final fields next to the private root. inflate produces the view tree, and bind
 * resolves the five children by id, cancel_iv first and vibration_tv last. bind throws a
 * NullPointerException with the resource name of the first child that is missing. Once built, the
 * binding holds fixed references and does not look views up again.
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
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mivalia.eyeArt.R;

public final class DialogSettingBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatImageView cancelIv;

  @NonNull
  public final SwitchCompat soundSwitch;

  @NonNull
  public final AppCompatTextView soundTv;

  @NonNull
  public final SwitchCompat vibrationSwitch;

  @NonNull
  public final AppCompatTextView vibrationTv;

  private DialogSettingBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatImageView cancelIv, @NonNull SwitchCompat soundSwitch,
      @NonNull AppCompatTextView soundTv, @NonNull SwitchCompat vibrationSwitch,
      @NonNull AppCompatTextView vibrationTv) {
    this.rootView = rootView;
    this.cancelIv = cancelIv;
    this.soundSwitch = soundSwitch;
    this.soundTv = soundTv;
    this.vibrationSwitch = vibrationSwitch;
    this.vibrationTv = vibrationTv;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with no parent. The root therefore takes no layout parameters from a
    // container until the caller adds it to one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSettingBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The lookups run in the constructor's argument order, and the first one to return null
      // stops the rest. When both switches are missing, only sound_switch is reported.
      id = R.id.cancel_iv;
      AppCompatImageView cancelIv = ViewBindings.findChildViewById(rootView, id);
      if (cancelIv == null) {
        break missingId;
      }

      id = R.id.sound_switch;
      SwitchCompat soundSwitch = ViewBindings.findChildViewById(rootView, id);
      if (soundSwitch == null) {
        break missingId;
      }

      id = R.id.sound_tv;
      AppCompatTextView soundTv = ViewBindings.findChildViewById(rootView, id);
      if (soundTv == null) {
        break missingId;
      }

      id = R.id.vibration_switch;
      SwitchCompat vibrationSwitch = ViewBindings.findChildViewById(rootView, id);
      if (vibrationSwitch == null) {
        break missingId;
      }

      id = R.id.vibration_tv;
      AppCompatTextView vibrationTv = ViewBindings.findChildViewById(rootView, id);
      if (vibrationTv == null) {
        break missingId;
      }

      // Reached only after all five lookups succeed. The root is cast to RelativeLayout, which the
      // layout's root must be.
      return new DialogSettingBinding((RelativeLayout) rootView, cancelIv, soundSwitch, soundTv,
          vibrationSwitch, vibrationTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
