/*
 * Drives the /supplies commands end to end through a TestServer rooted in a temporary folder,
 * feeding it scripted player and console lines and checking the returned output and the files
 * written under plugins/Supplies. Helpers rebuild file paths by the same naming as the plugin's
 * files: supply files from a name-based UUID of the lowercased name, player data from the
 * offline-player UUID. Each test opens its own server in try-with-resources on a new folder, so no
 * state carries between tests. Player output is matched with a [Name] prefix and console output
 * without one.
 */
package ml.karmaconfigs.supplies;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The /supplies commands: help, reload, create, edit, give, key and crate,
 * from players and from the console
 */
class CommandsTest {

    /**
     * The default message prefix as it appears in output, with color codes left untranslated.
     */
    private static final String PREFIX = "&7Supplies &f> ";
    /**
     * The key the player data files store the default supply's flare count under, checked as "id:
     * 1".
     */
    private static final String DEFAULT_ID = "0c06f624-05b4-3de5-b647-f96eb0eece90";

    /**
     * JUnit creates a new temporary directory for each test method.
     */
    @TempDir
    File folder;

    private File data(final String path) {
        return new File(folder, "plugins/Supplies/" + path);
    }

    /**
     * Mirrors supply file naming: a name-based UUID of "Supply: " plus the lowercased name, dashes
     * removed, with a .supply extension; lowercasing means DEFAULT_SUPPLY and default_supply map
     * to one file.
     */
    private File supplyFile(final String name) {
        UUID id = UUID.nameUUIDFromBytes(("Supply: " + name.toLowerCase()).getBytes(StandardCharsets.UTF_8));
        return data("supplies/" + id.toString().replace("-", "") + ".supply");
    }

    /**
     * Player data files use the offline-player UUID of the exact name with dashes removed and no
     * extension; reading throws if the file is absent.
     */
    private String playerData(final String player) throws IOException {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + player).getBytes(StandardCharsets.UTF_8));
        return read(data("data/" + id.toString().replace("-", "")));
    }

    private static String read(final File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Rewrites the whole file with every occurrence replaced; if from is not found the file is
     * rewritten unchanged and no error is raised.
     */
    private static void replace(final File file, final String from, final String to) throws IOException {
        Files.write(file.toPath(), read(file).replace(from, to).getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void helpShowsTheCommandListAndTopicsToPlayersAndConsole() throws Exception {
        try (TestServer server = new TestServer(folder)) {
            // Help topics and bad sub-commands from a player: the lowercase topic matches, while
            // Reload with a capital letter is reported as unknown.
            String out = server.run("join Bob", "say Bob /supplies help", "say Bob /supplies help reload",
                    "say Bob /supplies help Reload", "say Bob /supplies", "say Bob /supplies foo");
            assertTrue(out.contains("[Bob] &7/supplies create &f<name> &3&l&m-&r &bCreates a supply"), out);
            assertTrue(out.contains("[Bob] &7/supplies destroyall &3&l&m-&r &bRemoves all the random supplies"), out);
            assertTrue(out.contains("[Bob] " + PREFIX + "&f/supplies reload &3&l&m-&r &7Reload plugin files and random drop system"), out);
            // Topics are matched as typed
            assertTrue(out.contains("[Bob] " + PREFIX + "&cUnknown sub-arg ( Reload ), type /supplies help"), out);
            assertTrue(out.contains("[Bob] " + PREFIX + "&cInsufficient arguments, type /supplies help"), out);
            assertTrue(out.contains("[Bob] " + PREFIX + "&cUnknown sub-arg ( foo ), type /supplies help"), out);

            // The same checks from the console, whose output lines have no player prefix.
            out = server.run("supplies help", "supplies help give", "supplies help xyz", "supplies", "supplies foo");
            assertTrue(out.contains("\n&7/supplies key &f<id> &3&l&m-&r &bGives yourself a crate key"), out);
            assertTrue(out.contains(PREFIX + "&f/supplies give &b<name> &3&l&m-&r &7Gives yourself a supply flare"), out);
            assertTrue(out.contains(PREFIX + "&cUnknown sub-arg ( xyz ), type /supplies help"), out);
            assertTrue(out.contains(PREFIX + "&cInsufficient arguments, type /supplies help"), out);
            assertTrue(out.contains(PREFIX + "&cUnknown sub-arg ( foo ), type /supplies help"), out);
        }
    }

    @Test
    void reloadReadsTheEditedConfigAndMessages() throws Exception {
        try (TestServer server = new TestServer(folder)) {
            // A flare in Alice's hand, in a region the config doesn't block yet
            server.run("join Alice", "op Alice", "supplies reload", "region world spawnzone -10 0 -10 10 100 10",
                    "supplies give default_supply Alice", "say Alice /supplies flares", "click Alice 0", "close Alice", "hold Alice 0");

            // Both files are edited on disk while the server runs, so nothing changes until the
            // next reload.
            File config = data("config.yml");
            File messages = data("messages.yml");
            // Blocks flare calls inside the spawnzone region created earlier in the script.
            replace(config, "WorldGuard: []", "WorldGuard:\n  - \"world;spawnzone\"");
            replace(messages, "Prefix: \"&7Supplies &f> \"", "Prefix: \"&dEdited > \"");
            // Before any reload, the console still shows the old prefix.
            String out = server.run("supplies help reload");
            assertTrue(out.contains(PREFIX + "&f/supplies reload"), out);

            // Alice reloads and then places the held flare at 5 65 5, inside the region; waitFor
            // collects further output until the region refusal shows up.
            out = server.run("say Alice /supplies reload", "place Alice 5 65 5") + server.waitFor("region!", 20);
            assertTrue(out.contains("[Alice] " + PREFIX + "&aConfiguration file reloaded"), out);
            // The config report still used the old prefix while the messages report uses the new
            // one, so the messages file is reloaded between the two reports.
            assertTrue(out.contains("[Alice] &dEdited > &aMessages file reloaded"), out);
            assertTrue(out.contains("[Alice] (action bar) &cYou can't call for supplies in that region!"), out);

            // Extra arguments only show the usage
            replace(messages, "&dEdited > ", "&eAgain > ");
            // Extra arguments from player and console print only the usage, with the prefix from
            // the last reload rather than the newer Again prefix on disk.
            out = server.run("say Alice /supplies reload now", "supplies reload x");
            assertTrue(out.contains("[Alice] &dEdited > &f/supplies reload &3&l&m-&r"), out);
            assertTrue(out.contains("\n&dEdited > &f/supplies reload &3&l&m-&r"), out);
            assertFalse(out.contains("file reloaded"), out);

            // A broken config fails alone; the messages still reload
            Files.write(config.toPath(), "RandomDrop: [\n".getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
            // The appended unclosed list makes the config unparseable; its failure shows under the
            // older prefix while the messages reload still succeeds under the new one.
            out = server.run("supplies reload");
            assertTrue(out.contains("&dEdited > &cCouldn't reload configuration file"), out);
            assertTrue(out.contains("&eAgain > &aMessages file reloaded"), out);
        }
    }

    @Test
    void commandsRefuseAPlayerWithoutTheirPermission() throws Exception {
        try (TestServer server = new TestServer(folder)) {
            // Bob is not op, so every command is refused; key is sent as well and reports the give
            // permission.
            String out = server.run("join Bob", "say Bob /supplies reload", "say Bob /supplies create abcd",
                    "say Bob /supplies edit default_supply", "say Bob /supplies give default_supply",
                    "say Bob /supplies key 1", "say Bob /supplies crate", "look Bob");
            for (String node : new String[] {"reload", "create", "edit", "give", "crate"}) {
                assertTrue(out.contains("[Bob] " + PREFIX + "&cYou don't have the permission &7supplies." + node), out);
            }
            // Two give permission refusals: one from give and one from key.
            assertTrue(TestServer.lines(out, "permission &7supplies.give").size() == 2, out);
            // None of the refused commands opened a view for Bob.
            assertTrue(out.contains("[look Bob] view none"), out);
            // The refused create wrote no supply file.
            assertFalse(supplyFile("abcd").exists());
            assertFalse(data("data/faa5dca3c3d4354bae1bdde9e5a14b3b").exists());
        }
    }

    @Test
    void createMakesAnEmptySupplyWithTheDefaults() throws Exception {
        try (TestServer server = new TestServer(folder)) {
            // An op creates the supply, and the file holds the name, the default three lore lines,
            // price 50.0 and AutoDrop false.
            String out = server.run("join Alice", "op Alice", "say Alice /supplies create abcd");
            assertTrue(out.contains("[Alice] " + PREFIX + "&aSuccessfully created the supply &7abcd"), out);
            String supply = read(supplyFile("abcd"));
            assertTrue(supply.contains("Name: abcd"), supply);
            assertTrue(supply.contains("- '&bThis is the &7abcd&b supply.'\n- '&bChange this lore by typing'\n- '&7/supplies edit &fabcd'"), supply);
            assertTrue(supply.contains("Price: 50.0"), supply);
            assertTrue(supply.contains("AutoDrop: false"), supply);
            // The supply's contents are saved in the cache folder as a 54-slot inventory with no
            // items.
            String contents = read(new File(folder, "cache/KarmaAPI/inventories-Supplies/d9473775-671d-3ae0-b52b-38fb3202b13a.yml"));
            assertTrue(contents.contains("Size: 54") && contents.contains("Items: {}"), contents);
        }
    }

    @Test
    void createChecksTheNameLengthAndExistingSupplies() throws Exception {
        // 32 characters, the longest name accepted; the same name plus c is rejected.
        String max = "abcdefghijabcdefghijabcdefghijab";
        try (TestServer server = new TestServer(folder)) {
            // abc has 3 characters, one below the minimum of 4; DEFAULT_SUPPLY clashes with
            // default_supply despite the case, and an empty name is refused.
            String out = server.run("join Alice", "op Alice", "say Alice /supplies create abc",
                    "say Alice /supplies create " + max + "c", "say Alice /supplies create " + max,
                    "say Alice /supplies create DEFAULT_SUPPLY", "say Alice /supplies create");
            assertTrue(out.contains("[Alice] " + PREFIX + "&cNames must have 4 characters (min)"), out);
            assertTrue(out.contains("[Alice] " + PREFIX + "&cNames can only have 32 characters (max)"), out);
            assertTrue(out.contains("[Alice] " + PREFIX + "&aSuccessfully created the supply &7" + max), out);
            assertTrue(out.contains("[Alice] " + PREFIX + "&cThe supply &7Default supply&c already exists"), out);
            assertTrue(out.contains("[Alice] " + PREFIX + "&cPlease provide a valid supply name"), out);
            // Neither rejected name left a file behind.
            assertFalse(supplyFile("abc").exists());
            assertFalse(supplyFile(max + "c").exists());
            // The existing supply is left as it was
            assertTrue(read(supplyFile("default_supply")).contains("AutoDrop: true"));
        }
    }

    @Test
    void editOpensTheEditorForOnePlayerAtATime() throws Exception {
        try (TestServer server = new TestServer(folder)) {
            // Alice opens the editor; the icon tag joins the action name with the supply display
            // name.
            String out = server.run("join Alice", "op Alice", "join Bob", "op Bob",
                    "say Alice /supplies edit default_supply", "look Alice");
            assertTrue(out.contains("[look Alice] view \"Default supply\" (54 slots)"), out);
            assertTrue(out.contains("localized \"change_price_onDefault supply\""), out);

            // Bob is refused while Alice edits, even with the name in another case, and an unknown
            // name opens nothing.
            out = server.run("say Bob /supplies edit Default_Supply", "say Bob /supplies edit nosuch", "look Bob",
                    "say Alice /supplies edit default_supply");
            assertTrue(out.contains("[Bob] " + PREFIX + "&cThe supply &7Default supply&c is already being edited by &fAlice"), out);
            assertTrue(out.contains("[Bob] " + PREFIX + "&cThe supply &7nosuch&c does not exists"), out);
            assertTrue(out.contains("[look Bob] view none"), out);
            // Alice reissuing the command while she already edits gets no prefixed message.
            assertFalse(out.contains("[Alice] " + PREFIX), out);
        }
    }

    @Test
    void giveStoresFlaresForThePlayerOthersAndOfflinePlayers() throws Exception {
        try (TestServer server = new TestServer(folder)) {
            // Carol quits before the console gives to her, so she is offline, receives no chat
            // message, and her flare is still stored.
            String out = server.run("join Alice", "op Alice", "join Bob", "join Carol", "quit Carol",
                    "say Alice /supplies give default_supply", "say Alice /supplies give default_supply Bob",
                    "supplies give default_supply Carol");
            String received = PREFIX + "&aYou've received a Default supply&a flare, use /supplies flares to list them";
            assertTrue(out.contains("[Alice] " + received), out);
            assertTrue(out.contains("[Bob] " + received), out);
            assertTrue(out.contains("[Alice] " + PREFIX + "&aYou have a Default supply&a flare to Bob"), out);
            assertTrue(out.contains("\n" + PREFIX + "&aYou have a Default supply&a flare to Carol"), out);
            assertFalse(out.contains("[Carol] " + received), out);
            for (String player : new String[] {"Alice", "Bob", "Carol"}) {
                // Each of the three player data files holds one flare under DEFAULT_ID.
                assertTrue(playerData(player).contains(DEFAULT_ID + ": 1"), player);
            }

            // After rejoining, Carol sees the stored flare as a single redstone torch in her
            // backpack.
            out = server.run("join Carol", "say Carol /supplies flares", "look Carol");
            assertTrue(out.contains("[look Carol] view slot 0: REDSTONE_TORCH x1, name \"Default supply\""), out);
            assertTrue(out.contains("\"&7Flares: &b1\""), out);
        }
    }

    @Test
    void giveAndKeyReportUnknownSuppliesCratesAndPlayers() throws Exception {
        try (TestServer server = new TestServer(folder)) {
            // Breaking 3 64 3 twice creates crate 1, so key 1 is valid; the rest mixes unknown
            // supplies, unknown players and bad crate ids.
            String out = server.run("join Alice", "op Alice", "say Alice /supplies crate",
                    "break Alice 3 64 3", "break Alice 3 64 3",
                    "say Alice /supplies give nosuch", "say Alice /supplies give nosuch Nobody",
                    "say Alice /supplies give default_supply Nobody",
                    "say Alice /supplies key 2", "say Alice /supplies key x Alice", "say Alice /supplies key 1 Nobody");
            String noSupply = PREFIX + "&cThe supply &7nosuch&c does not exists";
            String noPlayer = PREFIX + "&cThe player Nobody is not in bukkit offline player database";
            // A give naming both an unknown supply and an unknown player reports the supply, so
            // two supply errors and two player errors (one from give, one from key) appear.
            assertTrue(TestServer.lines(out, "[Alice] " + noSupply).size() == 2, out);
            assertTrue(TestServer.lines(out, "[Alice] " + noPlayer).size() == 2, out);
            assertTrue(out.contains("[Alice] " + PREFIX + "&cCouldn't find a crate with ID: &72"), out);
            assertTrue(out.contains("[Alice] " + PREFIX + "&cPlease provide a valid crate id"), out);

            out = server.run("supplies give nosuch Alice", "supplies give default_supply Nobody",
                    "supplies key 2 Alice", "supplies key x Alice", "supplies key 1 Nobody");
            assertTrue(TestServer.lines(out, noSupply).size() == 1, out);
            // From the console only one give names the unknown supply; the unknown player shows up
            // again in both give and key.
            assertTrue(TestServer.lines(out, noPlayer).size() == 2, out);
            assertTrue(out.contains(PREFIX + "&cCouldn't find a crate with ID: &72"), out);
            assertTrue(out.contains(PREFIX + "&cPlease provide a valid crate id"), out);
            // Console command errors are shown on the console only, never to Alice.
            assertFalse(out.contains("[Alice]"), out);
            assertFalse(data("data/10920508d5d83eed93d292f193afe7d7").exists());
        }
    }

    @Test
    void keyGivesCrateKeysToThePlayerOthersAndOfflinePlayers() throws Exception {
        try (TestServer server = new TestServer(folder)) {
            // The two breaks on one block create crate 1 for the key commands.
            server.run("join Alice", "op Alice", "join Bob", "join Carol", "quit Carol",
                    "say Alice /supplies crate", "break Alice 3 64 3", "break Alice 3 64 3");
            String out = server.run("say Alice /supplies key 1", "say Alice /supplies key 1 Bob", "supplies key 1 Bob",
                    "supplies key 1 Carol");
            String received = PREFIX + "&aYou've received a &8Crate#&31&a crate key!";
            assertTrue(out.contains("[Alice] " + received), out);
            // Bob gets one key from Alice and one from the console, so his stored count is 2.
            assertTrue(TestServer.lines(out, "[Bob] " + received).size() == 2, out);
            assertTrue(out.contains("[Alice] " + PREFIX + "&aYou gave a &8Crate#&31&a key to Bob"), out);
            assertTrue(out.contains("\n" + PREFIX + "&aYou gave a &8Crate#&31&a key to Carol"), out);
            // Keys are stored by crate id in each player's data, and Carol's is kept while she is
            // offline.
            assertTrue(playerData("Alice").contains("'1': 1"), playerData("Alice"));
            assertTrue(playerData("Bob").contains("'1': 2"), playerData("Bob"));
            assertTrue(playerData("Carol").contains("'1': 1"), playerData("Carol"));
        }
    }

    @Test
    void crateTurnsSelectionModeOnAndOff() throws Exception {
        try (TestServer server = new TestServer(folder)) {
            // The second crate command leaves selection mode, so the break at 3 64 3 is a plain
            // break and the block turns to air; the third command turns selection on again and the
            // break at 4 64 4 selects.
            String out = server.run("join Alice", "op Alice", "say Alice /supplies crate", "say Alice /supplies crate",
                    "break Alice 3 64 3", "block world 3 64 3", "say Alice /supplies crate", "break Alice 4 64 4");
            assertTrue(TestServer.lines(out, "[Alice] " + PREFIX + "&7Crate selection mode, break the block you want to be a crate pos").size() == 2, out);
            assertTrue(out.contains("[Alice] " + PREFIX + "&cYou've left crate selection mode"), out);
            // Off, a break is a plain break; on again, it selects
            assertTrue(out.contains("[block world 3 64 3] type AIR"), out);
            assertTrue(TestServer.lines(out, "Crate position selected").size() == 1, out);
            // The only selection message must come after the last entry message, from the break
            // made once selection was back on.
            assertTrue(out.indexOf("Crate position selected") > out.lastIndexOf("Crate selection mode"), out);
        }
    }
}
