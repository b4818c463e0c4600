/*
 * Sizes and spaces RecyclerView items, treating each run of four adapter positions as one row.
 * Inner sides get half a unit each, so neighbours end up one full unit apart. The two outer edges
 * get a full unit plus 12 dp.
 */
package com.mivalia.eyeArt.ui.views

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.SizeUtils

class BottomGridDpDecoration(private val width: Int, private val height: Int, private val unitWidth: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val layoutParams = view.layoutParams
        // The item's layout size is overwritten on every offsets pass, so any size the adapter set
        // is replaced by the fixed width and height.
        layoutParams.width = this.width
        layoutParams.height = this.height
        view.layoutParams = layoutParams
        // With unitWidth 20, column 0 gets left 20 + dp2px(12) and right 10, columns 1 and 2 get
        // 10 on each side, and column 3 mirrors column 0. A view without an adapter position gives
        // -1 % 4 = -1 and takes the else branch.
        when (parent.getChildAdapterPosition(view) % 4) {
            0 -> {
                outRect.left = this.unitWidth + SizeUtils.dp2px(12.0f)
                outRect.right = this.unitWidth / 2
            }
            3 -> {
                outRect.left = this.unitWidth / 2
                outRect.right = this.unitWidth + SizeUtils.dp2px(12.0f)
            }
            else -> {
                outRect.left = this.unitWidth / 2
                outRect.right = this.unitWidth / 2
            }
        }
    }
}
