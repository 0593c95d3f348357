// Stand-in for the shaded KarmaAPI library: copies a resource of the plugin jar to a missing file.
package ml.karmaconfigs.supplies.shaded.karmapi.common.karmafile.karmayaml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.bukkit.plugin.Plugin;

public final class FileCopy {

    private final Plugin plugin;
    private final String resource;

    public FileCopy(final Plugin plugin, final String resource) {
        this.plugin = plugin;
        this.resource = resource;
    }

    public void copy(final File destination) throws IOException {
        if (destination.exists()) return;
        try (InputStream in = plugin.getResource(resource)) {
            if (in == null) throw new FileNotFoundException("No resource " + resource + " in " + plugin.getName());
            if (destination.getParentFile() != null) Files.createDirectories(destination.getParentFile().toPath());
            Files.copy(in, destination.toPath());
        }
    }
}
