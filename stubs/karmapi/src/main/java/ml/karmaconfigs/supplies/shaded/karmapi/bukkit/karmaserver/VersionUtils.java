// Stand-in for the shaded KarmaAPI library: CraftBukkit and NMS classes by simple name.
package ml.karmaconfigs.supplies.shaded.karmapi.bukkit.karmaserver;

public final class VersionUtils {

    private final String craftPackage;
    private final ClassLoader loader;

    VersionUtils(final String craftPackage, final ClassLoader loader) {
        this.craftPackage = craftPackage;
        this.loader = loader;
    }

    /** e.g. "CraftWorld" in org.bukkit.craftbukkit.v1_16_R3; null when not found. */
    public Class<?> getBukkitClass(final String name) {
        return find(craftPackage + "." + name);
    }

    /** e.g. "BlockPosition" in net.minecraft.server.v1_16_R3; null when not found. */
    public Class<?> getMinecraftClass(final String name) {
        return find("net.minecraft.server." + craftPackage.substring(craftPackage.lastIndexOf('.') + 1) + "." + name);
    }

    private Class<?> find(final String name) {
        try {
            return Class.forName(name, true, loader);
        } catch (ClassNotFoundException | LinkageError ex) {
            return null;
        }
    }
}
