package fr.braratec.beatthegrid.widgets.animations;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

import fr.braratec.beatthegrid.widgets.animations.modifiers.ParticleModifier;

/**
 * Emits copies of one drawable from an emitter view and lets them fly, rotate and fade for their
 * time to live. They are drawn in a view added on top of the parent view group while particles are
 * alive; that view takes no touches, so the screen underneath stays usable.
 * Speeds are in dp per millisecond, accelerations in dp per square millisecond and angles in
 * degrees, 0 pointing right and 90 pointing down.
 */
public class ParticleSystem {

    // The particles move on a message loop of about 60 frames a second.
    private static final long FRAME_MS = 16;

    private final ViewGroup mParentView;
    private final Drawable  mDrawable;
    private final int       mMaxParticles;
    private final long      mTimeToLive;
    private final float     mDensity;
    private final Random    mRandom = new Random();

    private final ArrayList<Particle>         mParticles = new ArrayList<>();
    private final ArrayList<ParticleModifier> mModifiers = new ArrayList<>();

    // Speed is drawn either as a module and an angle, or as two components.
    private boolean mSpeedByComponents;
    private float   mMinSpeed, mMaxSpeed;
    /**
     * Defaults to the full circle, so directions cover 0 to 360 until a range is set.
     */
    private int     mMinAngle, mMaxAngle = 360;
    private float   mMinSpeedX, mMaxSpeedX, mMinSpeedY, mMaxSpeedY;
    private float   mAccelerationX, mAccelerationY;
    private int     mMinRotation, mMaxRotation;
    private float   mRotationSpeed;

    /**
     * A Handler built without a looper binds to the thread that builds the system. That thread
     * needs a looper, and every tick and view change runs on it.
     */
    private final Handler mHandler = new Handler();
    private ParticleField mField;
    private long          mLoopStartTime;
    private long          mLastTime;
    private boolean       mEmitting;
    private float         mParticlesPerMs;
    private float         mPendingParticles;
    private float         mOriginX, mOriginY;

    /**
     * Draws the particles over the whole activity content.
     */
    public ParticleSystem(Activity activity, int maxParticles, int drawableResId, long timeToLive) {
        this(activity, maxParticles, drawableResId, timeToLive, android.R.id.content);
    }

    /**
     * Draws the particles inside the view group parentViewId of the activity, clipped to it.
     */
    public ParticleSystem(Activity activity, int maxParticles, int drawableResId, long timeToLive, int parentViewId) {
        mParentView   = activity.findViewById(parentViewId);
        // Mutated so that the alpha set while drawing does not reach other users of the drawable.
        mDrawable     = activity.getResources().getDrawable(drawableResId, activity.getTheme()).mutate();
        // The bounds are centred on the origin so that translate, rotate and scale in draw act
        // around the particle's centre. For example, a 24 px wide drawable spans -12 to 12.
        mDrawable.setBounds(-mDrawable.getIntrinsicWidth() / 2, -mDrawable.getIntrinsicHeight() / 2,
                mDrawable.getIntrinsicWidth() / 2, mDrawable.getIntrinsicHeight() / 2);
        mMaxParticles = maxParticles;
        mTimeToLive   = timeToLive;
        mDensity      = activity.getResources().getDisplayMetrics().density;
    }

    /**
     * Random speed between min and max, in any direction.
     */
    public ParticleSystem setSpeedRange(float minSpeed, float maxSpeed) {
        return setSpeedModuleAndAngleRange(minSpeed, maxSpeed, 0, 360);
    }

    public ParticleSystem setSpeedModuleAndAngleRange(float minSpeed, float maxSpeed, int minAngle, int maxAngle) {
        mSpeedByComponents = false;
        mMinSpeed = minSpeed;
        mMaxSpeed = maxSpeed;
        mMinAngle = minAngle;
        mMaxAngle = maxAngle;
        return this;
    }

    /**
     * Each component is drawn on its own; a min above its max is accepted.
     */
    public ParticleSystem setSpeedByComponentsRange(float minSpeedX, float maxSpeedX, float minSpeedY, float maxSpeedY) {
        mSpeedByComponents = true;
        mMinSpeedX = minSpeedX;
        mMaxSpeedX = maxSpeedX;
        mMinSpeedY = minSpeedY;
        mMaxSpeedY = maxSpeedY;
        return this;
    }

    /**
     * Constant rotation, in degrees per second.
     */
    public ParticleSystem setRotationSpeed(float rotationSpeed) {
        mRotationSpeed = rotationSpeed;
        return this;
    }

    public ParticleSystem setAcceleration(float acceleration, int angle) {
        mAccelerationX = (float) (acceleration * Math.cos(Math.toRadians(angle)));
        mAccelerationY = (float) (acceleration * Math.sin(Math.toRadians(angle)));
        return this;
    }

    public ParticleSystem setInitialRotationRange(int minAngle, int maxAngle) {
        mMinRotation = minAngle;
        mMaxRotation = maxAngle;
        return this;
    }

    public ParticleSystem addModifier(ParticleModifier modifier) {
        mModifiers.add(modifier);
        return this;
    }

    /**
     * Emits particlesPerSecond particles from the centre of the emitter until stopEmitting.
     */
    public void emit(View emitter, int particlesPerSecond) {
        // For example, 30 a second gives 0.03 per ms. At 16 ms frames that is 0.48 per tick, so
        // about one particle every other tick.
        mParticlesPerMs = particlesPerSecond / 1000f;
        mPendingParticles = 0;
        mEmitting = true;
        start(emitter);
    }

    /**
     * Emits numParticles particles at once; they are cleaned up when their time to live is over.
     */
    public void oneShot(View emitter, int numParticles) {
        start(emitter);
        for (int i = 0; i < numParticles; i++) {
            addParticle(0);
        }
    }

    /**
     * Stops creating particles; those alive finish their time to live.
     */
    public void stopEmitting() {
        mEmitting = false;
    }

    private void start(View emitter) {
        final int[] emitterLocation = new int[2];
        final int[] parentLocation = new int[2];
        emitter.getLocationOnScreen(emitterLocation);
        mParentView.getLocationOnScreen(parentLocation);
        // The emitter's centre in parent coordinates. Both locations are on screen, so their
        // difference cancels the parent's offset. For example, an emitter at 100,300 that is 40 px
        // square, in a parent at 0,80, gives 120,240. The origin is shared, so live particles move
        // with it from the next update.
        mOriginX = emitterLocation[0] - parentLocation[0] + emitter.getWidth() / 2f;
        mOriginY = emitterLocation[1] - parentLocation[1] + emitter.getHeight() / 2f;

        // Only the first start adds the field and starts the loop. Later calls while it runs only
        // move the origin.
        if (mField == null) {
            mField = new ParticleField(mParentView.getContext());
            mParentView.addView(mField, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Particle start times and ages are measured from this moment.
            mLoopStartTime = SystemClock.uptimeMillis();
            mLastTime = mLoopStartTime;
            mHandler.postDelayed(mTick, FRAME_MS);
        }
    }

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            final long now = SystemClock.uptimeMillis();
            // The delta is the real time since the last tick, so emission follows the clock even
            // when frames run late.
            onTick(now - mLoopStartTime, now - mLastTime);
            mLastTime = now;
        }
    };

    private void onTick(long totalTime, long deltaTime) {
        final Iterator<Particle> iterator = mParticles.iterator();
        while (iterator.hasNext()) {
            // Particles at or past their time to live are removed before drawing, so none is drawn
            // older than its time to live.
            if (totalTime - iterator.next().mStartTime >= mTimeToLive) {
                iterator.remove();
            }
        }

        if (mEmitting) {
            mPendingParticles += mParticlesPerMs * deltaTime;
            // Only whole particles are created; the fraction carries over to the next tick.
            for (; mPendingParticles >= 1; mPendingParticles--) {
                addParticle(totalTime);
            }
        }

        // Checked after emitting, so an emitting system keeps its field even while no particle is
        // alive yet.
        if (!mEmitting && mParticles.isEmpty()) {
            // Nothing left to draw: the field goes away until the next emission.
            mParentView.removeView(mField);
            mField = null;
            return;
        }

        for (Particle particle : mParticles) {
            particle.update(totalTime - particle.mStartTime);
        }
        mField.invalidate();
        mHandler.postDelayed(mTick, FRAME_MS);
    }

    private void addParticle(long time) {
        // At the limit a new particle is dropped, not queued. While emitting, the pending count
        // still goes down, so dropped particles are not made up later.
        if (mParticles.size() >= mMaxParticles) {
            return;
        }
        final Particle particle = new Particle();
        particle.mStartTime = time;
        if (mSpeedByComponents) {
            particle.mSpeedX = random(mMinSpeedX, mMaxSpeedX);
            particle.mSpeedY = random(mMinSpeedY, mMaxSpeedY);
        } else {
            final double angle = Math.toRadians(random(mMinAngle, mMaxAngle));
            final float speed = random(mMinSpeed, mMaxSpeed);
            particle.mSpeedX = (float) (speed * Math.cos(angle));
            particle.mSpeedY = (float) (speed * Math.sin(angle));
        }
        particle.mInitialRotation = random(mMinRotation, mMaxRotation);
        // Places the particle at the origin with its modifiers at age 0, so it has a position,
        // scale and alpha before it is first drawn.
        particle.update(0);
        mParticles.add(particle);
    }

    private float random(float min, float max) {
        // With min above max the result still lies between them, because the difference is
        // negative.
        return min + mRandom.nextFloat() * (max - min);
    }

    /**
     * One particle: its place, turn, scale and alpha at its current age. Modifiers set the scale
     * and alpha.
     */
    public class Particle {

        private long  mStartTime;
        private float mSpeedX, mSpeedY;
        private float mInitialRotation;
        private float mX, mY, mRotation;
        private float mScale;
        private int   mAlpha;

        private void update(long age) {
            // Speeds in dp per ms times density give pixels. For example, 0.2 dp/ms for 500 ms at
            // density 2 moves 200 px, and an acceleration of 0.0004 adds 0.0004 × 250000 / 2 = 50
            // dp, which is 100 px.
            mX = mOriginX + (mSpeedX * age + mAccelerationX * age * age / 2) * mDensity;
            mY = mOriginY + (mSpeedY * age + mAccelerationY * age * age / 2) * mDensity;
            // Age is in milliseconds and the speed is per second. For example, 90 degrees a second
            // at 500 ms adds 45 degrees.
            mRotation = mInitialRotation + mRotationSpeed * age / 1000f;
            // Scale and alpha are reset on every update, so a particle without modifiers is full
            // size and opaque. When two modifiers set one property, the later one wins.
            mScale = 1f;
            mAlpha = 255;
            for (ParticleModifier modifier : mModifiers) {
                modifier.apply(this, age);
            }
        }

        public void setScale(float scale) {
            mScale = scale;
        }

        public void setAlpha(int alpha) {
            mAlpha = alpha;
        }

        private void draw(Canvas canvas) {
            // Save and restore keep one particle's transform from reaching the next.
            canvas.save();
            canvas.translate(mX, mY);
            canvas.rotate(mRotation);
            canvas.scale(mScale, mScale);
            // One drawable is shared by all particles, so its alpha is set just before each draw.
            mDrawable.setAlpha(mAlpha);
            mDrawable.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Draws the live particles; being neither clickable nor focusable, it lets touches through.
     */
    private class ParticleField extends View {

        ParticleField(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            for (Particle particle : mParticles) {
                particle.draw(canvas);
            }
        }
    }
}
