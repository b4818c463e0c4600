/*
 * Overlays a twinkling star field on an image. initStarInfos samples random non-zero pixels of a
 * row-major width×height pixel array into candidate stars, each with a random 3D facing direction
 * and one of three bitmaps. refreshShowStar and reduceShowStar then move candidates into and out
 * of the shown list by checking their pixel in later arrays of the same size. While attached, a
 * Handler loop redraws five times a second; each draw rotates a tilted light direction and paints
 * shown stars whose direction lines up with it, brighter the closer the match. The brightest are
 * sometimes promoted to a larger highlight bitmap, with at most twenty kept.
 */
package com.mivalia.eyeArt.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.mivalia.eyeArt.tools.AssetsUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GlitterStarView extends View {
    public final static int REFRESH_TIMES_PER_SECOND = 5;

    // 光源每次刷新转过的角度（弧度）
    private static final float LIGHT_SOURCE_SPEED = 0.262f;
    // 高光星的最大数量
    private static final int MAX_HIGHLIGHT_COUNT = 20;
    // 高光星的图片大小
    private static final int HIGHLIGHT_STAR_SIZE = 100;
    // 普通星的图片大小
    private static final int STAR_SIZE = 10;
    // 闪闪星的数量
    private static final int STAR_COUNT = 1500;
    // 光源方向与z轴夹角的正切值
    private static final float ALPHA_ANGLE_TAN_VALUE = 0.577f;


    private Bitmap[] starImgs; // 普通星图片数组
    private Bitmap highlightStarImg;//高光星图片
    /**
     * Multipliers applied to STAR_SIZE and HIGHLIGHT_STAR_SIZE by resetImages.
     */
    private float scale; // 普通星规格
    private float highlightScale; // 高光星规格

    /**
     * Pixel side lengths derived from the scales; at the default 0.5 they are round(0.5 * 10) = 5
     * and round(0.5 * 100) = 50.
     */
    private float starImageSize; // 普通星实际尺寸
    private float highlightStarImageSize; // 高光星实际尺寸

    /**
     * showStarInfos is the subset onDraw considers, and highlightStarInfos holds the promoted
     * stars in promotion order.
     */
    private List<GlitterStarInfo> starInfos; // 所有星热点信息列表
    private List<GlitterStarInfo> showStarInfos; // 已显现的星热点信息列表

    private List<GlitterStarInfo> highlightStarInfos;//高光星信息列表

    /**
     * Advanced on every onDraw call rather than by time, so extra invalidations also speed up the
     * light's rotation.
     */
    private float lightSourceAngle; //光源的角度
    private Paint paint;
    private RectF starRect = new RectF();
    private RectF highlightRect = new RectF();

    /**
     * Dimensions of the sampled pixel array, used to index later arrays and to scale star
     * coordinates to the view size; they stay zero until initStarInfos runs with a non-null array.
     */
    private int imageWidth;
    private int imageHeight;

    /**
     * 1000 / 5 = 200 ms between redraws.
     */
    private long timeInterval = 1000 / REFRESH_TIMES_PER_SECOND;

    /**
     * Each message invalidates the view and re-posts itself, forming an endless redraw loop. Every
     * start first clears the queue so two loops never run at once, and only onDetachedFromWindow
     * stops it.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
           postInvalidate();
           handler.sendEmptyMessageDelayed(0,timeInterval);
        }
    };

    public GlitterStarView(Context context) {
        super(context);
        init();
    }

    public GlitterStarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GlitterStarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public GlitterStarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessage(0);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacksAndMessages(null);
    }

    private void init(){
        scale = 0.5f;
        highlightScale = 0.5f;

        // Three star bitmaps, matching the 0..2 range of starIndex.
        starImgs = new Bitmap[3];

        starImgs[0] = AssetsUtils.INSTANCE.getBitmap("glitterStar0.png");
        starImgs[1] = AssetsUtils.INSTANCE.getBitmap("glitterStar1.png");
        starImgs[2] = AssetsUtils.INSTANCE.getBitmap("glitterStar2.png");

        highlightStarImg = AssetsUtils.INSTANCE.getBitmap("highlight.png");

        resetImages();

        highlightStarInfos = new ArrayList<>();
        starInfos = new ArrayList<>();
        showStarInfos = new ArrayList<>();


        paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
    }

    public void initStarInfos(int width, int height, int[] pixels){
        initStarInfos(width,height,pixels,STAR_COUNT);
    }

    /**
     * Requires pixels to hold width*height entries, row by row; each call appends to starInfos
     * rather than replacing it.
     */
    private void initStarInfos(int width, int height, int[] pixels, int starCount){
        if (pixels==null){
            return;
        }

        int[] pixelsCopy = pixels.clone();

        imageWidth = width;
        imageHeight = height;

        GlitterStarInfo starInfo;

        // Draws starCount random positions. Positions on pixels equal to 0 are skipped without
        // retry, and the same position can be drawn twice, so the result has at most starCount
        // stars.
        for (int i = 0; i < starCount; i++) {
            starInfo = new GlitterStarInfo();
            float starX = (float)Math.floor(width * Math.random()); //星星在图片上的坐标(x,y)
            float starY = (float)Math.floor(height * Math.random());

            if (pixelsCopy[(int) (width * starY + starX)] == 0){
                continue;
            }
            starInfo.xCoordinate = starX;
            starInfo.yCoordinate = starY;
            // Each component lies in [-1, 1.001), from Math.random() * 2.001 - 1.
            starInfo.directionX = (float) Math.random() * 2001.0f / 1000.0f - 1.0f;
            starInfo.directionY = (float) Math.random() * 2001.0f / 1000.0f - 1.0f;
            starInfo.directionZ = (float) Math.random() * 2001.0f / 1000.0f - 1.0f;
            // Values 0 to 99 taken mod 3 give index 0 in 34 cases and index 1 or 2 in 33 cases
            // each.
            starInfo.starIndex = ((int) (Math.random() * 100)) % 3;
            starInfos.add(starInfo);
        }
        // Clears and restarts the redraw loop; this starts it even if the view is not yet
        // attached.
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessage(0);
    }

    /**
     * Adds every not-yet-shown star whose pixel in this array is neither 0 nor opaque white. It
     * indexes with imageWidth, so the array must match the size given to initStarInfos;
     * pixels.clone() throws NullPointerException on a null array.
     */
    public void refreshShowStar(int[] pixels){
        int pixelIndex = 0;
        int[] pixelsCopy = pixels.clone();
        for (GlitterStarInfo info:starInfos){
            // contains compares by reference, since GlitterStarInfo does not override equals, so
            // each star object is added at most once.
            if (showStarInfos.contains(info)){
                continue;
            }

            pixelIndex = (int) (info.yCoordinate * imageWidth + info.xCoordinate);
            if (pixelsCopy[pixelIndex] != 0 && pixelsCopy[pixelIndex] != Color.WHITE){
                showStarInfos.add(info);
            }

        }
    }

    /**
     * Removes shown stars whose pixel is now any nonzero value. They stay in starInfos, so a later
     * refreshShowStar can show them again, and their highlight flags are left as they are.
     */
    public void reduceShowStar(int[] pixels){
        int pixelIndex = 0;
        int[] pixelsCopy = pixels.clone();
        Iterator<GlitterStarInfo> iterator = showStarInfos.iterator();
        while (iterator.hasNext()){
            GlitterStarInfo info = iterator.next();
            pixelIndex = (int) (info.yCoordinate * imageWidth + info.xCoordinate);
            if (pixelsCopy[pixelIndex] != Color.TRANSPARENT){
                iterator.remove();
            }
        }
    }

    /**
     * Only a change in scale triggers an update, and the highlight scale is applied only alongside
     * it, so a call that changes only newHighlightScale leaves sizes unchanged. The view is
     * redrawn either way.
     */
    public void refreshStarsWithScale(float newScale, float newHighlightScale){
        if (scale!=newScale){
            scale = newScale;
            highlightScale = newHighlightScale;
            resetImages();
        }
        invalidate();
    }

    private void resetImages(){
        starImageSize = Math.round(scale * STAR_SIZE);
        highlightStarImageSize = Math.round(highlightScale * HIGHLIGHT_STAR_SIZE);
    }

    //加入高光星列表，超出上限时移除最早的一个
    private void addHighLightStarInfos(GlitterStarInfo starInfo){
        if (highlightStarInfos.contains(starInfo)){
            return;
        }
        if (highlightStarInfos.size() >= MAX_HIGHLIGHT_COUNT){
            GlitterStarInfo oldStar = highlightStarInfos.get(0);
            // Clearing isHighLight on the evicted star is what makes onDraw draw it with its
            // ordinary bitmap again.
            oldStar.isHighLight = false;
            highlightStarInfos.remove(oldStar);
        }

        starInfo.isHighLight = true;
        highlightStarInfos.add(starInfo);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn, and the light does not advance, when scale is non-positive or no star
        // is shown.
        if (scale<=0){
            return;
        }
        if (showStarInfos.isEmpty()){
            return;
        }
        float cosLightAngle = 0;

        // The light turns 0.262 rad (about 15°) per draw, a full circle in about 24 draws or
        // roughly 4.8 s at five draws a second. With z fixed at 1 and the horizontal part 0.577
        // long, it stays about 30° off the z axis, and its length is constant at sqrt(0.333 + 1) ≈
        // 1.155.
        lightSourceAngle += LIGHT_SOURCE_SPEED;
        cosLightAngle = (float) Math.cos(lightSourceAngle);
        float lightSourceX = ALPHA_ANGLE_TAN_VALUE * cosLightAngle;
        float lightSourceY = (float) (ALPHA_ANGLE_TAN_VALUE * Math.sin(lightSourceAngle));
        float lightSourceZ = 1f;
        float lightLength = (float) Math.sqrt(lightSourceX * lightSourceX + lightSourceY * lightSourceY + lightSourceZ * lightSourceZ);
        for (int i = 0; i < showStarInfos.size(); i++) {
            GlitterStarInfo starInfo = showStarInfos.get(i);
            // showAlpha is the absolute cosine of the angle between the star's direction and the
            // light, so a star facing the light and one facing directly away are equally bright.
            float dotProduct = starInfo.directionX * lightSourceX + starInfo.directionY * lightSourceY + starInfo.directionZ * lightSourceZ;
            float starLength = (float) Math.sqrt(starInfo.directionX * starInfo.directionX + starInfo.directionY * starInfo.directionY + starInfo.directionZ * starInfo.directionZ);
            float showAlpha = Math.abs(dotProduct / (lightLength * starLength)); // 星星的显现范围Alpha，也就是实现效果中的亮度

            // Stars below 0.7, more than about 45.6° off the light line, are skipped this frame;
            // above 0.98, a 5% chance promotes the star to the highlight list.
            if (showAlpha < 0.7f) {
                continue;
            } else if (showAlpha > 0.98f && Math.random() * 100.0 < 5) {
                addHighLightStarInfos(starInfo);
            }
            starInfo.hasShowOnce = true;

            // Maps image coordinates to view pixels: a star at x 100 in a 200-wide image lands at
            // x 300 in a 600-wide view.
            float x = starInfo.xCoordinate * getWidth() / imageWidth;
            float y = starInfo.yCoordinate * getHeight() / imageHeight;
            // Drawn stars have showAlpha between 0.7 and 1, so paint alpha ranges from 178 to 255;
            // 0.8 gives 204.
            paint.setAlpha((int) (showAlpha * 255f)); //通过修改alpha值来控制其闪变。
            // A highlighted star keeps the larger bitmap on every frame it passes the threshold
            // until it is evicted. Both bitmaps are drawn centred on the star, scaled into a
            // square of the current size.
            if (starInfo.isHighLight){
                highlightRect.left = x - highlightStarImageSize / 2.0f;
                highlightRect.top = y - highlightStarImageSize / 2.0f;
                highlightRect.right = x + highlightStarImageSize / 2.0f;
                highlightRect.bottom = y + highlightStarImageSize / 2.0f;
                canvas.drawBitmap(highlightStarImg,null,highlightRect,paint);
            }else {
                starRect.left = x - starImageSize / 2.0f;
                starRect.top = y - starImageSize / 2.0f;
                starRect.right = x + starImageSize / 2.0f;
                starRect.bottom = y + starImageSize / 2.0f;
                canvas.drawBitmap(starImgs[starInfo.starIndex],null,starRect,paint);
            }
        }
    }
}
