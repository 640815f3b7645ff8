package fr.braratec.beatthegrid.widgets.animations.modifiers;

import fr.braratec.beatthegrid.widgets.animations.ParticleSystem;

/**
 * Fades a particle from initialAlpha to finalAlpha (0 to 255) between startMs and endMs of its
 * life.
 */
public class AlphaModifier extends ParticleModifier {

    public AlphaModifier(int initialAlpha, int finalAlpha, long startMs, long endMs) {
        super(initialAlpha, finalAlpha, startMs, endMs);
    }

    @Override
    public void apply(ParticleSystem.Particle particle, long age) {
        // Rounded to the nearest integer; for example, 127.5 gives 128.
        particle.setAlpha(Math.round(valueAt(age)));
    }
}
