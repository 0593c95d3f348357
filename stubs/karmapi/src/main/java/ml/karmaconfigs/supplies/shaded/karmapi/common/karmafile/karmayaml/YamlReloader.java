// Stand-in for the shaded KarmaAPI library: re-reads a KarmaYamlManager's file.
package ml.karmaconfigs.supplies.shaded.karmapi.common.karmafile.karmayaml;

import java.io.IOException;

public final class YamlReloader {

    private final KarmaYamlManager manager;

    YamlReloader(final KarmaYamlManager manager) {
        this.manager = manager;
    }

    public void reload() throws IOException {
        manager.load();
    }
}
