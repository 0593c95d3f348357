/*
 * Each test writes a config with random drops off, starts a TestServer, gives players
 * default_supply torches through the flares menu, and places a torch to call a supply. Placing
 * starts a countdown in which the torch blinks; the supply then falls and becomes an ender chest
 * tagged with the caller's UUID, or in the nether a wither brings it and it is placed directly.
 * The until helper polls a block or entity query every 10 ticks, and the tests read the combined
 * output to check sounds, particles, refusals and chest contents. start and config share the
 * folder, so rewriting the config and reloading changes a running server.
 */
package ml.karmaconfigs.supplies;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Calling a supply with a flare (countdown, drop, landing as the caller's ender chest) and opening
 * its chest
 */
class SupplyCallTest {

    /**
     * Offline-mode players get a name-based UUID from OfflinePlayer: plus the name; a called
     * chest's metadata holds its caller's UUID.
     */
    private static final String ALICE = UUID.nameUUIDFromBytes("OfflinePlayer:Alice".getBytes(StandardCharsets.UTF_8)).toString();
    /**
     * Followed by the stack size, as in REDSTONE_TORCH x2.
     */
    private static final String TORCH = "REDSTONE_TORCH x";

    @TempDir
    File folder;

    /** Random drops off, so only called supplies fall; "world;spawn" blocks calls in that region */
    private TestServer start(final File at, final boolean globalize, final String... without) throws IOException {
        // The config is written before the server starts so the plugin reads it at startup; names
        // in without go on to TestServer, as with WorldGuard below.
        config(at, globalize);
        return new TestServer(at, without);
    }

    private static void config(final File at, final boolean globalize) throws IOException {
        File config = new File(at, "plugins/Supplies/config.yml");
        config.getParentFile().mkdirs();
        // An empty Worlds list means no world takes random drops; the WorldGuard entry pairs a
        // world with a region name.
        Files.write(config.toPath(), ("RandomDrop:\n  Max: 100\n  Interval: 120\n  Chance: 70\n  Worlds: []\n"
                + "GlobalizeSupplies: " + globalize + "\nWorldGuard:\n  - world;spawn\n").getBytes(StandardCharsets.UTF_8));
    }

    /** The player joins and takes that many default_supply flares into hotbar slot 0 */
    private static void flares(final TestServer server, final String name, final int count) {
        server.run("join " + name, "op " + name);
        for (int i = 0; i < count; i++) {
            // Each round gives a flare and clicks slot 0 of the flares menu to take it, so count
            // rounds leave count torches stacked in inventory slot 0.
            server.run("supplies give default_supply " + name, "say " + name + " /supplies flares", "click " + name + " 0");
        }
    }

    /** Runs the line every 10 ticks until its output holds the text; returns all printed meanwhile */
    private static String until(final TestServer server, final String line, final String text) {
        StringBuilder out = new StringBuilder();
        // At most 90 steps of 10 ticks, 900 ticks in all; it asserts nothing, so callers check the
        // returned text.
        for (int i = 0; i < 90; i++) {
            String step = server.run("wait 10", line);
            out.append(step);
            if (step.contains(text)) break;
        }

        return out.toString();
    }

    @Test
    void flareCountsDownThenTheSupplyFallsAndLandsAsTheCallersChest() throws Exception {
        try (TestServer server = start(folder, false)) {
            flares(server, "Alice", 1);

            // Five ticks after placing, the torch is already unlit; breaking the ground nearby
            // during the call leaves it as GRASS_BLOCK.
            String first = server.run("place Alice 5 65 5", "wait 5", "block world 5 65 5", "break Alice 6 64 6", "block world 6 64 6");
            assertTrue(first.contains("[block world 5 65 5] lit false"), first);
            assertTrue(first.contains("[block world 6 64 6] type GRASS_BLOCK"), first);
            // The unlit second lights the torch again, and the next lit second sends fresh smoke
            // up (newer than that second's fire-charge sound) and puts it out
            String second = server.run("wait 20", "block world 5 65 5");
            // The torch flips between lit and unlit every 20 ticks while it counts down.
            assertTrue(second.contains("[block world 5 65 5] lit true"), second);
            String third = server.run("wait 20", "block world 5 65 5", "look Alice");
            assertTrue(third.contains("[block world 5 65 5] lit false"), third);
            assertTrue(third.contains("particle SMOKE_NORMAL at world 5.") && !third.contains("sound ITEM_FIRECHARGE_USE"), third);
            assertTrue(server.run("wait 20", "block world 5 65 5").contains("lit true"));

            String fall = until(server, "block world 5 65 5", "type ENDER_CHEST");
            // While the supply falls, the caller's action bar shows how far away it is.
            assertTrue(fall.contains("[Alice] (action bar) &7Supplies &f> &7Supply distance: &b"), fall);
            assertTrue(fall.contains("[block world 5 65 5] metadata supply=" + ALICE + " (Supplies)"), fall);

            String landed = server.run("look Alice");
            assertTrue(landed.contains("sound ENTITY_ENDERMAN_STARE at world 5 65 5"), landed);
            // The anvil sound plays at the block centre, half a block in on x and z.
            assertTrue(landed.contains("sound BLOCK_ANVIL_LAND at world 5.5 65 5.5"), landed);
            // The thrown debris flies off, then is gone without placing a block around the chest
            String debris = until(server, "entities world", "[entities world] total 1");
            assertTrue(debris.contains("FALLING_BLOCK") && debris.contains("[entities world] total 1"), debris);
            // Scans the 9 by 9 square around the chest at its height: every block except the chest
            // at 5 65 5 must be air.
            for (int x = 1; x <= 9; x++) {
                for (int z = 1; z <= 9; z++) {
                    String block = server.run("block world " + x + " 65 " + z);
                    assertTrue(block.contains("type AIR") || x == 5 && z == 5, block);
                }
            }
            assertFalse(server.output().contains("Exception"), server.output());
        }
    }

    @Test
    void ownerOpensHerSupplyChestAndTakesAnItem() throws Exception {
        try (TestServer server = start(folder, false)) {
            flares(server, "Alice", 1);
            server.run("place Alice 5 65 5");
            until(server, "block world 5 65 5", "type ENDER_CHEST");

            String open = server.run("use Alice 5 65 5", "look Alice");
            assertTrue(open.contains("[look Alice] view \"Default supply\" (54 slots)"), open);
            assertTrue(open.contains("view slot 0: DIAMOND x3") && open.contains("view slot 3: BREAD x8"), open);

            String took = server.run("click Alice 0", "look Alice", "block world 5 65 5");
            // A taken slot is refilled with a glass pane marked empty, and the chest stays while
            // other items remain.
            assertTrue(took.contains("view slot 0: BLACK_STAINED_GLASS_PANE x1, name \" \", localized \"empty\""), took);
            assertTrue(took.contains("[look Alice] inventory slot 0: DIAMOND x3"), took);
            assertTrue(took.contains("view slot 1: GOLDEN_APPLE x2"), took);
            assertTrue(took.contains("[block world 5 65 5] type ENDER_CHEST"), took);

            // A click on her own item takes nothing from the chest and gives her nothing
            String own = server.run("give Alice DIRT", "click Alice 82", "look Alice");
            assertTrue(own.contains("view slot 1: GOLDEN_APPLE x2") && own.contains("inventory slot 1: DIRT x1"), own);
        }
    }

    @Test
    void eachPlayerHasOneCallAtATimeUntilItLands() throws Exception {
        try (TestServer server = start(folder, false)) {
            flares(server, "Alice", 3);
            flares(server, "Bob", 1);

            server.run("place Alice 5 65 5");
            String during = server.run("place Alice 8 65 5", "block world 8 65 5", "look Alice", "place Bob 5 65 8", "wait 5", "block world 5 65 8");
            // Alice's second call is refused and she keeps that torch, 3 - 1 = 2 left, while Bob's
            // own call goes ahead.
            assertTrue(during.contains("[block world 8 65 5] type AIR"), during);
            assertTrue(during.contains("[look Alice] inventory slot 0: " + TORCH + "2"), during);
            assertTrue(during.contains("[block world 5 65 8] type REDSTONE_TORCH"), during);

            // The countdown is over and the chest still falls: still refused
            String falling = server.run("wait 230", "block world 5 65 5", "place Alice 8 65 5", "block world 8 65 5");
            assertTrue(falling.contains("[block world 5 65 5] type AIR"), falling);
            assertTrue(falling.contains("[block world 8 65 5] type AIR"), falling);

            until(server, "block world 5 65 5", "type ENDER_CHEST");
            // Two ticks after landing the call is finished, so the new torch stays and one torch
            // is left.
            String after = server.run("wait 2", "place Alice 8 65 5", "wait 5", "block world 8 65 5", "look Alice");
            assertTrue(after.contains("[block world 8 65 5] type REDSTONE_TORCH"), after);
            assertTrue(after.contains("[look Alice] inventory slot 0: " + TORCH + "1"), after);
        }
    }

    @Test
    void flareInsideAConfiguredWorldGuardRegionIsRefused() throws Exception {
        try (TestServer server = start(folder, false)) {
            flares(server, "Alice", 2);
            // The region spans x and z from -10 to 10, so 5 65 5 is inside and 12 65 5 is outside.
            server.run("region world spawn -10 0 -10 10 255 10");

            String inside = server.run("place Alice 5 65 5", "block world 5 65 5", "look Alice");
            inside += server.waitFor("(action bar)", 60);
            assertTrue(inside.contains("[block world 5 65 5] type AIR"), inside);
            // A refused call uses up no torch.
            assertTrue(inside.contains("[look Alice] inventory slot 0: " + TORCH + "2"), inside);
            assertTrue(inside.contains("[Alice] (action bar) &cYou can't call for supplies in that region!"), inside);

            String outside = server.run("place Alice 12 65 5", "wait 5", "block world 12 65 5", "look Alice");
            assertTrue(outside.contains("[block world 12 65 5] lit false"), outside);
            assertTrue(outside.contains("[look Alice] inventory slot 0: " + TORCH + "1"), outside);
        }

        // Without WorldGuard no region can refuse a call
        File bare = new File(folder, "bare");
        // A separate folder, so the plugin starts afresh in a server started without WorldGuard.
        try (TestServer server = start(bare, false, "WorldGuard")) {
            flares(server, "Alice", 1);
            String call = server.run("place Alice 5 65 5", "wait 5", "block world 5 65 5");
            assertTrue(call.contains("[block world 5 65 5] lit false"), call);
        }
    }

    @Test
    void supplyChestIsOnlyTheCallersUnlessGlobalizedAndGoesWhenEmptied() throws Exception {
        try (TestServer server = start(folder, false)) {
            flares(server, "Alice", 1);
            server.run("join Bob", "place Alice 5 65 5");
            until(server, "block world 5 65 5", "type ENDER_CHEST");

            String refused = server.run("use Bob 5 65 5", "look Bob");
            assertTrue(refused.contains("[Bob] &7Supplies &f> &cThat supply doesn't belongs to you!"), refused);
            // The refusal leaves Bob with no open view.
            assertTrue(refused.contains("[look Bob] view none"), refused);

            config(folder, true);
            // The rewritten config, with globalizing on, takes effect through reload, without a
            // restart.
            server.run("supplies reload");
            String open = server.run("use Bob 5 65 5", "look Bob");
            assertTrue(open.contains("[look Bob] view \"Default supply\" (54 slots)"), open);

            String three = server.run("click Bob 0", "click Bob 1", "click Bob 2", "block world 5 65 5");
            // Taking the items in slots 0 to 2 leaves the chest standing.
            assertTrue(three.contains("[block world 5 65 5] type ENDER_CHEST"), three);
            String last = server.run("click Bob 3", "block world 5 65 5", "look Bob");
            assertTrue(last.contains("[block world 5 65 5] type AIR"), last);
            // The last item empties the chest, which turns to air and closes Bob's view, and the
            // bread lands in his slot 3.
            assertTrue(last.contains("[look Bob] view none") && last.contains("[look Bob] inventory slot 3: BREAD x8"), last);
        }
    }

    @Test
    void inTheNetherAWitherComesAndTheChestIsPlacedDirectly() throws Exception {
        try (TestServer server = start(folder, false)) {
            flares(server, "Alice", 2);
            server.run("tp Alice 0 65 0 world_nether", "place Alice 5 65 5");

            // Polls the nether's entities until a wither stands at the call spot.
            String wither = until(server, "entities world_nether", "WITHER at world_nether 5 65 5");
            assertTrue(wither.contains("WITHER at world_nether 5 65 5"), wither);

            String placed = until(server, "block world_nether 5 65 5", "type ENDER_CHEST");
            assertTrue(placed.contains("[block world_nether 5 65 5] metadata supply=" + ALICE + " (Supplies)"), placed);
            String after = server.run("entities world_nether", "look Alice", "use Alice 5 65 5", "look Alice");
            // After the chest is placed, a single entity is left in the nether.
            assertTrue(after.contains("[entities world_nether] total 1"), after);
            assertTrue(after.contains("sound ENTITY_WITHER_SHOOT") && after.contains("sound ENTITY_WITHER_DEATH"), after);
            assertTrue(after.contains("view slot 0: DIAMOND x3"), after);

            // The landing ends the call
            String next = server.run("close Alice", "place Alice 7 65 5", "wait 5", "block world_nether 7 65 5");
            // Right after landing, a new call is accepted and its torch stays.
            assertTrue(next.contains("[block world_nether 7 65 5] type REDSTONE_TORCH"), next);
            assertFalse(server.output().contains("Exception"), server.output());
        }
    }
}
