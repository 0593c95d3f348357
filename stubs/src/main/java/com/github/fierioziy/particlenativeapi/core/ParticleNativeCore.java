// Stand-in for ParticleNativeAPI: loads the particle API for a plugin.
package com.github.fierioziy.particlenativeapi.core;

import com.github.fierioziy.particlenativeapi.api.ParticleNativeAPI;

import org.bukkit.plugin.java.JavaPlugin;

public final class ParticleNativeCore {

    private ParticleNativeCore() {
    }

    public static ParticleNativeAPI loadAPI(JavaPlugin plugin) {
        return new ParticleNativeAPI();
    }
}
