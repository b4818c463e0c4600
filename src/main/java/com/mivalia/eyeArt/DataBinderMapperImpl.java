/*
 * Converts between layout resource ids, root view tags and binding objects for five layouts.
 * getDataBinder checks the root tag before building a binding, and getLayoutId is its reverse,
 * mapping a tag back to the same layout id. Layouts or tags outside the five give null or 0 rather
 * than an error. The multi-root and BR-name lookups always return null.
 */
package com.mivalia.eyeArt;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.mivalia.eyeArt.databinding.GameFragmentBindingImpl;
import com.mivalia.eyeArt.databinding.ListFragmentBindingImpl;
import com.mivalia.eyeArt.databinding.ShareFragmentBindingImpl;
import com.mivalia.eyeArt.databinding.ViewDiyGameBindingImpl;
import com.mivalia.eyeArt.databinding.ViewGameBindingImpl;

/**
 * Maps the five data-binding layouts to their binding classes. Each layout's root carries the tag
 * "layout/<name>_0"; a root without it is rejected.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    switch (layoutId) {
      case R.layout.game_fragment:
        checkTag(view, "game_fragment");
        return new GameFragmentBindingImpl(component, view);
      case R.layout.list_fragment:
        checkTag(view, "list_fragment");
        return new ListFragmentBindingImpl(component, view);
      case R.layout.share_fragment:
        checkTag(view, "share_fragment");
        return new ShareFragmentBindingImpl(component, view);
      case R.layout.view_game:
        checkTag(view, "view_game");
        return new ViewGameBindingImpl(component, view);
      case R.layout.view_diy_game:
        checkTag(view, "view_diy_game");
        return new ViewDiyGameBindingImpl(component, view);
      // Any other layout id returns null without checking the tag.
      default:
        return null;
    }
  }

  /**
   * A missing tag and a wrong tag fail with different exception types; for game_fragment the only
   * accepted tag is layout/game_fragment_0.
   */
  private static void checkTag(View view, String layout) {
    Object tag = view.getTag();
    if (tag == null) {
      throw new RuntimeException("view must have a tag");
    }
    // The built string is compared against the tag, so a tag that is not an equal String, such as
    // an object of another type, is rejected too.
    if (!("layout/" + layout + "_0").equals(tag)) {
      throw new IllegalArgumentException("The tag for " + layout + " is invalid. Received: " + tag);
    }
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // No layout here has a <merge> root, so there is never more than one root view.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Checked first because a Java switch on a null String throws NullPointerException.
    if (tag == null) {
      return 0;
    }
    switch (tag) {
      case "layout/game_fragment_0":
        return R.layout.game_fragment;
      case "layout/list_fragment_0":
        return R.layout.list_fragment;
      case "layout/share_fragment_0":
        return R.layout.share_fragment;
      case "layout/view_game_0":
        return R.layout.view_game;
      case "layout/view_diy_game_0":
        return R.layout.view_diy_game;
      default:
        return 0;
    }
  }

  @Override
  public String convertBrIdToString(int localId) {
    // The layouts declare no variables, so there are no BR ids to name.
    return null;
  }
}
