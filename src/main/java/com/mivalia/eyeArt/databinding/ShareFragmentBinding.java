/*
 * Typed access to the views of the share_fragment layout under Android data binding. Each view
 * with an id is a public final field, set once by the protected constructor that a concrete
 * subclass calls after mapping the inflated tree. The inflate overloads and bind build an
 * instance. The short forms read DataBindingUtil's default component and forward to the deprecated
 * forms, which hand R.layout.share_fragment to ViewDataBinding. Besides platform and AppCompat
 * views, the fields include an app-defined GlitterStarView, a Lottie animation view and an
 * androidx ContentLoadingProgressBar, so callers should use each field's declared type.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.mivalia.eyeArt.R;
import com.mivalia.eyeArt.ui.views.GlitterStarView;

public abstract class ShareFragmentBinding extends ViewDataBinding {
  /**
   * The subclass fills this from bindings[42], the view with id ad_layout. Fields here run in
   * alphabetical order, unrelated to slot numbers.
   */
  @NonNull
  public final RelativeLayout adLayout;

  /**
   * The root of the layout. It sits in slot 0 of the mapped array, which is why it has no entry in
   * the id table.
   */
  @NonNull
  public final ConstraintLayout baseLayout;

  @NonNull
  public final AppCompatImageView blinkIv;

  @NonNull
  public final AppCompatImageView continueIv;

  @NonNull
  public final RelativeLayout diamondContainer;

  @NonNull
  public final AppCompatImageView diyRecordMsg;

  @NonNull
  public final RelativeLayout diyRequestLayout;

  @NonNull
  public final AppCompatImageView emojiIv;

  /**
   * An app-defined view type from the ui.views package. The subclass's cast fails if the layout
   * holds another class under the id glitterStarView.
   */
  @NonNull
  public final GlitterStarView glitterStarView;

  @NonNull
  public final AppCompatTextView heartTv;

  /**
   * One of the two LinearLayout fields, with recordingWaitingLayout. The other containers are
   * RelativeLayout, except baseLayout, which is a ConstraintLayout.
   */
  @NonNull
  public final LinearLayout messageLayout;

  @NonNull
  public final RelativeLayout particleLayout;

  @NonNull
  public final AppCompatImageView previewIv;

  @NonNull
  public final RelativeLayout previewLayout;

  @NonNull
  public final RelativeLayout recordLayout;

  /**
   * The three recordViewN fields and their Bg partners come from slots 17 to 22. Each background
   * id is registered just before its view, and view2 comes before view1: record_view2 is slot 18,
   * and record_view1 is slot 20.
   */
  @NonNull
  public final AppCompatImageView recordView1;

  @NonNull
  public final AppCompatImageView recordView1Bg;

  @NonNull
  public final AppCompatImageView recordView2;

  @NonNull
  public final AppCompatImageView recordView2Bg;

  @NonNull
  public final AppCompatImageView recordView3;

  @NonNull
  public final AppCompatImageView recordView3Bg;

  @NonNull
  public final LinearLayout recordingWaitingLayout;

  @NonNull
  public final AppCompatImageView sampleIv;

  @NonNull
  public final AppCompatImageView savedIv;

  @NonNull
  public final RelativeLayout shareContent;

  @NonNull
  public final AppCompatImageView shareEmojiIv;

  @NonNull
  public final RelativeLayout shareFrame;

  @NonNull
  public final AppCompatTextView shareHeartCountTv;

  @NonNull
  public final AppCompatImageView shareIv;

  @NonNull
  public final RelativeLayout shareToolLayout;

  @NonNull
  public final AppCompatImageView srAcceptIv;

  @NonNull
  public final AppCompatImageView srBackgroundIv;

  @NonNull
  public final AppCompatImageView srCloseIv;

  @NonNull
  public final RelativeLayout srLayout;

  @NonNull
  public final AppCompatTextView srMessageTv;

  @NonNull
  public final AppCompatImageView srPreviewIv;

  @NonNull
  public final AppCompatImageView srTitleIv;

  @NonNull
  public final AppCompatImageView toolIconIv;

  @NonNull
  public final RelativeLayout toolIconLayout;

  /**
   * An androidx ContentLoadingProgressBar, which delays show and hide calls so that a brief load
   * does not flash the bar. It is the id tool_progressBar, taken from slot 14.
   */
  @NonNull
  public final ContentLoadingProgressBar toolProgressBar;

  @NonNull
  public final AppCompatTextView toolProgressTv;

  @NonNull
  public final AppCompatTextView toolTitleTv;

  @NonNull
  public final RelativeLayout toolUnlockAnimationLayout;

  @NonNull
  public final AppCompatImageView toolUnlockBigCircle;

  @NonNull
  public final RelativeLayout toolUnlockCenterLayout;

  @NonNull
  public final AppCompatImageView toolUnlockGetItIv;

  @NonNull
  public final AppCompatImageView toolUnlockImageIv;

  @NonNull
  public final RelativeLayout toolUnlockLayout;

  @NonNull
  public final AppCompatTextView toolUnlockLoseItTv;

  @NonNull
  public final AppCompatImageView toolUnlockSmallCircle;

  /**
   * Typed as Lottie's LottieAnimationView and taken from slot 38, the id tool_unlock_starView.
   */
  @NonNull
  public final LottieAnimationView toolUnlockStarView;

  @NonNull
  public final AppCompatTextView toolUnlockTitleTv;

  @NonNull
  public final AppCompatImageView tryAgainIv;

  @NonNull
  public final AppCompatImageView viewIv;

  /**
   * Parameters run in alphabetical order of field name, and each matches the field of the same
   * name. A subclass must arrange its slots in this order, as ShareFragmentBindingImpl does by
   * passing bindings[42] first for adLayout. Every field is final, so this is the only place the
   * views are assigned.
   */
  protected ShareFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout adLayout, ConstraintLayout baseLayout, AppCompatImageView blinkIv,
      AppCompatImageView continueIv, RelativeLayout diamondContainer, AppCompatImageView diyRecordMsg,
      RelativeLayout diyRequestLayout, AppCompatImageView emojiIv, GlitterStarView glitterStarView,
      AppCompatTextView heartTv, LinearLayout messageLayout, RelativeLayout particleLayout,
      AppCompatImageView previewIv, RelativeLayout previewLayout, RelativeLayout recordLayout,
      AppCompatImageView recordView1, AppCompatImageView recordView1Bg, AppCompatImageView recordView2,
      AppCompatImageView recordView2Bg, AppCompatImageView recordView3, AppCompatImageView recordView3Bg,
      LinearLayout recordingWaitingLayout, AppCompatImageView sampleIv, AppCompatImageView savedIv,
      RelativeLayout shareContent, AppCompatImageView shareEmojiIv, RelativeLayout shareFrame,
      AppCompatTextView shareHeartCountTv, AppCompatImageView shareIv,
      RelativeLayout shareToolLayout, AppCompatImageView srAcceptIv,
      AppCompatImageView srBackgroundIv, AppCompatImageView srCloseIv, RelativeLayout srLayout,
      AppCompatTextView srMessageTv, AppCompatImageView srPreviewIv, AppCompatImageView srTitleIv,
      AppCompatImageView toolIconIv, RelativeLayout toolIconLayout,
      ContentLoadingProgressBar toolProgressBar, AppCompatTextView toolProgressTv,
      AppCompatTextView toolTitleTv, RelativeLayout toolUnlockAnimationLayout,
      AppCompatImageView toolUnlockBigCircle, RelativeLayout toolUnlockCenterLayout,
      AppCompatImageView toolUnlockGetItIv, AppCompatImageView toolUnlockImageIv,
      RelativeLayout toolUnlockLayout, AppCompatTextView toolUnlockLoseItTv,
      AppCompatImageView toolUnlockSmallCircle, LottieAnimationView toolUnlockStarView,
      AppCompatTextView toolUnlockTitleTv, AppCompatImageView tryAgainIv,
      AppCompatImageView viewIv) {
    // _localFieldCount tells ViewDataBinding how many observable fields to listen to; the concrete
    // subclass passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.adLayout = adLayout;
    this.baseLayout = baseLayout;
    this.blinkIv = blinkIv;
    this.continueIv = continueIv;
    this.diamondContainer = diamondContainer;
    this.diyRecordMsg = diyRecordMsg;
    this.diyRequestLayout = diyRequestLayout;
    this.emojiIv = emojiIv;
    this.glitterStarView = glitterStarView;
    this.heartTv = heartTv;
    this.messageLayout = messageLayout;
    this.particleLayout = particleLayout;
    this.previewIv = previewIv;
    this.previewLayout = previewLayout;
    this.recordLayout = recordLayout;
    this.recordView1 = recordView1;
    this.recordView1Bg = recordView1Bg;
    this.recordView2 = recordView2;
    this.recordView2Bg = recordView2Bg;
    this.recordView3 = recordView3;
    this.recordView3Bg = recordView3Bg;
    this.recordingWaitingLayout = recordingWaitingLayout;
    this.sampleIv = sampleIv;
    this.savedIv = savedIv;
    this.shareContent = shareContent;
    this.shareEmojiIv = shareEmojiIv;
    this.shareFrame = shareFrame;
    this.shareHeartCountTv = shareHeartCountTv;
    this.shareIv = shareIv;
    this.shareToolLayout = shareToolLayout;
    this.srAcceptIv = srAcceptIv;
    this.srBackgroundIv = srBackgroundIv;
    this.srCloseIv = srCloseIv;
    this.srLayout = srLayout;
    this.srMessageTv = srMessageTv;
    this.srPreviewIv = srPreviewIv;
    this.srTitleIv = srTitleIv;
    this.toolIconIv = toolIconIv;
    this.toolIconLayout = toolIconLayout;
    this.toolProgressBar = toolProgressBar;
    this.toolProgressTv = toolProgressTv;
    this.toolTitleTv = toolTitleTv;
    this.toolUnlockAnimationLayout = toolUnlockAnimationLayout;
    this.toolUnlockBigCircle = toolUnlockBigCircle;
    this.toolUnlockCenterLayout = toolUnlockCenterLayout;
    this.toolUnlockGetItIv = toolUnlockGetItIv;
    this.toolUnlockImageIv = toolUnlockImageIv;
    this.toolUnlockLayout = toolUnlockLayout;
    this.toolUnlockLoseItTv = toolUnlockLoseItTv;
    this.toolUnlockSmallCircle = toolUnlockSmallCircle;
    this.toolUnlockStarView = toolUnlockStarView;
    this.toolUnlockTitleTv = toolUnlockTitleTv;
    this.tryAgainIv = tryAgainIv;
    this.viewIv = viewIv;
  }

  @NonNull
  public static ShareFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The default component is whatever DataBindingUtil.setDefaultComponent last stored, and it
    // may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #inflate(LayoutInflater, ViewGroup, boolean)}
   */
  @NonNull
  @Deprecated
  public static ShareFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflating through ViewDataBinding builds the views and the binding together. root supplies
    // layout params and, when attachToRoot is true, receives the inflated view.
    return ViewDataBinding.<ShareFragmentBinding>inflateInternal(inflater, R.layout.share_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static ShareFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Forwards with no parent, so the returned root is detached and has no container layout
    // params.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #inflate(LayoutInflater)}
   */
  @NonNull
  @Deprecated
  public static ShareFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The caller must add getRoot() to a container itself.
    return ViewDataBinding.<ShareFragmentBinding>inflateInternal(inflater, R.layout.share_fragment, null, false, component);
  }

  @NonNull
  public static ShareFragmentBinding bind(@NonNull View view) {
    // Wraps a view already inflated from share_fragment without inflating it again.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #bind(View)}
   */
  @NonNull
  @Deprecated
  public static ShareFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // The library builds the binding for R.layout.share_fragment over the view; the cast relies on
    // that layout id matching this class.
    return (ShareFragmentBinding)bind(component, view, R.layout.share_fragment);
  }
}
