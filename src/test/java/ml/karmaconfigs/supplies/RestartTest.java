/*
 * Each test runs one TestServer in the temp folder, stops it, then starts a new one on the same
 * folder and queries blocks to see what was restored from the plugin's saved files. Only the
 * folder and the landed location string, kept outside the first try block, carry over between
 * servers, and a server is closed before the next one opens on that folder. The tests borrow
 * config, landed and block from RandomDropTest, and count SAVED lines in the stop output to learn
 * how many supplies were written.
 */
package ml.karmaconfigs.supplies;

import static ml.karmaconfigs.supplies.RandomDropTest.DROPPED;
import static ml.karmaconfigs.supplies.RandomDropTest.block;
import static ml.karmaconfigs.supplies.RandomDropTest.config;
import static ml.karmaconfigs.supplies.RandomDropTest.landed;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Supplies and crates survive a stop and start; destroyall removes random supplies for good
 */
class RestartTest {

    /**
     * Printed once per supply written at stop, so counting these lines gives the number of
     * supplies saved.
     */
    private static final String SAVED = "Saved supply with UUID";

    @TempDir
    File folder;

    @Test
    void suppliesComeBackWithTheirContentsAndCratesWithMetadataAndHolograms() throws Exception {
        // Chance 0 lets every roll pass, so the first fresh chunk load after the interval drops a
        // random supply.
        config(folder, 100, 0);
        String random;
        try (TestServer server = new TestServer(folder)) {
            // Alice's supply lands on a stone, which is gone after the restart
            server.run("join Alice", "op Alice", "supplies give default_supply Alice", "say Alice /supplies flares",
                    "click Alice 0", "close Alice", "give Alice STONE", "hold Alice 1", "place Alice 5 65 5",
                    "hold Alice 0", "place Alice 5 66 5", "wait 110");
            // The far teleport loads a new chunk and triggers the random drop; landed returns its
            // chest position, one block above the announced Y.
            random = landed(server, server.run("tp Alice 500 65 500"));
            block(server, "world 5 66 5", "type ENDER_CHEST");

            // Take the diamonds out of both
            server.run("use Alice 5 66 5", "click Alice 0", "close Alice", "use Alice " + random.substring(6), "click Alice 0", "close Alice",
                    "say Alice /supplies crate", "break Alice 3 64 3", "break Alice 3 64 3");
            // Two lines, one for the called supply and one for the random one; the crate adds no
            // such line.
            assertEquals(2, TestServer.lines(server.run("stop"), SAVED).size(), server.output());
        }

        // Empty cache files, as a save leaves for a location without an inventory, hold nothing
        for (String cache : new String[] {"players", "random"}) {
            // createNewFile does nothing if the file already exists; both empty files must add no
            // supply, since the second stop still saves exactly two.
            new File(folder, "plugins/Supplies/cache/" + cache + "/00000000-0000-3000-8000-000000000000").createNewFile();
        }
        // Chance 100 stops random drops on this run, so no new supply can change the count of two
        // at the next stop.
        config(folder, 100, 100);
        try (TestServer server = new TestServer(folder)) {
            // The blocks are queried before anyone joins, so they show what startup itself
            // restored.
            String out = server.run("block world 3 64 3", "block " + random, "block world 5 65 5", "join Alice");
            assertTrue(out.contains("[block world 3 64 3] type ENDER_CHEST"), out);
            assertTrue(out.contains("[block world 3 64 3] metadata crateBlock="), out);
            assertTrue(out.contains("[block " + random + "] type ENDER_CHEST"), out);

            // The ground under Alice's went: it drops again, onto the ground
            assertTrue(out.contains("[block world 5 65 5] type AIR"), out);
            // The chest comes back one block lower, at 5 65 5, tagged with the supply's own id
            // rather than everyone.
            block(server, "world 5 65 5", "metadata supply=10920508-d5d8-3eed-93d2-92f193afe7d7 (Supplies)");
            String look = server.run("use Alice 5 65 5", "look Alice", "close Alice", "use Alice " + random.substring(6), "look Alice", "close Alice");
            // One line per chest: slot 0 stays a pane, as it was emptied before the stop, and the
            // golden apples in slot 1 came back.
            assertEquals(2, TestServer.lines(look, "view slot 0: BLACK_STAINED_GLASS_PANE").size(), look);
            assertEquals(2, TestServer.lines(look, "view slot 1: GOLDEN_APPLE x2").size(), look);
            assertTrue(look.contains("entity ARMOR_STAND \"&8Crate#&31&7 crate\" at world 3 64 3"), look);

            // Both are saved again
            assertEquals(2, TestServer.lines(server.run("stop"), SAVED).size(), server.output());
        }
    }

    @Test
    void destroyallByAPlayerRemovesRandomSuppliesForGood() throws Exception {
        config(folder, 100, 0);
        String at;
        try (TestServer server = new TestServer(folder)) {
            at = landed(server, server.run("join Alice", "op Alice", "join Bob", "wait 110", "tp Alice 500 65 500"));
            String out = server.run("say Bob /supplies destroyall", "block " + at);
            assertTrue(out.contains("[Bob] &7Supplies &f> &cYou don't have the permission &7supplies.destroyall"), out);
            assertTrue(out.contains("type ENDER_CHEST"), out);

            out = server.run("say Alice /supplies destroyall", "block " + at);
            assertTrue(out.contains("[Alice] &7Supplies &f> &aDestroyed all random drop supplies"), out);
            assertTrue(out.contains("[block " + at + "] type AIR"), out);
            out = server.run("stop");
            // No supply is left, so the stop writes none.
            assertFalse(out.contains(SAVED), out);
        }

        try (TestServer server = new TestServer(folder)) {
            String out = server.run("block " + at);
            assertTrue(out.contains("type AIR"), server.output());
        }
    }

    @Test
    void aRestoredRandomSupplyCountsTowardMaxAndTheConsoleDestroyallRemovesIt() throws Exception {
        // Max 1 allows only one random supply at a time.
        config(folder, 1, 0);
        String at;
        try (TestServer server = new TestServer(folder)) {
            at = landed(server, server.run("join Alice", "wait 110", "tp Alice 500 65 500"));
        }

        try (TestServer server = new TestServer(folder)) {
            String out = server.run("block " + at, "join Alice", "wait 110", "tp Alice 500 65 500");
            assertTrue(out.contains("type ENDER_CHEST"), out);
            // The restored supply already fills Max, so this chunk load drops nothing.
            assertFalse(out.contains(DROPPED), out);

            // Without say, the command runs from the console; once it empties the count, the next
            // chunk load drops a supply again.
            out = server.run("supplies destroyall", "block " + at, "tp Alice -500 65 -500");
            assertTrue(out.contains("Destroyed all random drop supplies"), out);
            assertTrue(out.contains("[block " + at + "] type AIR"), out);
            assertTrue(out.contains(DROPPED), out);
            out = server.run("stop");
            assertFalse(out.contains(SAVED), out);
        }

        try (TestServer server = new TestServer(folder)) {
            String out = server.run("block " + at);
            assertTrue(out.contains("type AIR"), server.output());
            // No Loading supply line means nothing was read back from disk.
            assertFalse(server.output().contains("Loading supply"), server.output());
        }
    }
}
