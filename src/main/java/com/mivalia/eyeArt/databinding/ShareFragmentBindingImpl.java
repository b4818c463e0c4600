/*
 * Concrete binding for share_fragment. A static table gives each of the 53 views that carry ids
 * its own slot. The public constructor has mapBindings walk the inflated tree into a 54-element
 * array, with the root at slot 0. The private constructor then casts each slot to the field type
 * the base class expects. The layout binds no variables or observable fields, so the dirty flag is
 * the only state: invalidateAll sets it, executeBindings clears it and hasPendingBindings reads
 * it, each under the instance lock.
 */
package com.mivalia.eyeArt.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.mivalia.eyeArt.R;

public class ShareFragmentBindingImpl extends ShareFragmentBinding {

  /**
   * No included layouts are bound, so mapBindings gets no include table.
   */
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // Keys are view ids and values are slots in the array that mapBindings returns. The slots run
    // from 1 to 53 with none repeated, and slot 0 is left for the root.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.particle_layout, 1);
    sViewsWithIds.put(R.id.heart_tv, 2);
    sViewsWithIds.put(R.id.share_frame, 3);
    sViewsWithIds.put(R.id.diy_record_msg, 4);
    sViewsWithIds.put(R.id.share_content, 5);
    sViewsWithIds.put(R.id.saved_iv, 6);
    sViewsWithIds.put(R.id.glitterStarView, 7);
    sViewsWithIds.put(R.id.blink_iv, 8);
    sViewsWithIds.put(R.id.share_heart_count_tv, 9);
    sViewsWithIds.put(R.id.tool_unlock_layout, 10);
    sViewsWithIds.put(R.id.tool_title_tv, 11);
    sViewsWithIds.put(R.id.tool_icon_layout, 12);
    sViewsWithIds.put(R.id.tool_icon_iv, 13);
    // The ids mix snake and camel case, as in tool_progressBar, tool_unlock_starView and
    // glitterStarView. Each constant must match the layout id exactly.
    sViewsWithIds.put(R.id.tool_progressBar, 14);
    sViewsWithIds.put(R.id.tool_progress_tv, 15);
    sViewsWithIds.put(R.id.record_layout, 16);
    sViewsWithIds.put(R.id.record_view2_bg, 17);
    sViewsWithIds.put(R.id.record_view2, 18);
    sViewsWithIds.put(R.id.record_view1_bg, 19);
    sViewsWithIds.put(R.id.record_view1, 20);
    sViewsWithIds.put(R.id.record_view3_bg, 21);
    sViewsWithIds.put(R.id.record_view3, 22);
    sViewsWithIds.put(R.id.preview_layout, 23);
    sViewsWithIds.put(R.id.preview_iv, 24);
    sViewsWithIds.put(R.id.sample_iv, 25);
    sViewsWithIds.put(R.id.share_emoji_iv, 26);
    sViewsWithIds.put(R.id.emoji_iv, 27);
    sViewsWithIds.put(R.id.share_tool_layout, 28);
    sViewsWithIds.put(R.id.view_iv, 29);
    sViewsWithIds.put(R.id.share_iv, 30);
    sViewsWithIds.put(R.id.try_again_iv, 31);
    sViewsWithIds.put(R.id.continue_iv, 32);
    sViewsWithIds.put(R.id.tool_unlock_animation_layout, 33);
    sViewsWithIds.put(R.id.tool_unlock_center_layout, 34);
    sViewsWithIds.put(R.id.tool_unlock_small_circle, 35);
    sViewsWithIds.put(R.id.tool_unlock_big_circle, 36);
    sViewsWithIds.put(R.id.tool_unlock_image_iv, 37);
    sViewsWithIds.put(R.id.tool_unlock_starView, 38);
    sViewsWithIds.put(R.id.tool_unlock_title_tv, 39);
    sViewsWithIds.put(R.id.tool_unlock_get_it_iv, 40);
    sViewsWithIds.put(R.id.tool_unlock_lose_it_tv, 41);
    sViewsWithIds.put(R.id.ad_layout, 42);
    sViewsWithIds.put(R.id.diamond_container, 43);
    sViewsWithIds.put(R.id.recording_waiting_layout, 44);
    sViewsWithIds.put(R.id.diy_request_layout, 45);
    sViewsWithIds.put(R.id.sr_close_iv, 46);
    sViewsWithIds.put(R.id.sr_title_iv, 47);
    sViewsWithIds.put(R.id.message_layout, 48);
    sViewsWithIds.put(R.id.sr_message_tv, 49);
    sViewsWithIds.put(R.id.sr_layout, 50);
    sViewsWithIds.put(R.id.sr_background_iv, 51);
    sViewsWithIds.put(R.id.sr_preview_iv, 52);
    sViewsWithIds.put(R.id.sr_accept_iv, 53);
  }

  // Non-zero while a rebind is pending
  private long mDirtyFlags = -1L;

  public ShareFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
      // The array must be longer than the highest slot, 53, so 54 fits it exactly with slot 0 for
      // the root.
      this(bindingComponent, root, mapBindings(bindingComponent, root, 54, sIncludes, sViewsWithIds));
  }
  private ShareFragmentBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
      // Casts follow the base constructor's alphabetical parameter order, so each one picks its
      // slot by id: adLayout from bindings[42], baseLayout from bindings[0], and blinkIv from
      // bindings[8]. A cast throws ClassCastException if the view in a slot is not of the declared
      // type.
      super(bindingComponent, root, 0
          , (android.widget.RelativeLayout) bindings[42]
          , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
          , (androidx.appcompat.widget.AppCompatImageView) bindings[8]
          , (androidx.appcompat.widget.AppCompatImageView) bindings[32]
          , (android.widget.RelativeLayout) bindings[43]
          , (androidx.appcompat.widget.AppCompatImageView) bindings[4]
          , (android.widget.RelativeLayout) bindings[45]
          , (androidx.appcompat.widget.AppCompatImageView) bindings[27]
          , (com.mivalia.eyeArt.ui.views.GlitterStarView) bindings[7]
          , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
          , (android.widget.LinearLayout) bindings[48]
          , (android.widget.RelativeLayout) bindings[1]
          , (androidx.appcompat.widget.AppCompatImageView) bindings[24]
          , (android.widget.RelativeLayout) bindings[23]
          , (android.widget.RelativeLayout) bindings[16]
          , (androidx.appcompat.widget.AppCompatImageView) bindings[20]
          , (androidx.appcompat.widget.AppCompatImageView) bindings[19]
          , (androidx.appcompat.widget.AppCompatImageView) bindings[18]
          , (androidx.appcompat.widget.AppCompatImageView) bindings[17]
          , (androidx.appcompat.widget.AppCompatImageView) bindings[22]
          , (androidx.appcompat.widget.AppCompatImageView) bindings[21]
          , (android.widget.LinearLayout) bindings[44]
          , (androidx.appcompat.widget.AppCompatImageView) bindings[25]
          , (androidx.appcompat.widget.AppCompatImageView) bindings[6]
          , (android.widget.RelativeLayout) bindings[5]
          , (androidx.appcompat.widget.AppCompatImageView) bindings[26]
          , (android.widget.RelativeLayout) bindings[3]
          , (androidx.appcompat.widget.AppCompatTextView) bindings[9]
          , (androidx.appcompat.widget.AppCompatImageView) bindings[30]
          , (android.widget.RelativeLayout) bindings[28]
          , (androidx.appcompat.widget.AppCompatImageView) bindings[53]
          , (androidx.appcompat.widget.AppCompatImageView) bindings[51]
          , (androidx.appcompat.widget.AppCompatImageView) bindings[46]
          , (android.widget.RelativeLayout) bindings[50]
          , (androidx.appcompat.widget.AppCompatTextView) bindings[49]
          , (androidx.appcompat.widget.AppCompatImageView) bindings[52]
          , (androidx.appcompat.widget.AppCompatImageView) bindings[47]
          , (androidx.appcompat.widget.AppCompatImageView) bindings[13]
          , (android.widget.RelativeLayout) bindings[12]
          , (androidx.core.widget.ContentLoadingProgressBar) bindings[14]
          , (androidx.appcompat.widget.AppCompatTextView) bindings[15]
          , (androidx.appcompat.widget.AppCompatTextView) bindings[11]
          , (android.widget.RelativeLayout) bindings[33]
          , (androidx.appcompat.widget.AppCompatImageView) bindings[36]
          , (android.widget.RelativeLayout) bindings[34]
          , (androidx.appcompat.widget.AppCompatImageView) bindings[40]
          , (androidx.appcompat.widget.AppCompatImageView) bindings[37]
          , (android.widget.RelativeLayout) bindings[10]
          , (androidx.appcompat.widget.AppCompatTextView) bindings[41]
          , (androidx.appcompat.widget.AppCompatImageView) bindings[35]
          , (com.airbnb.lottie.LottieAnimationView) bindings[38]
          , (androidx.appcompat.widget.AppCompatTextView) bindings[39]
          , (androidx.appcompat.widget.AppCompatImageView) bindings[31]
          , (androidx.appcompat.widget.AppCompatImageView) bindings[29]
          );
      // Slot 0 is the root, so this clears the plain tag on baseLayout that marked the layout for
      // mapping. The binding itself is stored by setRootTag next.
      this.baseLayout.setTag(null);
      // Records this binding on the root so that a later lookup from the view, such as
      // DataBindingUtil.getBinding, returns it.
      setRootTag(root);
      // Runs last, so every field is assigned before a binding pass is scheduled.
      invalidateAll();
  }

  @Override
  public void invalidateAll() {
      synchronized(this) {
          // 0x1 is the only flag bit; any non-zero value means a pass is due.
          mDirtyFlags = 0x1L;
      }
      // requestRebind schedules executeBindings instead of running it immediately.
      requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
      synchronized(this) {
          // The flag starts at -1 and invalidateAll sets it to 1, so this stays true from
          // construction until the first executeBindings.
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
    // With zero local fields registered, nothing is observed, so no field change triggers a rebind
    // from here.
    return false;
  }

  @Override
  protected void executeBindings() {
    // There are no expressions to evaluate, so a pass only clears the flag. It does so under the
    // same lock invalidateAll takes, so the two never interleave.
    synchronized(this) {
        mDirtyFlags = 0;
    }
  }
}
