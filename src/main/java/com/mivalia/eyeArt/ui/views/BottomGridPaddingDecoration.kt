/*
 * Sizes and spaces RecyclerView items, treating each run of four adapter positions as one row.
 * Neighbours sit one unit apart, and the outer edges get a unit plus the given padding in pixels.
 */
package com.mivalia.eyeArt.ui.views

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class BottomGridPaddingDecoration(private val width: Int, private val height: Int, private val unitWidth: Int, private val padding: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val layoutParams = view.layoutParams
        // The fixed width and height replace the item's layout size on every offsets pass.
        layoutParams.width = this.width
        layoutParams.height = this.height
        view.layoutParams = layoutParams
        // With unitWidth 20 and padding 16, column 0 gets left 36 and right 10, columns 1 and 2
        // get 10 on each side, and column 3 gets left 10 and right 36. A position of -1 falls to
        // else.
        when (parent.getChildAdapterPosition(view) % 4) {
            0 -> {
                outRect.left = this.unitWidth + this.padding
                outRect.right = this.unitWidth / 2
            }
            3 -> {
                outRect.left = this.unitWidth / 2
                outRect.right = this.unitWidth + this.padding
            }
            else -> {
                outRect.left = this.unitWidth / 2
                outRect.right = this.unitWidth / 2
            }
        }
    }
}
