// Stand-in for the shaded KarmaAPI library: the running server's version package.
package ml.karmaconfigs.supplies.shaded.karmapi.bukkit.karmaserver;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public final class ServerVersion {

    public ServerVersion(final Plugin plugin) {
    }

    /** Lookups in the package of the server class, e.g. org.bukkit.craftbukkit.v1_16_R3. */
    public VersionUtils utils() {
        Class<?> server = Bukkit.getServer().getClass();
        return new VersionUtils(server.getName().substring(0, server.getName().lastIndexOf('.')), server.getClassLoader());
    }
}
