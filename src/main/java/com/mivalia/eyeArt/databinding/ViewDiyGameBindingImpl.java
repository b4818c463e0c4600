/*
 * Concrete binding for view_diy_game. It finds every view that has an id in one pass, hands those
 * views to the base class, and then tracks a single dirty bit. A static table maps each view id to
 * a slot in the array that mapBindings fills, and the private constructor reads those slots in the
 * base constructor's parameter order. No variables or observables are bound, so the dirty flag
 * only records that a rebind was requested: invalidateAll sets it, hasPendingBindings reports it,
 * and executeBindings clears it.
 */
package com.mivalia.eyeArt.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.mivalia.eyeArt.R;

public class ViewDiyGameBindingImpl extends ViewDiyGameBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // The id'd views use slots 1 to 24 and slot 0 holds the root FrameLayout, which gives the
        // array size of 25. For example, base_eyebrow_iv maps to slot 2, and the private
        // constructor passes slot 2 as baseEyebrowIv.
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
        sViewsWithIds.put(R.id.particleView, 11);
        sViewsWithIds.put(R.id.toolMoveView, 12);
        sViewsWithIds.put(R.id.sample_layout, 13);
        sViewsWithIds.put(R.id.sample_view, 14);
        sViewsWithIds.put(R.id.sample_preview, 15);
        sViewsWithIds.put(R.id.sample_scale, 16);
        sViewsWithIds.put(R.id.bottomBgView, 17);
        sViewsWithIds.put(R.id.toolRecyclerView, 18);
        sViewsWithIds.put(R.id.finish_animation_view, 19);
        sViewsWithIds.put(R.id.undo_iv, 20);
        sViewsWithIds.put(R.id.next_iv, 21);
        sViewsWithIds.put(R.id.finish_iv, 22);
        sViewsWithIds.put(R.id.lightning_view, 23);
        sViewsWithIds.put(R.id.test_button, 24);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ViewDiyGameBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 25 has to stay one more than the highest slot in sViewsWithIds, or a slot index
        // would fall outside the array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 25, sIncludes, sViewsWithIds));
    }
    private ViewDiyGameBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means nothing observable is tracked. Each cast follows the slot
        // table, so a view whose class in the XML differs from its cast fails here with
        // ClassCastException.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatImageView) bindings[2]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[1]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[7]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[17]
            , (com.mivalia.eyeArt.ui.views.CanvasView) bindings[5]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[9]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[19]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[22]
            , (com.mivalia.eyeArt.ui.views.GlitterStarView) bindings[6]
            , (com.mivalia.eyeArt.ui.views.HighLightView) bindings[8]
            , (android.view.View) bindings[23]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[21]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[10]
            , (android.widget.FrameLayout) bindings[11]
            , (android.widget.RelativeLayout) bindings[13]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[15]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[16]
            , (androidx.cardview.widget.CardView) bindings[14]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[3]
            , (androidx.appcompat.widget.AppCompatButton) bindings[24]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[4]
            , (com.mivalia.eyeArt.ui.views.ToolMoveView) bindings[12]
            , (androidx.recyclerview.widget.RecyclerView) bindings[18]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[20]
            );
        // All bits stay set until invalidateAll below narrows the flag to the single bit this
        // binding uses.
        this.mDirtyFlags = 0xffffffffffffffffL;
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        // setRootTag records this binding on the root view, so a later lookup or bind on the same
        // view can find it.
        setRootTag(root);
        // Marks the binding dirty and schedules a rebind, so hasPendingBindings reports true until
        // the first executeBindings runs.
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
        // Accepts any variable id, stores nothing, and returns true in every case.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing observable is registered, so no field change asks for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // There are no expressions to evaluate, so running the bindings only clears the dirty
            // flag.
            mDirtyFlags = 0;
        }
        return;
    }
}
