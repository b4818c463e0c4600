// Stands in for the Leonids particle library: emits bitmap particles drawn by a view that it adds to
// the given parent, ticked on the main looper.
package com.plattysoft.leonids;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

/**
 * Units: speeds in dp per ms (scaled by dpToPx(1)), angles in degrees with 90 pointing down,
 * acceleration in px per ms², rotation speed in degrees per second. Emit points are in the
 * parent's coordinates. updateEmitPoint and stopEmitting may be called from any thread.
 */
public class ParticleSystem {
    private final ViewGroup parent;
    private final int maxParticles;
    private final Bitmap bitmap;
    private final long timeToLive;
    private final Random random = new Random();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<Particle> particles = new ArrayList<>();
    private final Field field;

    private float scaleMin = 1, scaleMax = 1, speedMin, speedMax, vxMin, vxMax, vyMin, vyMax;
    private int angleMin = 0, angleMax = 360;
    private boolean byComponents;
    private float rotationMin, rotationMax, accelX, accelY;
    private long fadeOut;
    private Interpolator fadeInterpolator;

    private volatile int emitX0, emitY0, emitX1, emitY1;
    private volatile boolean emitting, cancelled;
    private float perSecond, pending;
    private long lastTick;

    public ParticleSystem(ViewGroup parent, int maxParticles, Bitmap bitmap, long timeToLive) {
        this.parent = parent;
        this.maxParticles = maxParticles;
        this.bitmap = bitmap;
        this.timeToLive = timeToLive;
        field = new Field(parent);
    }

    public ParticleSystem(ViewGroup parent, int maxParticles, int drawableResId, long timeToLive) {
        this(parent, maxParticles, toBitmap(parent.getContext().getDrawable(drawableResId)), timeToLive);
    }

    private static Bitmap toBitmap(Drawable d) {
        if (d instanceof BitmapDrawable) return ((BitmapDrawable) d).getBitmap();
        // An AnimationDrawable is drawn once at its current frame, where Leonids animates its
        // frames on each particle.
        Bitmap b = Bitmap.createBitmap(Math.max(1, d.getIntrinsicWidth()), Math.max(1, d.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, b.getWidth(), b.getHeight());
        d.draw(new Canvas(b));
        return b;
    }

    public float dpToPx(float dp) {
        return dp * parent.getResources().getDisplayMetrics().density;
    }

    public ParticleSystem setScaleRange(float minScale, float maxScale) {
        scaleMin = minScale;
        scaleMax = maxScale;
        return this;
    }

    public ParticleSystem setSpeedRange(float speedMin, float speedMax) {
        return setSpeedModuleAndAngleRange(speedMin, speedMax, 0, 360);
    }

    public ParticleSystem setSpeedModuleAndAngleRange(float speedMin, float speedMax, int minAngle, int maxAngle) {
        this.speedMin = dpToPx(speedMin);
        this.speedMax = dpToPx(speedMax);
        angleMin = minAngle;
        angleMax = maxAngle;
        byComponents = false;
        return this;
    }

    public ParticleSystem setSpeedByComponentsRange(float speedMinX, float speedMaxX, float speedMinY, float speedMaxY) {
        vxMin = dpToPx(speedMinX);
        vxMax = dpToPx(speedMaxX);
        vyMin = dpToPx(speedMinY);
        vyMax = dpToPx(speedMaxY);
        byComponents = true;
        return this;
    }

    public ParticleSystem setRotationSpeedRange(float minRotationSpeed, float maxRotationSpeed) {
        rotationMin = minRotationSpeed;
        rotationMax = maxRotationSpeed;
        return this;
    }

    public ParticleSystem setAcceleration(float acceleration, int angle) {
        accelX = (float) (acceleration * Math.cos(Math.toRadians(angle)));
        accelY = (float) (acceleration * Math.sin(Math.toRadians(angle)));
        return this;
    }

    public ParticleSystem setFadeOut(long milliseconds, Interpolator interpolator) {
        fadeOut = milliseconds;
        fadeInterpolator = interpolator;
        return this;
    }

    public void emit(int emitterX, int emitterY, int particlesPerSecond) {
        updateEmitPoint(emitterX, emitterY);
        start(particlesPerSecond);
    }

    /** Emits along the emitter view's edge named by gravity (e.g. TOP: anywhere along its top). */
    public void emitWithGravity(View emitter, int gravity, int particlesPerSecond) {
        int[] a = new int[2], b = new int[2];
        emitter.getLocationInWindow(a);
        parent.getLocationInWindow(b);
        int l = a[0] - b[0], t = a[1] - b[1], r = l + emitter.getWidth(), bottom = t + emitter.getHeight();
        int h = gravity & Gravity.HORIZONTAL_GRAVITY_MASK, v = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        emitX0 = h == Gravity.RIGHT ? r : h == Gravity.CENTER_HORIZONTAL ? (l + r) / 2 : l;
        emitX1 = h == Gravity.LEFT ? l : h == Gravity.CENTER_HORIZONTAL ? (l + r) / 2 : r;
        emitY0 = v == Gravity.BOTTOM ? bottom : v == Gravity.CENTER_VERTICAL ? (t + bottom) / 2 : t;
        emitY1 = v == Gravity.TOP ? t : v == Gravity.CENTER_VERTICAL ? (t + bottom) / 2 : bottom;
        start(particlesPerSecond);
    }

    public void updateEmitPoint(int emitterX, int emitterY) {
        emitX0 = emitX1 = emitterX;
        emitY0 = emitY1 = emitterY;
    }

    /** Live particles play out; the view is removed once they are all gone. */
    public void stopEmitting() {
        emitting = false;
    }

    /** Removes the view and every particle at once. */
    public void cancel() {
        cancelled = true;
        emitting = false;
        handler.removeCallbacks(tick);
        if (Looper.myLooper() == Looper.getMainLooper()) remove();
        else handler.post(this::remove);
    }

    private void remove() {
        particles.clear();
        parent.removeView(field);
    }

    private void start(int particlesPerSecond) {
        perSecond = particlesPerSecond;
        emitting = true;
        lastTick = SystemClock.uptimeMillis();
        if (field.getParent() == null) {
            parent.addView(field, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, 16);
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (cancelled) return;
            long now = SystemClock.uptimeMillis();
            if (emitting) {
                for (pending += perSecond * (now - lastTick) / 1000f; pending >= 1; pending--) {
                    if (particles.size() < maxParticles) particles.add(new Particle(now));
                }
            }
            lastTick = now;
            for (Iterator<Particle> it = particles.iterator(); it.hasNext(); ) {
                if (now - it.next().born > timeToLive) it.remove();
            }
            if (!emitting && particles.isEmpty()) {
                remove();
                return;
            }
            field.invalidate();
            handler.postDelayed(this, 16);
        }
    };

    private float range(float min, float max) {
        return min + random.nextFloat() * (max - min);
    }

    private final class Particle {
        final long born;
        final float x, y, vx, vy, scale, rotationSpeed;

        Particle(long now) {
            born = now;
            x = range(emitX0, emitX1);
            y = range(emitY0, emitY1);
            if (byComponents) {
                vx = range(vxMin, vxMax);
                vy = range(vyMin, vyMax);
            } else {
                double speed = range(speedMin, speedMax), angle = Math.toRadians(range(angleMin, angleMax));
                vx = (float) (speed * Math.cos(angle));
                vy = (float) (speed * Math.sin(angle));
            }
            scale = range(scaleMin, scaleMax);
            rotationSpeed = range(rotationMin, rotationMax);
        }

        void draw(Canvas c, long now, Matrix m, Paint paint) {
            float t = Math.min(now - born, timeToLive);
            m.setTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
            m.postScale(scale, scale);
            m.postRotate(rotationSpeed * t / 1000f);
            m.postTranslate(x + vx * t + accelX * t * t / 2, y + vy * t + accelY * t * t / 2);
            float fadeStart = timeToLive - fadeOut, alpha = 1;
            if (fadeOut > 0 && t > fadeStart) {
                float f = (t - fadeStart) / fadeOut;
                alpha = 1 - (fadeInterpolator == null ? f : fadeInterpolator.getInterpolation(f));
            }
            paint.setAlpha((int) (255 * Math.max(0, Math.min(1, alpha))));
            c.drawBitmap(bitmap, m, paint);
        }
    }

    private final class Field extends View {
        private final Matrix matrix = new Matrix();
        private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

        Field(ViewGroup parent) {
            super(parent.getContext());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            long now = SystemClock.uptimeMillis();
            for (Particle p : particles) p.draw(canvas, now, matrix, paint);
        }
    }
}
