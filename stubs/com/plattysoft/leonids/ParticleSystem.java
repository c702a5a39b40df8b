// Stand-in for Leonids' ParticleSystem (com.plattysoft.leonids): emit(x, y, perSecond) releases
// copies of one drawable from a point in the parent view group, each flying off at a random speed
// and angle in the set range, pulled by a constant acceleration and spinning, until its time to
// live runs out. They are drawn in the parent's overlay, so its layout is not touched.
// Speeds are in dp per millisecond, accelerations in dp per millisecond squared, angles in degrees
// (0 = right, 90 = down), rotation speed in degrees per second.
package com.plattysoft.leonids;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class ParticleSystem {

    private static final long FRAME_MS = 33;

    private final Activity activity;
    private final int maxParticles;
    private final Drawable image;
    private final long timeToLive;
    private final float density;
    private final Random random = new Random();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Particle> particles = new ArrayList<>();
    private final ParticlesDrawable overlayDrawable = new ParticlesDrawable();

    private ViewGroup parent;
    private float speedMin;
    private float speedMax;
    private int angleMin;
    private int angleMax;
    private float rotationSpeed;
    private float accelerationX;
    private float accelerationY;

    private boolean emitting;
    private int emitX;
    private int emitY;
    private int particlesPerSecond;
    private long emitStart;
    private int emittedCount;
    private boolean running;

    public ParticleSystem(Activity activity, int maxParticles, int drawableRedId, long timeToLive) {
        this.activity = activity;
        this.maxParticles = maxParticles;
        this.image = ContextCompat.getDrawable(activity, drawableRedId);
        this.timeToLive = timeToLive;
        this.density = activity.getResources().getDisplayMetrics().density;
    }

    /** Where the particles are drawn; emit's x and y are within it. Default: the content frame. */
    public ParticleSystem setParentViewGroup(ViewGroup viewGroup) {
        parent = viewGroup;
        return this;
    }

    public ParticleSystem setSpeedModuleAndAngleRange(float speedMin, float speedMax, int minAngle, int maxAngle) {
        this.speedMin = speedMin;
        this.speedMax = speedMax;
        this.angleMin = minAngle;
        this.angleMax = maxAngle;
        return this;
    }

    public ParticleSystem setRotationSpeed(float rotationSpeed) {
        this.rotationSpeed = rotationSpeed;
        return this;
    }

    public ParticleSystem setAcceleration(float acceleration, int angle) {
        double radians = Math.toRadians(angle);
        accelerationX = (float) (acceleration * Math.cos(radians));
        accelerationY = (float) (acceleration * Math.sin(radians));
        return this;
    }

    /** Starts releasing particlesPerSecond particles a second from (x, y) until stopEmitting(). */
    public void emit(int emitterX, int emitterY, int particlesPerSecond) {
        if (parent == null) {
            parent = activity.findViewById(android.R.id.content);
        }
        emitX = emitterX;
        emitY = emitterY;
        this.particlesPerSecond = particlesPerSecond;
        emitStart = SystemClock.uptimeMillis();
        emittedCount = 0;
        emitting = true;
        if (!running) {
            running = true;
            parent.getOverlay().add(overlayDrawable);
            handler.post(frame);
        }
    }

    /** No new particles; those in flight live out their time. */
    public void stopEmitting() {
        emitting = false;
    }

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            if (emitting) {
                long due = (now - emitStart) * particlesPerSecond / 1000;
                while (emittedCount < due) {
                    emittedCount++;
                    if (particles.size() < maxParticles) {
                        particles.add(newParticle(now));
                    }
                }
            }
            for (Iterator<Particle> it = particles.iterator(); it.hasNext(); ) {
                if (now - it.next().born > timeToLive) {
                    it.remove();
                }
            }
            overlayDrawable.now = now;
            overlayDrawable.setBounds(0, 0, parent.getWidth(), parent.getHeight());
            overlayDrawable.invalidateSelf();
            parent.invalidate();
            if (emitting || !particles.isEmpty()) {
                handler.postDelayed(this, FRAME_MS);
            } else {
                running = false;
                parent.getOverlay().remove(overlayDrawable);
            }
        }
    };

    private Particle newParticle(long now) {
        Particle p = new Particle();
        p.born = now;
        float speed = (speedMin + random.nextFloat() * (speedMax - speedMin)) * density;
        double angle = Math.toRadians(angleMin + random.nextInt(angleMax - angleMin + 1));
        p.speedX = (float) (speed * Math.cos(angle));
        p.speedY = (float) (speed * Math.sin(angle));
        return p;
    }

    private static class Particle {
        long born;
        float speedX;
        float speedY;
    }

    /** Draws every live particle where its time in flight puts it. */
    private class ParticlesDrawable extends Drawable {
        long now;

        @Override
        public void draw(Canvas canvas) {
            int halfW = image.getIntrinsicWidth() / 2;
            int halfH = image.getIntrinsicHeight() / 2;
            image.setBounds(-halfW, -halfH, halfW, halfH);
            for (Particle p : particles) {
                float t = now - p.born;
                float x = emitX + p.speedX * t + accelerationX * density * t * t / 2;
                float y = emitY + p.speedY * t + accelerationY * density * t * t / 2;
                canvas.save();
                canvas.translate(x, y);
                canvas.rotate(rotationSpeed * t / 1000);
                image.draw(canvas);
                canvas.restore();
            }
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
