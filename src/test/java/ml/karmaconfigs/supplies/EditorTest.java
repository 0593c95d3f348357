/*
 * Checks the supply editor reached by /supplies edit. Each test starts a TestServer on its own
 * temporary folder with Alice editing default_supply. It clicks buttons by slot number, answers
 * their chat prompts with say lines, and asserts both on the printed view and on the supply and
 * contents files the plugin writes. Supply files are found by recomputing their names from the
 * supply name, so renames and removals are checked through which files exist.
 */
package ml.karmaconfigs.supplies;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The supply editor ({@code /supplies edit <name>}): its buttons and the chat input they ask for
 */
class EditorTest {

    /**
     * Contents cache file the tests check for default_supply: it must vanish on rename or removal,
     * and it must stay without emeralds after a cancelled contents edit.
     */
    private static final String DEFAULT_CONTENTS = "cache/KarmaAPI/inventories-Supplies/0c06f624-05b4-3de5-b647-f96eb0eece90.yml";

    @TempDir
    File folder;

    /**
     * Name-based UUID of "Supply: " plus the lower-cased name. Because of the lower-casing, e.g.
     * Big_Box and big_box give the same UUID and therefore the same file.
     */
    private static UUID id(final String name) {
        return UUID.nameUUIDFromBytes(("Supply: " + name.toLowerCase()).getBytes(StandardCharsets.UTF_8));
    }

    private File supplyFile(final String name) {
        return new File(folder, "plugins/Supplies/supplies/" + id(name).toString().replace("-", "") + ".supply");
    }

    private String read(final File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * The caller owns the returned server and must close it; every test does so with
     * try-with-resources.
     */
    private TestServer editing() throws Exception {
        TestServer server = new TestServer(folder);
        server.run("join Alice", "op Alice", "say Alice /supplies edit default_supply");
        return server;
    }

    @Test
    void editorButtonsWithChatInputChangeTheSupplyAsTheEditorShows() throws Exception {
        try (TestServer server = editing()) {
            // Slot 38 asks for a new name. Underscores show as spaces in the title and lore, while
            // the file keeps the typed form.
            String out = server.run("click Alice 38", "say Alice Big_Box", "wait 1", "look Alice");
            assertTrue(out.contains("[look Alice] view \"Big Box\" (54 slots)"), out);
            assertTrue(out.contains("\"&7Current name: &bBig Box\""), out);
            assertTrue(read(supplyFile("Big_Box")).contains("Name: Big_Box"));
            // Renaming moves the supply: neither the old file nor its contents cache remains.
            assertFalse(supplyFile("default_supply").exists());
            assertFalse(new File(folder, DEFAULT_CONTENTS).exists());

            // Slot 42 collects lore lines until confirm. "check" prints the lines gathered so far
            // without ending the input, and "&a" stays a raw code in the stored lore.
            out = server.run("click Alice 42", "say Alice &aFirst line", "say Alice Second line", "say Alice check",
                    "say Alice Third line", "say Alice confirm", "wait 1", "look Alice");
            assertTrue(out.contains("[Alice] &7Supplies &f> &7Added lore line: &fSecond line\n[Alice] &aFirst line\n[Alice] Second line\n"
                    + "[Alice] &7Supplies &f> &7Added lore line: &fThird line\n"), out);
            assertTrue(out.contains("[look Alice] view \"Big Box\""), out);
            assertTrue(out.contains("\"&7Current lore:\" | \"&aFirst line\" | \"Second line\" | \"Third line\"\n"), out);

            // Slot 49 takes the price, shown and saved as 12.5.
            out = server.run("click Alice 49", "say Alice 12.5", "wait 1", "look Alice");
            assertTrue(out.contains("\"&7Current price: &b12.5\""), out);
            assertTrue(read(supplyFile("Big_Box")).contains("Price: 12.5"));

            // Slot 20 answered with "open" shows the contents for editing. The emerald and gold
            // stacks given here are moved in by the clicks on 81 and 82 and kept by confirm.
            server.run("click Alice 20", "say Alice open", "wait 1", "give Alice EMERALD 5", "give Alice GOLD_INGOT 7");
            out = server.run("click Alice 81", "click Alice 82", "say Alice confirm", "wait 1", "look Alice");
            assertTrue(out.contains("[look Alice] view \"Big Box\""), out);
            out = server.run("click Alice 20", "say Alice open", "wait 1", "look Alice");
            assertTrue(out.contains("[look Alice] view \"&cSupply editor\""), out);
            // The three diamonds already in slot 0 stay, and the moved stacks land at 4 and 5.
            assertTrue(out.contains("view slot 0: DIAMOND x3"), out);
            assertTrue(out.contains("view slot 4: EMERALD x5"), out);
            assertTrue(out.contains("view slot 5: GOLD_INGOT x7"), out);
        }
    }

    @Test
    void cancelEndsAnyInputLeavingTheSupplyAsItWas() throws Exception {
        try (TestServer server = editing()) {
            // Cancel in the middle of lore input drops the typed line and keeps default_supply's
            // two original lore lines.
            String out = server.run("click Alice 42", "say Alice Lost line", "say Alice cancel", "wait 1", "look Alice");
            assertTrue(out.contains("[look Alice] view \"Default supply\""), out);
            assertTrue(out.contains("\"&7Current lore:\" | \"&aThis is&7 default_supply&a supply\" | \"&aDrop it to see its contents!\"\n"), out);

            // Back to no input: chat is chat again
            out = server.run("say Alice hello", "wait 1");
            assertTrue(out.contains("[Alice] <Alice> hello"), out);

            // The cancelled lines are gone
            out = server.run("click Alice 42", "say Alice Kept line", "say Alice confirm", "wait 1", "look Alice");
            assertTrue(out.contains("\"&7Current lore:\" | \"Kept line\"\n"), out);

            // Cancel during contents editing discards the moved emeralds, so the contents file
            // never gets them.
            out = server.run("click Alice 20", "say Alice open", "wait 1", "give Alice EMERALD 5", "click Alice 81",
                    "say Alice cancel", "wait 1", "look Alice");
            assertTrue(out.contains("[look Alice] view \"Default supply\""), out);
            assertFalse(read(new File(folder, DEFAULT_CONTENTS)).contains("EMERALD"));
        }
    }

    @Test
    void badPriceAndTakenNameAreRefusedAndTheInputGoesOn() throws Exception {
        try (TestServer server = editing()) {
            // Other_box is created first, so that the rename below hits a taken name.
            server.run("say Alice /supplies create Other_box");

            // A comma decimal is refused. The view stays closed and the input stays open, so the
            // next line "7" is read as the price and shown as 7.0.
            String out = server.run("click Alice 49", "say Alice 12,5", "wait 1", "look Alice");
            assertTrue(out.contains("[Alice] &7Supplies &f> &cPlease check the price format"), out);
            assertTrue(out.contains("[look Alice] view none"), out);
            assertTrue(read(supplyFile("default_supply")).contains("Price: 50"));
            out = server.run("say Alice 7", "wait 1", "look Alice");
            assertTrue(out.contains("\"&7Current price: &b7.0\""), out);

            // The name check ignores case: other_BOX collides with Other_box, and that supply
            // keeps its own price.
            out = server.run("click Alice 38", "say Alice other_BOX", "wait 1", "look Alice");
            assertTrue(out.contains("[Alice] &7Supplies &f> &cThe supply &7Other box&c already exists"), out);
            assertTrue(out.contains("[look Alice] view none"), out);
            assertTrue(supplyFile("default_supply").exists());
            assertTrue(read(supplyFile("Other_box")).contains("Price: 50"));
            // The contents can't be written under the new name: the old supply keeps them
            new File(folder, "cache/KarmaAPI/inventories-Supplies/" + id("Fresh_box") + ".yml").mkdirs();
            out = server.run("say Alice Fresh_box", "wait 1", "look Alice");
            assertTrue(out.contains("[look Alice] view \"Fresh box\""), out);
            assertTrue(supplyFile("default_supply").exists() && new File(folder, DEFAULT_CONTENTS).exists());
        }
    }

    @Test
    void toggleAutoDropsFlipsTheSupplyAndTheButton() throws Exception {
        try (TestServer server = editing()) {
            // Each click on slot 24 flips AutoDrop. The first click gives false with a red pane,
            // the second gives true with a lime pane, and each value is saved at once.
            String out = server.run("click Alice 24", "look Alice");
            assertTrue(out.contains("view slot 24: RED_STAINED_GLASS_PANE x1"), out);
            assertTrue(out.contains("\"&7Current value: &bfalse\""), out);
            assertTrue(read(supplyFile("default_supply")).contains("AutoDrop: false"));

            out = server.run("click Alice 24", "look Alice");
            assertTrue(out.contains("view slot 24: LIME_STAINED_GLASS_PANE x1"), out);
            assertTrue(out.contains("\"&7Drops: &btrue\""), out);
            assertTrue(read(supplyFile("default_supply")).contains("AutoDrop: true"));
        }
    }

    @Test
    void removeSupplyDeletesItAndItsContents() throws Exception {
        try (TestServer server = editing()) {
            // Slot 53 removes the supply at once, closing the view and deleting both its file and
            // its contents cache.
            String out = server.run("click Alice 53", "look Alice");
            assertTrue(out.contains("[Alice] &7Supplies &f> &aSuccessfully removed the supply &7Default supply"), out);
            assertTrue(out.contains("[look Alice] view none"), out);
            assertFalse(supplyFile("default_supply").exists());
            assertFalse(new File(folder, DEFAULT_CONTENTS).exists());

            // After the removal, editing the same name reports that the supply does not exist.
            out = server.run("say Alice /supplies edit default_supply");
            assertTrue(out.contains("The supply &7default_supply&c does not exists"), out);
        }
    }
}
