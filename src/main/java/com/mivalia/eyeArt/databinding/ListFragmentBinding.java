/*
 * Typed handle to the views of the list_fragment layout under Android data binding. It keeps one
 * public final reference for each view that has an id, and the protected constructor sets each of
 * them once. The static inflate and bind factories build an instance. The short overloads read
 * DataBindingUtil's default component and forward to the deprecated overloads, which hand
 * R.layout.list_fragment to ViewDataBinding. The class is abstract, so the data binding library
 * picks the concrete subclass it returns for this layout.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.mivalia.eyeArt.R;

public abstract class ListFragmentBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout adLayout;

  @NonNull
  public final AppCompatImageView backIv;

  @NonNull
  public final ConstraintLayout baseLayout;

  @NonNull
  public final AppCompatImageView finishAnimationIv;

  @NonNull
  public final RelativeLayout finishLayout;

  @NonNull
  public final AppCompatTextView heartTv;

  @NonNull
  public final AppCompatImageView itemBackground;

  @NonNull
  public final ConstraintLayout itemLayout;

  @NonNull
  public final RecyclerView pictureRv;

  @NonNull
  public final AppCompatImageView previewIv;

  @NonNull
  public final AppCompatImageView topIv;

  /**
   * Parameters come in alphabetical order of field name, not in the order of the views in the
   * layout. A subclass must pass each view in the position of its matching field. Every field is
   * final, so this is the only place the views are set. _localFieldCount tells ViewDataBinding how
   * many observable fields to listen to.
   */
  protected ListFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout adLayout, AppCompatImageView backIv, ConstraintLayout baseLayout,
      AppCompatImageView finishAnimationIv, RelativeLayout finishLayout, AppCompatTextView heartTv,
      AppCompatImageView itemBackground, ConstraintLayout itemLayout, RecyclerView pictureRv,
      AppCompatImageView previewIv, AppCompatImageView topIv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.adLayout = adLayout;
    this.backIv = backIv;
    this.baseLayout = baseLayout;
    this.finishAnimationIv = finishAnimationIv;
    this.finishLayout = finishLayout;
    this.heartTv = heartTv;
    this.itemBackground = itemBackground;
    this.itemLayout = itemLayout;
    this.pictureRv = pictureRv;
    this.previewIv = previewIv;
    this.topIv = topIv;
  }

  @NonNull
  public static ListFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The default component is the value last stored with DataBindingUtil.setDefaultComponent, and
    // it may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #inflate(LayoutInflater, ViewGroup, boolean)}
   */
  @NonNull
  @Deprecated
  public static ListFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflating through ViewDataBinding creates the views and the binding together. root supplies
    // layout params and, when attachToRoot is true, receives the inflated view.
    return ViewDataBinding.<ListFragmentBinding>inflateInternal(inflater, R.layout.list_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static ListFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #inflate(LayoutInflater)}
   */
  @NonNull
  @Deprecated
  public static ListFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // There is no parent here, so the root view gets no container layout params and is left
    // detached; the caller must add getRoot() to a container.
    return ViewDataBinding.<ListFragmentBinding>inflateInternal(inflater, R.layout.list_fragment, null, false, component);
  }

  @NonNull
  public static ListFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #bind(View)}
   */
  @NonNull
  @Deprecated
  public static ListFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // This wraps a view already inflated from list_fragment without inflating it again. The
    // library builds the binding for R.layout.list_fragment over the view, and the cast relies on
    // that layout id matching this class.
    return (ListFragmentBinding)bind(component, view, R.layout.list_fragment);
  }
}
