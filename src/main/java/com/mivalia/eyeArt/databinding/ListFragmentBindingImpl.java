/*
 * Concrete binding for list_fragment. The public constructor has mapBindings walk the inflated
 * tree once, collecting the root and the ten views that carry ids into an array. The private
 * constructor casts each array slot into the matching field of the base class. No variables or
 * observable fields are bound, so a binding pass only clears the dirty flag that invalidateAll
 * sets and hasPendingBindings reads.
 */
package com.mivalia.eyeArt.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.mivalia.eyeArt.R;

public class ListFragmentBindingImpl extends ListFragmentBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // Keys are view ids and values are slots in the array that mapBindings fills. Slot 0 is kept
    // for the root, so the ids take slots 1 to 10 with none repeated.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.picture_rv, 1);
    sViewsWithIds.put(R.id.top_iv, 2);
    sViewsWithIds.put(R.id.back_iv, 3);
    sViewsWithIds.put(R.id.heart_tv, 4);
    sViewsWithIds.put(R.id.ad_layout, 5);
    sViewsWithIds.put(R.id.finish_layout, 6);
    sViewsWithIds.put(R.id.item_background, 7);
    sViewsWithIds.put(R.id.item_layout, 8);
    sViewsWithIds.put(R.id.preview_iv, 9);
    sViewsWithIds.put(R.id.finish_animation_iv, 10);
  }

  // Non-zero while a rebind is pending
  private long mDirtyFlags = -1L;

  public ListFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
      // 11 is the array length: ten id slots plus slot 0 for the root. sIncludes is null, so no
      // included layout is mapped.
      this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
  }
  private ListFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
      // Each cast picks the slot given to that view's id above. For example, adLayout takes
      // bindings[5], the slot of R.id.ad_layout, and baseLayout takes slot 0, the root.
      super(bindingComponent, root, 0
          , (android.widget.RelativeLayout) bindings[5]
          , (androidx.appcompat.widget.AppCompatImageView) bindings[3]
          , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
          , (androidx.appcompat.widget.AppCompatImageView) bindings[10]
          , (android.widget.RelativeLayout) bindings[6]
          , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
          , (androidx.appcompat.widget.AppCompatImageView) bindings[7]
          , (androidx.constraintlayout.widget.ConstraintLayout) bindings[8]
          , (androidx.recyclerview.widget.RecyclerView) bindings[1]
          , (androidx.appcompat.widget.AppCompatImageView) bindings[9]
          , (androidx.appcompat.widget.AppCompatImageView) bindings[2]
          );
      this.baseLayout.setTag(null);
      // Records this binding on the root so that a later lookup from the view finds it.
      // invalidateAll then schedules the first binding pass after every field is set.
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
          // The flag starts at -1 and invalidateAll sets it to 1, so this reports true from
          // construction until executeBindings has run once.
          if (mDirtyFlags != 0) {
              return true;
          }
      }
      return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
      // No variable is stored; true is returned for every variableId.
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
        // Clearing the flag under the same lock that invalidateAll takes keeps hasPendingBindings
        // consistent with scheduled passes.
        mDirtyFlags = 0;
    }
  }
}
