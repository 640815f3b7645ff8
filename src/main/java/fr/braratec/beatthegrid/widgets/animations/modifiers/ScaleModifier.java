package fr.braratec.beatthegrid.widgets.animations.modifiers;

import fr.braratec.beatthegrid.widgets.animations.ParticleSystem;

/**
 * Scales a particle from initialScale to finalScale between startMs and endMs of its life.
 */
public class ScaleModifier extends ParticleModifier {

    public ScaleModifier(float initialScale, float finalScale, long startMs, long endMs) {
        super(initialScale, finalScale, startMs, endMs);
    }

    @Override
    public void apply(ParticleSystem.Particle particle, long age) {
        // The drawable is centred on the particle, so the scale shrinks or grows it around its
        // centre. For example, 1 to 0 shrinks it to nothing.
        particle.setScale(valueAt(age));
    }
}
