// Stand-in for ParticleNativeAPI: a particle, with its data when it has some, ready to make packets.
package com.github.fierioziy.particlenativeapi.api;

import org.bukkit.Location;
import org.bukkit.Particle;

public class ParticleType {

    private final Particle particle;
    private final Object data;

    ParticleType(Particle particle, Object data) {
        this.particle = particle;
        this.data = data;
    }

    /** A packet showing one particle at the location; far asks clients to show it from far away. */
    public Object packet(boolean far, Location location) {
        return new ParticlePacket(particle, data, location.clone(), far);
    }
}
