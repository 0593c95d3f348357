// Stand-in for the shaded KarmaAPI library: the server folder.
package ml.karmaconfigs.supplies.shaded.karmapi.common.utils;

import java.io.File;

import org.bukkit.Bukkit;

public final class FileUtilities {

    private FileUtilities() {
    }

    public static File getServerFolder() {
        return Bukkit.getWorldContainer();
    }
}
