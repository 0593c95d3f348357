package ml.karmaconfigs.supplies;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Random supplies drop on chunk loads once the interval has passed, in the listed worlds, up to RandomDrop.Max
 */
class RandomDropTest {

    static final String DROPPED = "A supply is being dropped at ";
    /**
     * DROPPED is joined into the regex unquoted, so it must stay free of regex metacharacters.
     * Groups are world, X, Y and Z.
     */
    private static final Pattern AT = Pattern.compile(DROPPED + "&f(\\w+)&7, at X:&f(-?\\d+)&7 Y:&f(-?\\d+)&7 Z:&f(-?\\d+)");

    @TempDir
    File folder;

    /**
     * Write plugins/Supplies/config.yml: drops allowed every 100 ticks, in "world"
     */
    static void config(final File folder, final int max, final int chance) throws Exception {
        File data = new File(folder, "plugins/Supplies");
        data.mkdirs();
        // Interval is in seconds: 5 × 20 ticks gives the 100 ticks, which the tests pass with
        // "wait 110". A roll must reach Chance, so 0 lets every roll through.
        String yml = "RandomDrop:\n  Max: " + max + "\n  Interval: 5\n  Chance: " + chance + "\n  Worlds:\n    - world\n";
        Files.write(new File(data, "config.yml").toPath(), yml.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Wait for the random supply announced in the output to land
     *
     * @return its block as "world x y z"
     */
    static String landed(final TestServer server, final String out) {
        Matcher m = AT.matcher(out);
        assertTrue(m.find(), out);
        // The announced Y is one below the chest: "Y:&f64" means the block at y 65.
        String at = m.group(1) + " " + m.group(2) + " " + (Integer.parseInt(m.group(3)) + 1) + " " + m.group(4);
        // Random drops carry the owner "everyone", where a called supply carries the caller's id.
        assertTrue(block(server, at, "type ENDER_CHEST").contains("metadata supply=everyone (Supplies)"), at);
        return at;
    }

    /**
     * Let ticks pass until the block shows the text
     *
     * @return the last block lines
     */
    static String block(final TestServer server, final String at, final String text) {
        String block = "";
        // At most 80 rounds of 10 ticks, so 800 ticks before the assertion fails.
        for (int i = 0; i < 80 && !block.contains(text); i++) {
            block = server.run("wait 10", "block " + at);
        }
        assertTrue(block.contains(text), block);
        return block;
    }

    @Test
    void chunkLoadAfterTheIntervalDropsARandomSupplyAndTellsEveryPlayer() throws Exception {
        config(folder, 100, 0);
        try (TestServer server = new TestServer(folder)) {
            // A supply file without an id is skipped
            Files.write(new File(folder, "plugins/Supplies/supplies/broken.supply").toPath(), "Name: broken\n".getBytes(StandardCharsets.UTF_8));
            // The joins load chunks before any interval has passed, so nothing drops yet.
            String early = server.run("join Alice", "join Bob");
            assertFalse(early.contains(DROPPED), early);

            // The second chunk load comes before the interval passes again
            String out = server.run("wait 110", "tp Alice 500 65 500", "tp Bob -500 65 -500");
            // One drop is told to every online player, each exactly once.
            assertEquals(1, TestServer.lines(out, "[Alice] &7Supplies &f> &7" + DROPPED + "&fworld").size(), out);
            assertEquals(1, TestServer.lines(out, "[Bob] &7Supplies &f> &7" + DROPPED + "&fworld").size(), out);

            // Three supplies fall at once
            String second = server.run("wait 110", "tp Alice 500 65 -500");
            String third = server.run("wait 110", "tp Alice -500 65 500");
            // All three drops were started before any landing is awaited.
            String at = landed(server, out);
            landed(server, second);
            landed(server, third);
            // substring(6) drops "world " and leaves "x y z" for the use command.
            String look = server.run("use Bob " + at.substring(6), "look Bob");
            assertTrue(look.contains("view \"Default supply\" (54 slots)"), look);
            assertTrue(look.contains("view slot 0: DIAMOND x3"), look);
            assertFalse(server.output().contains("Exception"), server.output());
        }
    }

    @Test
    void noDropInUnlistedWorldsAtMaxOrOnAFailedRoll() throws Exception {
        config(folder, 1, 0);
        try (TestServer server = new TestServer(folder)) {
            String out = server.run("join Alice", "wait 110", "tp Alice 500 65 500 world_the_end");
            assertFalse(out.contains(DROPPED), out);

            out = server.run("tp Alice 500 65 500 world");
            // With Max 1 this landed supply blocks any further drop.
            landed(server, out);
            // Landing took longer than the interval
            out = server.run("tp Alice -500 65 -500");
            assertFalse(out.contains(DROPPED), out);
        }

        // A roll of 0-99 is never at least 100
        config(folder, 100, 100);
        try (TestServer server = new TestServer(folder)) {
            String out = server.run("join Alice", "wait 110", "tp Alice 500 65 500");
            assertFalse(out.contains(DROPPED), out);
        }
    }
}
