/*
 * A grid layout manager whose smooth scrolls move at a fixed, slow pace per dp and whose measured
 * width is capped at 530 dp.
 */
package com.mivalia.eyeArt.ui.views;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SizeUtils;

public class AutoScrollLayoutManager extends GridLayoutManager {
    public AutoScrollLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public AutoScrollLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public AutoScrollLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // Delegates direction to the layout manager so the scroller knows which way to move toward
        // a position that is not yet laid out.
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return AutoScrollLayoutManager.this
                        .computeScrollVectorForPosition(targetPosition);
            }

            // 返回：滑过1px时经历的时间(ms)
            @Override
            protected float calculateSpeedPerPixel
            (DisplayMetrics displayMetrics) {
                // The result is milliseconds per pixel; dividing by density makes it 30 ms per dp
                // on any screen, so 100 dp of travel takes about 3 s.
                return 30f / displayMetrics.density; // 根据像素密度调节滚动速度

            }
        };
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }


    @Override
    public void setMeasuredDimension(Rect childrenBounds, int wSpec, int hSpec) {
        // The parent's width spec is replaced by AT_MOST 530 dp, so the measured width follows the
        // children's extent but never exceeds 530 dp; the height spec is passed through unchanged.
        int width, height;
        // 宽度最多为530dp
        width = View.MeasureSpec.makeMeasureSpec(
                SizeUtils.dp2px(530),
                View.MeasureSpec.AT_MOST);

        height = hSpec;
        super.setMeasuredDimension(childrenBounds, width, height);
    }
}
