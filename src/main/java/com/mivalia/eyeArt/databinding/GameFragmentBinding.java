/*
 * Declares the data-binding type for game_fragment. It has four public view fields (two
 * RelativeLayouts, a back image and a GameView), set through the protected constructor, plus
 * static inflate and bind factories. The concrete instance comes from
 * ViewDataBinding.inflateInternal or bind, keyed by R.layout.game_fragment. The overloads without
 * a component argument pass DataBindingUtil.getDefaultComponent().
 */
package com.mivalia.eyeArt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.mivalia.eyeArt.R;
import com.mivalia.eyeArt.ui.views.GameView;

public abstract class GameFragmentBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout adLayout;

  @NonNull
  public final AppCompatImageView backIv;

  @NonNull
  public final RelativeLayout baseLayout;

  @NonNull
  public final GameView gameView;

  /**
   * _localFieldCount is handed to ViewDataBinding as the number of observable fields this binding
   * tracks. The subclass passes 0.
   */
  protected GameFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout adLayout, AppCompatImageView backIv, RelativeLayout baseLayout,
      GameView gameView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.adLayout = adLayout;
    this.backIv = backIv;
    this.baseLayout = baseLayout;
    this.gameView = gameView;
  }

  @NonNull
  public static GameFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static GameFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates game_fragment and returns its binding. With attachToRoot true the view is added to
    // root, and component supplies any binding adapters.
    return ViewDataBinding.<GameFragmentBinding>inflateInternal(inflater, R.layout.game_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static GameFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static GameFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<GameFragmentBinding>inflateInternal(inflater, R.layout.game_fragment, null, false, component);
  }

  @NonNull
  public static GameFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static GameFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds an already inflated view, which must come from the game_fragment layout for the result
    // to cast to this type.
    return (GameFragmentBinding) bind(component, view, R.layout.game_fragment);
  }
}
