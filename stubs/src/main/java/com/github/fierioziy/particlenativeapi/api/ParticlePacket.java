// Stand-in for ParticleNativeAPI: a particle packet (what, where) waiting to be sent.
package com.github.fierioziy.particlenativeapi.api;

import org.bukkit.Location;
import org.bukkit.Particle;

final class ParticlePacket {

    final Particle particle;
    final Object data;
    final Location location;
    final boolean far;

    ParticlePacket(Particle particle, Object data, Location location, boolean far) {
        this.particle = particle;
        this.data = data;
        this.location = location;
        this.far = far;
    }

    @Override
    public String toString() {
        return particle + (data == null ? "" : " " + data) + " at " + location + (far ? " (far)" : "");
    }
}
