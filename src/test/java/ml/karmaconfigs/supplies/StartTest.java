/*
 * Starts a TestServer on an empty temp folder, then checks from its log and from the files on disk
 * that the plugin enabled, hooked an economy and installed its default files, and finally gives a
 * player the default supply flare.
 */
package ml.karmaconfigs.supplies;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The plugin starts in the stand-in server
 */
class StartTest {

    @TempDir
    File folder;

    @Test
    void firstStartEnablesThePluginAndInstallsItsFiles() throws Exception {
        try (TestServer server = new TestServer(folder)) {
            String output = server.output();
            assertTrue(output.contains("Enabling Supplies version 1.0.0"), output);
            assertTrue(output.contains("Valid economy plugin found and hooked!"), output);

            File data = new File(folder, "plugins/Supplies");
            assertTrue(new File(data, "config.yml").isFile());
            assertTrue(new File(data, "messages.yml").isFile());
            // The default supply's file is read as UTF-8 and must name default_supply.
            String supply = new String(Files.readAllBytes(new File(data, "supplies/0c06f62405b43de5b647f96eb0eece90.supply").toPath()), StandardCharsets.UTF_8);
            assertTrue(supply.contains("default_supply"), supply);
            // This cache lies under the server folder, not under plugins/Supplies.
            assertTrue(new File(folder, "cache/KarmaAPI/inventories-Supplies/0c06f624-05b4-3de5-b647-f96eb0eece90.yml").isFile());

            String given = server.run("join Alice", "supplies give default_supply Alice");
            assertTrue(given.contains("You have a Default supply&a flare to Alice"), given);
        }
    }
}
