// Stand-in for ParticleNativeAPI: the API object the plugin's pna is.
package com.github.fierioziy.particlenativeapi.api;

public final class ParticleNativeAPI {

    private final Particles_1_13 particles = new Particles_1_13();

    public Particles_1_13 getParticles_1_13() {
        return particles;
    }
}
