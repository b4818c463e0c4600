/*
 * Concrete binding for view_game. It locates each view that has an id in a single mapBindings pass
 * and passes the views to the base class. A static table maps view ids to array slots, and the
 * private constructor reads those slots in the base constructor's order. No variables or
 * observables exist, so one dirty bit is the only state: invalidateAll sets it, hasPendingBindings
 * reads it, and executeBindings clears it.
 */
package com.mivalia.eyeArt.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.mivalia.eyeArt.R;

public class ViewGameBindingImpl extends ViewGameBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots 1 to 18 hold the id'd views and slot 0 holds the root, which gives the 19 passed
        // to mapBindings. For example, drawProgressView sits in slot 11 and is passed fifth to the
        // base constructor.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.base_iv, 1);
        sViewsWithIds.put(R.id.base_eyebrow_iv, 2);
        sViewsWithIds.put(R.id.saved_view, 3);
        sViewsWithIds.put(R.id.tip_view, 4);
        sViewsWithIds.put(R.id.canvas_view, 5);
        sViewsWithIds.put(R.id.glitterStarView, 6);
        sViewsWithIds.put(R.id.base_lash_iv, 7);
        sViewsWithIds.put(R.id.highlight_view, 8);
        sViewsWithIds.put(R.id.finger_guide_view, 9);
        sViewsWithIds.put(R.id.open_eye_iv, 10);
        sViewsWithIds.put(R.id.drawProgressView, 11);
        sViewsWithIds.put(R.id.particleView, 12);
        sViewsWithIds.put(R.id.toolMoveView, 13);
        sViewsWithIds.put(R.id.finish_animation_view, 14);
        sViewsWithIds.put(R.id.next_iv, 15);
        sViewsWithIds.put(R.id.finish_iv, 16);
        sViewsWithIds.put(R.id.lightning_view, 17);
        sViewsWithIds.put(R.id.test_button, 18);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ViewGameBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 19 must stay one more than the highest slot in the table above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }
    private ViewGameBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means no observables are tracked. A view whose XML class
        // differs from its cast fails here with ClassCastException.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatImageView) bindings[2]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[1]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[7]
            , (com.mivalia.eyeArt.ui.views.CanvasView) bindings[5]
            , (com.mivalia.eyeArt.ui.views.DrawProgressView) bindings[11]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[9]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[14]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[16]
            , (com.mivalia.eyeArt.ui.views.GlitterStarView) bindings[6]
            , (com.mivalia.eyeArt.ui.views.HighLightView) bindings[8]
            , (android.view.View) bindings[17]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[15]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[10]
            , (android.widget.FrameLayout) bindings[12]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[3]
            , (androidx.appcompat.widget.AppCompatButton) bindings[18]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[4]
            , (com.mivalia.eyeArt.ui.views.ToolMoveView) bindings[13]
            );
        this.mDirtyFlags = 0xffffffffffffffffL;
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Narrows the all-ones flag to one bit and schedules a rebind, so bindings count as
        // pending until the first executeBindings runs.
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
            // Any nonzero flag, set by the constructor or by invalidateAll, means a rebind is
            // still owed.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Accepts any variable id, keeps nothing, and returns true in every case.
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
            // With no expressions to evaluate, executing the bindings only clears the dirty flag.
            mDirtyFlags = 0;
        }
        return;
    }
}
