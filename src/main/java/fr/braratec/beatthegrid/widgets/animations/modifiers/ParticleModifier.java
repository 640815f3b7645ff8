package fr.braratec.beatthegrid.widgets.animations.modifiers;

import fr.braratec.beatthegrid.widgets.animations.ParticleSystem;

/**
 * Changes one property of a particle with its age: the value stays at its initial value until
 * startMs, goes linearly to its final value by endMs, and stays there after.
 */
public abstract class ParticleModifier {

    private final float mInitialValue;
    private final float mFinalValue;
    private final long  mStartMs;
    private final long  mEndMs;

    /**
     * Package-private, so modifiers are only defined in this package.
     */
    ParticleModifier(float initialValue, float finalValue, long startMs, long endMs) {
        mInitialValue = initialValue;
        mFinalValue   = finalValue;
        mStartMs      = startMs;
        mEndMs        = endMs;
    }

    /**
     * Sets the property of the particle for its age in milliseconds.
     */
    public abstract void apply(ParticleSystem.Particle particle, long age);

    float valueAt(long age) {
        if (age <= mStartMs) {
            return mInitialValue;
        }
        if (age >= mEndMs) {
            return mFinalValue;
        }
        // For example, 255 to 0 between 1000 and 2000 ms gives 127.5 at 1500 ms. The two returns
        // above mean this line is never reached when start equals end, so it never divides by
        // zero.
        return mInitialValue + (mFinalValue - mInitialValue) * (age - mStartMs) / (mEndMs - mStartMs);
    }
}
