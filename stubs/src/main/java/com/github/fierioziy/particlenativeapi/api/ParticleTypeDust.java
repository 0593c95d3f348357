// Stand-in for ParticleNativeAPI: the coloured dust (redstone) particle.
package com.github.fierioziy.particlenativeapi.api;

import org.bukkit.Color;
import org.bukkit.Particle;

public final class ParticleTypeDust {

    public ParticleType color(Color color, double size) {
        return new ParticleType(Particle.REDSTONE, new Particle.DustOptions(color, (float) size));
    }
}
