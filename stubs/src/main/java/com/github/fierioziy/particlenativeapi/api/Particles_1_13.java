// Stand-in for ParticleNativeAPI: the 1.13 particle list (smoke, dust) and packet sending, through Bukkit's spawnParticle.
package com.github.fierioziy.particlenativeapi.api;

import java.util.Collection;

import org.bukkit.Particle;
import org.bukkit.entity.Player;

public final class Particles_1_13 {

    private final ParticleType smoke = new ParticleType(Particle.SMOKE_NORMAL, null);
    private final ParticleTypeDust dust = new ParticleTypeDust();

    public ParticleType SMOKE() {
        return smoke;
    }

    public ParticleTypeDust DUST() {
        return dust;
    }

    /** Sends a packet made by {@link ParticleType#packet} to each player. */
    public void sendPacket(Collection<Player> players, Object packet) {
        ParticlePacket particle = (ParticlePacket) packet;
        // The far flag is ignored here, unlike ParticleNativeAPI, which sets the packet's
        // long-distance flag.
        for (Player player : players) {
            if (particle.data == null) player.spawnParticle(particle.particle, particle.location, 1);
            else player.spawnParticle(particle.particle, particle.location, 1, particle.data);
        }
    }
}
