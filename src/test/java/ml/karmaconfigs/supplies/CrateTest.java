/*
 * Drives a scripted TestServer through text commands to check crates end to end. Each test starts
 * a server on its own temporary folder, runs player lines such as join, op, break, use and click,
 * and asserts on the text those lines print or on files the plugin writes under the folder. The
 * static helpers bundle recurring sequences: crate makes a crate by the two-break selection,
 * linkSupply attaches default_supply through the sneaking editor, clickBrother picks an entry in
 * the brothers list, and until polls for effects that appear some ticks later. Tests share no
 * state beyond the folder JUnit hands each of them.
 */
package ml.karmaconfigs.supplies;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Crates: creation by breaking a block twice, the crate editor (name, supply, brothers, removal),
 * opening with a key, the per-player holograms and the lid
 */
class CrateTest {

    /**
     * Title and size of the view crate 1 shows when opened with a key: 27 slots, unlike the
     * 45-slot editor the same crate shows to a sneaking op.
     */
    private static final String CRATE_VIEW = "view \"&8Crate#&31\" (27 slots)";

    /**
     * JUnit injects a new temporary directory for each test, so crate, supply and data files under
     * plugins/Supplies never carry over between tests.
     */
    @TempDir
    File folder;

    /** Alice, an op, makes a crate of the ground block at X 64 Z */
    private static String crate(final TestServer server, final int x, final int z) {
        // The two breaks of the same block turn it into a crate: the first only marks it and the
        // second confirms. Alice must already be joined and opped. The result is the combined
        // output of all three lines.
        return server.run("say Alice /supplies crate", "break Alice " + x + " 64 " + z, "break Alice " + x + " 64 " + z);
    }

    /** Runs the line each tick until its output holds the text (at most 60 ticks); the last output */
    private static String until(final TestServer server, final String line, final String text) {
        String out = server.run(line);
        // The first run happens without waiting, so text that is already present returns at once.
        // Each retry waits one tick first, e.g. a hologram that shows up three ticks later is seen
        // on the fourth run. If the text never appears, the caller's assertion prints the last
        // output.
        for (int i = 0; i < 60 && !out.contains(text); i++) {
            out = server.run("wait 1", line);
        }
        return out;
    }

    /** Alice links crate 1 (at 4 64 4) to default_supply through the editor, and stops sneaking */
    private static void linkSupply(final TestServer server) {
        // Slot 24 of the editor opens the supply list and slot 0 there picks default_supply.
        // Sneaking is turned off again so that a later use opens the crate instead of the editor.
        server.run("sneak Alice on", "use Alice 4 64 4", "click Alice 24", "click Alice 0", "close Alice", "sneak Alice off");
    }

    @Test
    void breakingTheSameBlockTwiceMakesItACrate() throws Exception {
        // try-with-resources closes the server even when an assertion fails.
        try (TestServer server = new TestServer(folder)) {
            server.run("join Alice", "op Alice", "say Alice /supplies crate");
            String out = server.run("break Alice 4 64 4");
            assertTrue(out.contains("Crate position selected, please break that block again to confirm"), out);
            // The first break is held back, so the marked block stays in place for the confirming
            // break.
            assertFalse(server.run("block world 4 64 4").contains("type AIR"), "the marked block is not broken");

            out = server.run("break Alice 4 64 4");
            assertTrue(out.contains("[Alice] &7Supplies &f> &aCrate created, right click ( while sneaking ) the crate to configure it"), out);
            out = server.run("block world 4 64 4");
            // The block becomes an ender chest whose crateBlock metadata holds the crate ID; the
            // first crate gets ID 1.
            assertTrue(out.contains("type ENDER_CHEST") && out.contains("metadata crateBlock=1 (Supplies)"), out);

            // The crate file is named by the Base64 of the crate's ID and location text, so the
            // expected name for crate 1 at 4 64 4 is rebuilt here instead of listing the folder.
            String name = Base64.getEncoder().encodeToString("Crate#1{Location:world;4.0;64.0;4.0}".getBytes(StandardCharsets.UTF_8));
            String file = new String(Files.readAllBytes(new File(folder, "plugins/Supplies/crates/" + name + ".crate").toPath()), StandardCharsets.UTF_8);
            assertTrue(file.contains("ID: 1") && file.contains("Location: world;4.0;64.0;4.0"), file);

            // The hologram spawns some ticks after creation, hence the polling. Its first line is
            // the crate name followed by " crate".
            out = until(server, "look Alice", "entity ARMOR_STAND \"&8Crate#&31&7 crate\" at world 4");
            assertTrue(out.contains("entity ARMOR_STAND \"&8Crate#&31&7 crate\" at world 4"), out);
            assertTrue(out.contains("&7Right click to open!"), out);

            // Selection mode is over: a break breaks again
            server.run("break Alice 6 64 6");
            out = server.run("block world 6 64 6");
            assertTrue(out.contains("type AIR"), out);
        }
    }

    @Test
    void selectionAnswersAlreadyCrateAndConfirmsOnlyTheMarkedBlock() throws Exception {
        try (TestServer server = new TestServer(folder)) {
            server.run("join Alice", "op Alice");
            crate(server, 4, 4);

            // Selecting the block of an existing crate is refused, and the crate stays an ender
            // chest.
            server.run("say Alice /supplies crate");
            String out = server.run("break Alice 4 64 4");
            assertTrue(out.contains("&cThe block you selected is already a crate!"), out);
            assertTrue(server.run("block world 4 64 4").contains("type ENDER_CHEST"));

            // A mark on 8 64 8 moves to 9 64 9: breaking 8 64 8 again only marks it again
            server.run("break Alice 8 64 8", "break Alice 9 64 9");
            // After the mark moved to 9 64 9, breaking 8 64 8 counts as a fresh first break. Only
            // the latest mark can be confirmed.
            out = server.run("break Alice 8 64 8");
            assertTrue(out.contains("Crate position selected"), out);
            assertFalse(out.contains("Crate created"), out);
            // The 9 64 9 mark was never confirmed, so no crate appears there.
            assertFalse(server.run("block world 9 64 9").contains("ENDER_CHEST"));
            out = server.run("break Alice 8 64 8");
            assertTrue(out.contains("Crate created"), out);
            // The next crate gets the next ID, 2.
            assertTrue(server.run("block world 8 64 8").contains("metadata crateBlock=2 (Supplies)"));
        }
    }

    /** Alice opens the brothers list of the open crate editor and clicks the crate tagged so; the editor after */
    private static String clickBrother(final TestServer server, final String tag) {
        // Slot 31 of the editor opens the brothers list. The regex finds the slot whose item
        // carries the tag, add_brotherN to add crate N or del_brotherN to remove it, so the tests
        // don't depend on slot order.
        Matcher slot = Pattern.compile("view slot (\\d+): [^\n]*localized \"" + tag + "\"").matcher(server.run("click Alice 31", "look Alice"));
        // The tag is the failure message when the list lacks that entry.
        assertTrue(slot.find(), tag);
        // After the click the editor is shown again, and its lore reports the brother count.
        return server.run("click Alice " + slot.group(1), "look Alice");
    }

    @Test
    void editorRenamesLinksASupplyAndManagesBrothers() throws Exception {
        try (TestServer server = new TestServer(folder)) {
            server.run("join Alice", "op Alice");
            crate(server, 4, 4);
            crate(server, 8, 8);

            // A sneaking use by an op opens the 45-slot editor, titled with the crate name.
            String out = server.run("sneak Alice on", "use Alice 4 64 4", "look Alice");
            assertTrue(out.contains("view \"&8Crate#&31\" (45 slots)"), out);
            // Slot 20 asks for the new crate name in chat.
            out = server.run("click Alice 20");
            assertTrue(out.contains("Now changing supply | crate name"), out);
            server.run("say Alice &aGold");
            // The new name reaches the editor title and lore only some ticks later, and the
            // hologram later still, hence two polls.
            out = until(server, "look Alice", "view \"&aGold\" (45 slots)");
            assertTrue(out.contains("view \"&aGold\" (45 slots)") && out.contains("\"&7Name: &b&aGold\""), out);
            out = until(server, "look Alice", "entity ARMOR_STAND \"&aGold&7 crate\"");
            assertTrue(out.contains("entity ARMOR_STAND \"&aGold&7 crate\" at world 4"), out);

            // &u: a random colour
            server.run("click Alice 20", "say Alice &uGold");
            out = until(server, "look Alice", "Gold\" (45 slots)");
            // The random pick can be any single hex colour code, so the regex accepts any of them
            // in place of &u.
            assertTrue(out.matches("(?s).*view \"&[0-9a-f]Gold\" \\(45 slots\\).*"), out);

            out = server.run("click Alice 24", "look Alice");
            assertTrue(out.contains("view \"&7Select crate supply\""), out);
            // Slot 0 of the supply list links default_supply, and the editor lore shows its
            // display name.
            out = server.run("click Alice 0", "look Alice");
            assertTrue(out.contains("\"&7Supply: &bDefault supply\""), out);

            out = server.run("click Alice 31", "look Alice");
            assertTrue(out.contains("view \"&7Manage brothers\" (54 slots)"), out);
            // Crate 2 is offered as an add entry in slot 0. Clicking it adds one brother, and in
            // the reopened list the same crate appears as a del entry.
            assertTrue(out.contains("view slot 0: ENDER_CHEST x1, name \"&8Crate#&32\", localized \"add_brother2\""), out);
            out = server.run("click Alice 0", "look Alice");
            assertTrue(out.contains("\"&7Has brothers: &btrue\" | \"&7Brothers: &b1\""), out);
            out = server.run("click Alice 31", "look Alice");
            assertTrue(out.contains("localized \"del_brother2\"") && out.contains("\"&7Brother: &btrue\""), out);
            // Removing the only brother sets the has-brothers flag back to false.
            out = server.run("click Alice 0", "look Alice");
            assertTrue(out.contains("\"&7Has brothers: &bfalse\""), out);

            // A brother added after a removal keeps the others
            crate(server, 12, 12);
            server.run("use Alice 4 64 4");
            clickBrother(server, "add_brother2");
            clickBrother(server, "add_brother3");
            clickBrother(server, "del_brother2");
            // Trace: add 2 and add 3 give 2 brothers, removing 2 leaves 1, and adding 2 again
            // gives 2. The final count of 2 proves crate 3 survived the removal.
            out = clickBrother(server, "add_brother2");
            assertTrue(out.contains("\"&7Brothers: &b2\""), out);
        }
    }

    @Test
    void brothersListClicksMoveNoItems() throws Exception {
        try (TestServer server = new TestServer(folder)) {
            server.run("join Alice", "op Alice", "join Bob", "op Bob");
            crate(server, 4, 4);
            crate(server, 8, 8);
            // Alice's list is open for crate 1, with crate 2 listed in it, while five diamonds sit
            // in her own inventory.
            server.run("give Alice DIAMOND 5", "sneak Alice on", "use Alice 4 64 4", "click Alice 31");

            // Her own diamonds (hotbar slot 0, raw 81) stay hers
            String out = server.run("click Alice 81", "look Alice");
            assertTrue(out.contains("inventory slot 0: DIAMOND x5"), out);

            // Bob removes crate 2 while it is listed; Alice's click on it must not hand her the item
            server.run("sneak Bob on", "use Bob 8 64 8", "click Bob 44");
            out = server.run("click Alice 0", "look Alice");
            // No ender chest may show up in any inventory slot after she clicks the stale entry.
            assertFalse(out.matches("(?s).*inventory slot \\d+: ENDER_CHEST.*"), out);
        }
    }

    @Test
    void removingACrateFreesItsBlock() throws Exception {
        try (TestServer server = new TestServer(folder)) {
            server.run("join Alice", "op Alice");
            crate(server, 4, 4);
            // The test waits for the hologram so its removal can be checked below.
            until(server, "look Alice", "&8Crate#&31&7 crate");

            String out = server.run("sneak Alice on", "use Alice 4 64 4", "click Alice 44");
            assertTrue(out.contains("&aCrate successfully removed"), out);
            assertTrue(server.run("block world 4 64 4").contains("type AIR"));
            File[] files = new File(folder, "plugins/Supplies/crates").listFiles();
            // listFiles returns null when the folder is missing, so both a missing folder and an
            // empty folder pass.
            assertTrue(files == null || files.length == 0, "the crate file is deleted");
            // The hologram's armor stands go some ticks later. One entity is left, which fits the
            // hologram test's count of one per player plus the hologram lines.
            out = until(server, "entities world", "total 1");
            assertTrue(out.contains("total 1"), "the hologram is gone: " + out);

            // The spot can be a crate again
            server.run("sneak Alice off", "give Alice STONE", "place Alice 4 64 4", "say Alice /supplies crate");
            out = server.run("break Alice 4 64 4");
            assertTrue(out.contains("Crate position selected"), out);
        }
    }

    @Test
    void openingWithAKeyRevealsFourPicksAndGivesThem() throws Exception {
        try (TestServer server = new TestServer(folder)) {
            server.run("join Alice", "op Alice");
            crate(server, 4, 4);
            linkSupply(server);
            // One key for crate 1.
            server.run("supplies key 1 Alice");

            // Without sneaking, a use opens the crate view, where unrevealed slots are lime panes
            // tagged random_item.
            String out = server.run("use Alice 4 64 4", "look Alice");
            assertTrue(out.contains(CRATE_VIEW), out);
            assertTrue(out.contains("view slot 0: LIME_STAINED_GLASS_PANE x1, name \"&bCLICK TO REVEAL!\", localized \"random_item\""), out);
            // Revealing slot 0 replaces its pane, but nothing is handed out before the fourth
            // pick.
            out = server.run("click Alice 0", "look Alice");
            assertFalse(out.contains("view slot 0: LIME_STAINED_GLASS_PANE"), out);
            assertFalse(out.contains("inventory slot"), "nothing given before the fourth pick: " + out);

            // Closed early, it comes back
            server.run("close Alice");
            // The view reopens by itself, and the slot revealed earlier stays revealed.
            out = until(server, "look Alice", CRATE_VIEW);
            assertTrue(out.contains(CRATE_VIEW), out);
            assertFalse(out.contains("view slot 0: LIME_STAINED_GLASS_PANE"), out);

            // Three more picks make four: the view closes and the rewards land in the inventory
            // starting at slot 0, each of one of the listed item types.
            out = server.run("click Alice 1", "click Alice 2", "click Alice 3", "look Alice");
            assertTrue(out.contains("view none"), out);
            assertTrue(out.matches("(?s).*inventory slot 0: (DIAMOND|GOLDEN_APPLE|IRON_INGOT|BREAD|DIRT) x.*"), out);
            // Twelve ticks give the reopening time to fire if it were still active after
            // completion.
            out = server.run("wait 12", "look Alice");
            assertTrue(out.contains("view none"), "not reopened once done: " + out);

            out = server.run("use Alice 4 64 4");
            // The only key was spent by the completed opening.
            assertTrue(out.contains("&cYou don't have a &8Crate#&31&c key"), out);
        }
    }

    @Test
    void openingNeedsALinkedSupplyAKeyAndFourFreeSlots() throws Exception {
        try (TestServer server = new TestServer(folder)) {
            server.run("join Alice", "op Alice", "join Bob");
            crate(server, 4, 4);
            server.run("supplies key 1 Alice");

            // The not-linked notice goes to the action bar. waitFor is asked for the text "not
            // linked" with the value 20 before the view is checked.
            String out = server.run("use Alice 4 64 4") + server.waitFor("not linked", 20) + server.run("look Alice");
            assertTrue(out.contains("[Alice] (action bar) &7Supplies &f> &cThis crate is not linked with any supply!"), out);
            assertTrue(out.contains("view none"), out);

            linkSupply(server);
            // Bob has no key, so he is refused even though the crate is now linked.
            out = server.run("use Bob 4 64 4", "look Bob");
            assertTrue(out.contains("[Bob] &7Supplies &f> &cYou don't have a &8Crate#&31&c key"), out);
            assertTrue(out.contains("view none"), out);

            // 33 stacks leave 3 free slots: the key stays
            server.run("give Alice DIRT 2112");
            out = server.run("use Alice 4 64 4", "look Alice");
            assertTrue(out.contains("[Alice] &7Supplies &f> &cYour inventory is full"), out);
            assertTrue(out.contains("view none"), out);
            // Alice's data file still records one key for crate 1, so the refused opening took
            // nothing.
            String data = new String(Files.readAllBytes(new File(folder, "plugins/Supplies/data/10920508d5d83eed93d292f193afe7d7").toPath()), StandardCharsets.UTF_8);
            assertTrue(data.contains("'1': 1"), data);

            // 32 stacks leave 4: it opens
            server.run("give Bob DIRT 2048", "supplies key 1 Bob");
            out = server.run("use Bob 4 64 4", "look Bob");
            assertTrue(out.contains(CRATE_VIEW), out);
        }
    }

    @Test
    void brotherCratesShareTheMainCratesKeys() throws Exception {
        try (TestServer server = new TestServer(folder)) {
            server.run("join Alice", "op Alice");
            crate(server, 4, 4);
            crate(server, 8, 8);
            linkSupply(server);
            // Slot 31 then slot 0 makes crate 2 a brother of crate 1.
            server.run("sneak Alice on", "use Alice 4 64 4", "click Alice 31", "click Alice 0", "close Alice", "sneak Alice off");

            // The key is given for crate 2, yet the holograms of both crates count it. The "&." in
            // the regex matches whatever colour code precedes the count.
            server.run("supplies key 2 Alice");
            String out = until(server, "look Alice", "1&7 keys\" at world 4 ");
            assertTrue(out.matches("(?s).*\"&7You have &.1&7 keys\" at world 4 .*"), out);
            assertTrue(out.matches("(?s).*\"&7You have &.1&7 keys\" at world 8 .*"), "the brother's hologram counts the shared key: " + out);

            // Only crate 1 was linked to a supply, yet crate 2 opens its 27-slot view with the
            // shared key.
            out = server.run("use Alice 8 64 8", "look Alice");
            assertTrue(out.contains("view \"&8Crate#&32\" (27 slots)"), out);
        }
    }

    @Test
    void hologramsShowEachPlayerHisKeysFromJoinToQuit() throws Exception {
        // The same checks run twice: with no names and with HolographicDisplays as the server's
        // second argument. Each pass gets its own subfolder, named 0 or 1 after the array length,
        // so the two servers' files never mix.
        for (String[] without : new String[][] {{}, {"HolographicDisplays"}}) {
            try (TestServer server = new TestServer(new File(folder, without.length + ""), without)) {
                server.run("join Alice", "op Alice");
                crate(server, 4, 4);
                // Each player sees a hologram with his own key count, and Alice starts at 0.
                String out = until(server, "look Alice", "0&7 keys");
                assertTrue(out.contains("entity ARMOR_STAND \"&8Crate#&31&7 crate\""), out);

                // Only Alice gets a key: her hologram shows 1 while Bob's still shows 0.
                server.run("join Bob", "supplies key 1 Alice");
                out = until(server, "look Alice", "1&7 keys");
                assertTrue(out.contains("1&7 keys") && !out.contains("0&7 keys"), out);
                out = server.run("look Bob");
                assertTrue(out.contains("0&7 keys") && !out.contains("1&7 keys"), out);
                out = server.run("entities world");
                // Two players with a 4-line hologram each make 8 armor stands, plus the 2 players,
                // which totals 10.
                assertTrue(out.contains("total 10"), "a hologram of 4 lines each: " + out);

                // When Alice quits, her hologram and she herself go: 4 lines plus Bob is 5.
                out = server.run("quit Alice", "entities world");
                assertTrue(out.contains("total 5") && !out.contains("1&7 keys"), out);
                // On rejoining, her hologram again shows her stored count of 1.
                out = server.run("join Alice", "look Alice");
                assertTrue(out.contains("1&7 keys"), out);

                // A pass while she is in another world leaves her the crate's hologram
                linkSupply(server);
                // She spends 30 ticks in the nether so that a hologram update runs while she is
                // away, then returns next to the crate.
                server.run("tp Alice 0 65 0 world_nether", "wait 30", "tp Alice 0.5 65 0.5 world");
                out = until(server, "look Alice", "&8Crate#&31&7 crate");
                assertTrue(out.contains("&8Crate#&31&7 crate"), out);
            }
        }
    }

    @Test
    void lidIsOpenWhileAPlayerIsWithinFourBlocks() throws Exception {
        try (TestServer server = new TestServer(folder)) {
            // Alice starts 16 blocks from the crate on each horizontal axis.
            server.run("join Alice", "op Alice", "tp Alice 20 65 20");
            crate(server, 4, 4);
            // With nobody near after ten ticks, the lid is shut.
            String out = server.run("wait 10", "block world 4 64 4");
            assertTrue(out.contains("lid shut"), out);
            // At 7 65 7 she is 3 blocks off on each horizontal axis, near enough for the lid to
            // open.
            server.run("tp Alice 7 65 7");
            out = until(server, "block world 4 64 4", "lid open");
            assertTrue(out.contains("lid open"), out);
            // Moving back out lets the lid shut again.
            server.run("tp Alice 20 65 20");
            out = until(server, "block world 4 64 4", "lid shut");
            assertTrue(out.contains("lid shut"), out);
        }
    }
}
