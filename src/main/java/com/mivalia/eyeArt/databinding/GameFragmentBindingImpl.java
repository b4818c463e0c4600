/*
 * Concrete binding for game_fragment with no variables. The constructor maps the inflated views
 * into four slots, fills the base class fields and requests one rebind. mDirtyFlags, guarded by
 * synchronized(this), records whether a rebind is pending: invalidateAll sets it, executeBindings
 * clears it and hasPendingBindings reads it.
 */
package com.mivalia.eyeArt.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.mivalia.eyeArt.R;
import com.mivalia.eyeArt.ui.views.GameView;

public class GameFragmentBindingImpl extends GameFragmentBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    // Maps each view id to its slot in the bindings array. Slot 0 is the root, which has no entry
    // here, so baseLayout is bindings[0].
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.gameView, 1);
    sViewsWithIds.put(R.id.back_iv, 2);
    sViewsWithIds.put(R.id.ad_layout, 3);
  }

  public GameFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }
  private GameFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (RelativeLayout) bindings[3]
        , (AppCompatImageView) bindings[2]
        , (RelativeLayout) bindings[0]
        , (GameView) bindings[1]
        );
    // Clears the root's tag used for mapping, then setRootTag stores this binding on the root
    // view.
    this.baseLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    // Returns true for any variableId and stores nothing, since this layout declares no variables.
    boolean variableSet = true;
      return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
        mDirtyFlags = 0;
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
}
