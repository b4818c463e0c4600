/*
 * Plays two reward animations. addDiamondView starts a burst: it stores the points and the
 * container, then a Handler message loop creates one heart image every 20 ms until there are
 * eight. Each heart fades in at a jittered spot near startPoint, pauses, flies to endPoint, and
 * removes itself when its animator ends or is cancelled. A delayed runnable hides the container
 * afterwards. showAnimationAndAddCount pulses a count label and, on a Timer, reports six evenly
 * spaced counts through UpdateDiamondCallback.
 */
package com.mivalia.eyeArt.managers;

import android.animation.Animator;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.mivalia.eyeArt.R;

import java.util.Timer;
import java.util.TimerTask;

public class DiamondFlyHelper {

    /**
     * Width and height, in px, of the box around the start point used to jitter each heart's
     * start: the offset is random in [-25, 25) on each axis.
     */
    private static final int DIAMOND_START_AREA_WIDTH = 50;
    private static final int DIAMOND_START_AREA_HEIGHT = 50;

    //从出现到消失的运动时间
    public static final int DIAMOND_FLY_TIME = 1200;

    //经过多少步跳跃在目标位置
    private static final int DIAMOND_STEP = 6;
    //每个钻石由淡到浓的时间
    private static final int DIAMOND_SCALE_TIME = 200;
    //每个钻石的书面结束到消失的停留时间
    private static final int DIAMOND_STAY_TIME = 700;

    //出现的过程钻石会有一个缩放。
    private static final float DIAMOND_SCALE_MAX = 1.0f;
    /**
     * Each heart's peak scale is drawn uniformly from [0.6, 1.0) in createDiamond.
     */
    private static final float DIAMOND_SCALE_MIN = 0.6f;

    /**
     * Eight hearts per burst, one every 20 ms: the first appears about 20 ms after addDiamondView
     * and the eighth about 160 ms after.
     */
    private static final int DIAMOND_COUNT = 8;
    private static final int DIAMOND_INTERVAL = 20;

    /**
     * Set by addDiamondView and read by createDiamond; until the first call they are null and
     * createDiamond draws nothing.
     */
    private Point startPoint;
    private Point endPoint;
    private ViewGroup layout;

    /**
     * Built with the no-argument constructor, so it runs on the Looper of the thread that
     * constructs the helper; createDiamond adds views from here, so that thread has to be the main
     * thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 0 is the burst tick: showCount counts the hearts created so far, and the
            // tick re-posts itself only while fewer than DIAMOND_COUNT exist, so the loop stops
            // after the eighth.
            if (msg.what== 0){
                showCount++;
                createDiamond();
                if (showCount < DIAMOND_COUNT){
                    handler.sendEmptyMessageDelayed(0,DIAMOND_INTERVAL);
                }
            }
        }
    };

    private int showCount = 0;

    public void addDiamondView(ViewGroup viewGroup,Point startPoint,Point endPoint){
        // Resetting showCount and clearing the queue restarts the burst from zero if one is still
        // running; the clear also drops a pending hide runnable from an earlier call, so only this
        // call's hide takes effect.
        showCount = 0;
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        viewGroup.setVisibility(View.VISIBLE);
        layout = viewGroup;
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessageDelayed(0,DIAMOND_INTERVAL);
        //防意外处理
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewGroup.setVisibility(View.GONE);
            }
        },DIAMOND_FLY_TIME+100);
    }

    private void createDiamond(){
        if (layout==null||startPoint==null||endPoint==null){
            return;
        }
        // Each heart is a new view added to layout; the listener below removes it, so views do not
        // pile up across bursts.
        final AppCompatImageView diamondIV = new AppCompatImageView(layout.getContext());
        diamondIV.setBackgroundResource(R.mipmap.icon_share_heart);
        layout.addView(diamondIV);

        // Starts invisible so it does not flash at endPoint before the animator's first frame sets
        // its alpha and translation.
        diamondIV.setAlpha(0);
        // The heart's resting place is endPoint, set through margins; the animation offsets it
        // with translation, so translation 0 means it sits at endPoint. The margins are applied
        // only when getLayoutParams returns non-null.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)diamondIV.getLayoutParams();
        if (lp!=null){
            lp.leftMargin = endPoint.x;
            lp.topMargin = endPoint.y;
            diamondIV.setLayoutParams(lp);
        }
        // Alpha jumps to 1 within the first 1% of progress and drops to 0 in the last 1%. Keyframe
        // fractions apply to the interpolated progress, so with the decelerating interpolator they
        // fall earlier in wall time than a linear reading suggests.
        PropertyValuesHolder alphaKeyFrame = PropertyValuesHolder.ofKeyframe("Alpha",
                Keyframe.ofFloat(0,0),
                Keyframe.ofFloat(0.01f,1),
                Keyframe.ofFloat(0.99f,1),
                Keyframe.ofFloat(1,0)
        );

        // Keyframe fractions come from the timings: 200/1200 ≈ 0.167 ends the grow-in and 700/1200
        // ≈ 0.583 ends the pause before the flight.
        float durationScale = DIAMOND_SCALE_TIME/(float)DIAMOND_FLY_TIME;
        float stayScale = DIAMOND_STAY_TIME/(float)DIAMOND_FLY_TIME;
        float scale = (float)(Math.random()*(DIAMOND_SCALE_MAX-DIAMOND_SCALE_MIN))+DIAMOND_SCALE_MIN;
        // Scale grows from 0.01 to the random peak by 0.167, holds until 0.583, then grows to 1
        // while the heart flies in.
        PropertyValuesHolder scaleKeyFrameX = PropertyValuesHolder.ofKeyframe("scaleX",
                Keyframe.ofFloat(0,0.01f),
                Keyframe.ofFloat(durationScale,scale),
                Keyframe.ofFloat(stayScale,scale),
                Keyframe.ofFloat(1,1)
        );
        PropertyValuesHolder scaleKeyFrameY = PropertyValuesHolder.ofKeyframe("scaleY",
                Keyframe.ofFloat(0,0.01f),
                Keyframe.ofFloat(durationScale,scale),
                Keyframe.ofFloat(stayScale,scale),
                Keyframe.ofFloat(1,1)
        );

        // Start offset is the vector from endPoint to startPoint plus jitter: with startPoint.x
        // 100, endPoint.x 400 and a random of 0.7, x = 100 - 400 + 0.2 * 50 = -290. The heart
        // holds there until 0.583, then translates back to 0, landing on endPoint.
        float x = (float)(startPoint.x-endPoint.x+(Math.random()-0.5)*(DIAMOND_START_AREA_WIDTH));
        PropertyValuesHolder translationKeyFrameX = PropertyValuesHolder.ofKeyframe("translationX",
                Keyframe.ofFloat(0,x),
                Keyframe.ofFloat(stayScale,x),
                Keyframe.ofFloat(1,0)
        );
        float y = (float)(startPoint.y-endPoint.y+(Math.random()-0.5)*(DIAMOND_START_AREA_HEIGHT));
        PropertyValuesHolder translationKeyFrameY = PropertyValuesHolder.ofKeyframe("translationY",
                Keyframe.ofFloat(0,y),
                Keyframe.ofFloat(stayScale,y),
                Keyframe.ofFloat(1,0)
        );

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(diamondIV,
                alphaKeyFrame,
                scaleKeyFrameX,
                scaleKeyFrameY,
                translationKeyFrameX,
                translationKeyFrameY
        );
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(DIAMOND_FLY_TIME);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Removing the view on both end and cancel keeps the container from holding
                // finished hearts.
                layout.removeView(diamondIV);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                layout.removeView(diamondIV);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }


    /**
     * Runs two independent effects, a scale pulse on countTV and a count-up reported through
     * callback; the label text is not written here, so only the callback can update it.
     */
    public void showAnimationAndAddCount(final AppCompatTextView countTV, final int count , final UpdateDiamondCallback callback){
        PropertyValuesHolder scaleKeyFrameX = PropertyValuesHolder.ofKeyframe("scaleX",
                Keyframe.ofFloat(0,1),
                Keyframe.ofFloat(0.5f,1.2f),
                Keyframe.ofFloat(1,1)
        );
        PropertyValuesHolder scaleKeyFrameY = PropertyValuesHolder.ofKeyframe("scaleY",
                Keyframe.ofFloat(0,1),
                Keyframe.ofFloat(0.5f,1.2f),
                Keyframe.ofFloat(1,1)
        );
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(countTV,
                scaleKeyFrameX,
                scaleKeyFrameY
        );
        animator.setInterpolator(new DecelerateInterpolator());
        // Each pulse lasts 200 * 3 / 4 = 150 ms, rising to 1.2 at the midpoint and back to 1; four
        // repeats give five pulses, about 750 ms in all.
        animator.setDuration(DIAMOND_SCALE_TIME*3/4);
        animator.setRepeatCount(4);
        animator.start();

        // The starting value comes from the label text, so that text must parse as an int;
        // otherwise Integer.valueOf throws NumberFormatException before the Timer is created.
        final int originCount = Integer.valueOf(countTV.getText().toString());
        final int[] index = {0};
        // Ticks every 100 ms after a 100 ms delay on the Timer's own background thread, so
        // updateCount is called off the main thread.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                index[0]++;
                // After six ticks the index is clamped and the timer cancelled, so the last
                // reported value is exactly count.
                if (index[0]>=DIAMOND_STEP){
                    index[0] = DIAMOND_STEP;
                    timer.cancel();
                }
                // Linear step from originCount to count, truncated toward zero: going from 10 to
                // 22, the reports are 12, 14, 16, 18, 20 and 22, at 100 ms through 600 ms.
                int curShowCount = (int) ((originCount + (count - originCount) * ((float)index[0]/(float)DIAMOND_STEP)));
                callback.updateCount(curShowCount);
            }
        }, 100L, 100L);

    }
}
