/*
 * Drives the buy and flares menus through chat commands and clicks on a TestServer, then reads the
 * output of look, money and bank commands to check menu contents, charges and granted flares. A
 * purchase opens the shop, clicks a slot and reads the action bar reply; bought flares show in the
 * flares menu, and taking one moves a torch into the inventory. The money and bank commands add
 * the given amount and print the new balance, so an amount of 0 only reads it. Each test gets its
 * own temp folder, so supplies created in one test do not reach another.
 */
package ml.karmaconfigs.supplies;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The buy menu (/supplies buy) and the flares menu (/supplies flares): buying through Vault, the
 * bank fallback, the refusals, taking flares out and paging
 */
class ShopTest {

    @TempDir
    File folder;

    /** Buys the supply in shop slot SLOT; the action bar answer comes on the next tick */
    private static String buy(final TestServer server, final int slot) {
        // Each call reopens the shop, so the slot refers to the first page as freshly built.
        return server.run("say Alice /supplies buy", "click Alice " + slot, "wait 1");
    }

    private static long count(final String look, final String text) {
        // Only view slot lines count, so matches in the player's own inventory lines are ignored.
        return TestServer.lines(look, "view slot").stream().filter(line -> line.contains(text)).count();
    }

    @Test
    void buyingAFlareShowsThePricesAndChargesTheBuyer() throws Exception {
        try (TestServer server = new TestServer(folder)) {
            server.run("join Alice", "op Alice", "say Alice /supplies create AlphaOne", "say Alice /supplies create BetaTwo", "money Alice 100");

            String shop = server.run("say Alice /supplies buy", "look Alice");
            assertTrue(shop.contains("view \"&7Supplies shop\" (54 slots)"), shop);
            assertTrue(shop.contains("name \"AlphaOne\", localized \"buy_supplyAlphaOne\", lore \" \" | \"&bThis is the &7AlphaOne&b supply.\""), shop);
            assertTrue(shop.contains("name \"BetaTwo\", localized \"buy_supplyBetaTwo\""), shop);
            // Three entries at 50.0 each: the default supply, AlphaOne and BetaTwo.
            assertEquals(3, count(shop, "\"&7Price: &b50.0\""), shop);

            String slot = TestServer.lines(shop, "buy_supplyBetaTwo").get(0);
            // The slot number is cut from the matched look line, so view slot 1: gives 1, and the
            // action bar reply is waited for because it comes later.
            String bought = server.run("click Alice " + slot.replaceAll(".*view slot (\\d+):.*", "$1")) + server.waitFor("(action bar)", 20);
            assertTrue(bought.contains("[Alice] (action bar) &7Supplies &f> &aThanks &7Alice&a for the purchase of &7BetaTwo"), bought);
            String after = server.run("money Alice 0", "look Alice", "say Alice /supplies flares", "look Alice");
            // 100 minus the 50.0 price leaves 50.
            assertTrue(after.contains("[Vault] Alice balance: 50 (+0)"), after);
            // The purchase closes the shop, so the player views nothing.
            assertTrue(after.contains("view none"), after);
            assertTrue(after.contains("REDSTONE_TORCH x1, name \"BetaTwo\", localized \"take_supplyBetaTwo\""), after);
            // Only bought flares are listed, and AlphaOne was never bought.
            assertFalse(after.contains("AlphaOne"), after);
        }
    }

    @Test
    void takingAFlareGivesTheTorchUntilTheInventoryIsFull() throws Exception {
        try (TestServer server = new TestServer(folder)) {
            server.run("join Alice", "op Alice", "say Alice /supplies create AlphaOne", "supplies give AlphaOne Alice", "supplies give AlphaOne Alice");

            String flares = server.run("say Alice /supplies flares", "look Alice");
            assertTrue(flares.contains("view \"&7Your flares\" (54 slots)"), flares);
            // Two gives of the same supply stack into one entry of two torches, with the count in
            // the last lore line.
            assertTrue(flares.contains("view slot 0: REDSTONE_TORCH x2, name \"AlphaOne\", localized \"take_supplyAlphaOne\", lore \" \" | \"&bThis is the &7AlphaOne&b supply.\" | \"&bChange this lore by typing\" | \"&7/supplies edit &fAlphaOne\" | \" \" | \"&7Flares: &b2\""), flares);

            String taken = server.run("click Alice 0", "look Alice", "say Alice /supplies flares", "look Alice");
            assertTrue(taken.contains("[Alice] &7Supplies &f> &aYou've taken a AlphaOne flare, you can't store it back!"), taken);
            // The torch taken out carries a different localized id and loses the Flares lore line.
            assertTrue(taken.contains("inventory slot 0: REDSTONE_TORCH x1, name \"AlphaOne\", localized \"supply_dcb84eb6-3ace-355d-961c-5e17c5173f29\", lore \" \" | \"&bThis is the &7AlphaOne&b supply.\" | \"&bChange this lore by typing\" | \"&7/supplies edit &fAlphaOne\""), taken);
            assertTrue(taken.contains("view slot 0: REDSTONE_TORCH x1, name \"AlphaOne\"") && taken.contains("\"&7Flares: &b1\""), taken);

            server.run("close Alice");
            // 35 stacks of stone fill every player inventory slot except slot 0, which holds the
            // torch.
            for (int i = 1; i < 36; i++) {
                server.run("give Alice STONE 64");
            }
            String full = server.run("say Alice /supplies flares", "click Alice 0") + server.waitFor("(action bar)", 20) + server.run("look Alice", "say Alice /supplies flares", "look Alice");
            assertTrue(full.contains("[Alice] (action bar) &7Supplies &f> &cYour inventory is full"), full);
            // The full inventory gets no second torch, and slot 0 keeps its single one.
            assertTrue(full.contains("inventory slot 0: REDSTONE_TORCH x1") && !full.contains("REDSTONE_TORCH x2"), full);
            // The refused take leaves the flare in the menu.
            assertTrue(full.contains("\"&7Flares: &b1\""), full);
        }
    }

    @Test
    void shortMoneyFallsBackToABankSheOwnsOrBelongsTo() throws Exception {
        try (TestServer server = new TestServer(folder)) {
            // Alice's 30 is short of the 50 price; Bob owns both banks and Alice belongs to
            // neither yet.
            server.run("join Alice", "join Bob", "money Alice 30", "bank Shared Bob 100", "bank Bobs Bob 1000");

            // Banks that are not hers do not pay (Bobs is listed first by the economy)
            String refused = buy(server, 0);
            assertTrue(refused.contains("&cYou can't afford the supply &7Default supply"), refused);

            // As a member, the bank pays and her own money stays
            server.run("bank Shared member Alice");
            String bought = buy(server, 0);
            assertTrue(bought.contains("&aThanks &7Alice&a for the purchase"), bought);
            String paid = server.run("money Alice 0", "bank Shared Bob 0");
            // Shared pays: 100 - 50 = 50, and Alice keeps her 30.
            assertTrue(paid.contains("Alice balance: 30 (+0)") && paid.contains("bank Shared (owner Bob) balance: 50"), paid);

            // Her own money comes first when it is enough
            server.run("money Alice 70");
            bought = buy(server, 0);
            assertTrue(bought.contains("&aThanks"), bought);
            paid = server.run("money Alice 0", "bank Shared Bob 0");
            // Alice has 30 + 70 = 100 and pays herself down to 50, while Shared stays at 50.
            assertTrue(paid.contains("Alice balance: 50 (+0)") && paid.contains("bank Shared (owner Bob) balance: 50"), paid);

            // As an owner, her bank pays; a member bank with too little is passed over
            server.run("money Alice -20", "bank Shared Bob -10", "bank Own Alice 60");
            // Alice has 50 - 20 = 30 and Shared 50 - 10 = 40, both under 50, so only her own bank
            // Own, with 60, can pay and is left with 10; Bobs keeps 1000.
            bought = buy(server, 0);
            assertTrue(bought.contains("&aThanks"), bought);
            paid = server.run("money Alice 0", "bank Shared Bob 0", "bank Own Alice 0", "bank Bobs Bob 0", "say Alice /supplies flares", "look Alice");
            assertTrue(paid.contains("Alice balance: 30 (+0)") && paid.contains("bank Shared (owner Bob) balance: 40"), paid);
            assertTrue(paid.contains("bank Own (owner Alice) balance: 10") && paid.contains("bank Bobs (owner Bob) balance: 1000"), paid);
            assertTrue(paid.contains("\"&7Flares: &b3\""), paid);
        }
    }

    @Test
    void refusesWithoutEnoughMoneyOrWithoutAnEconomy() throws Exception {
        try (TestServer server = new TestServer(folder)) {
            // 49 is one short of the 50 price.
            server.run("join Alice", "money Alice 49");
            String out = buy(server, 0) + server.run("look Alice", "money Alice 0", "say Alice /supplies flares", "look Alice");
            assertTrue(out.contains("[Alice] (action bar) &7Supplies &f> &cYou can't afford the supply &7Default supply"), out);
            // Nothing was bought: the shop closed and the balance is still 49.
            assertTrue(out.contains("view none") && out.contains("Alice balance: 49 (+0)"), out);
            assertFalse(out.contains("REDSTONE_TORCH"), out);
        }

        // A separate folder, with Vault passed as left out of the server, so no economy is hooked.
        try (TestServer server = new TestServer(new File(folder, "noeco"), "Vault")) {
            server.run("join Alice");
            String out = buy(server, 0) + server.run("look Alice", "say Alice /supplies flares", "look Alice");
            assertTrue(out.contains("[Alice] (action bar) &7Supplies &f> &cCan't buy without server economy!"), out);
            assertTrue(out.contains("view none"), out);
            assertFalse(out.contains("REDSTONE_TORCH"), out);
        }
    }

    @Test
    void pagesHoldFortyFiveAndStopAtTheEnds() throws Exception {
        try (TestServer server = new TestServer(folder)) {
            server.run("join Alice", "op Alice");
            // Supply10 to Supply53 are 44 supplies, and with the default that makes 45, exactly
            // one page.
            for (int i = 10; i < 54; i++) {
                server.run("say Alice /supplies create Supply" + i);
            }

            // 45 supplies fit on one page
            String one = server.run("say Alice /supplies buy", "look Alice");
            assertEquals(45, count(one, "ENDER_CHEST"), one);
            assertFalse(one.contains("ARROW"), one);

            // A 46th supply and one flare of each of the 46 supplies push both menus onto a second
            // page.
            server.run("say Alice /supplies create Supply54", "supplies give default_supply Alice");
            for (int i = 10; i < 55; i++) {
                server.run("supplies give Supply" + i + " Alice");
            }
            for (String menu : new String[] {"buy", "flares"}) {
                String item = menu.equals("buy") ? "ENDER_CHEST" : "REDSTONE_TORCH";
                // On the first page slot 45 is empty, so clicking it leaves the page as it is.
                String first = server.run("say Alice /supplies " + menu, "click Alice 45", "look Alice");
                assertEquals(45, count(first, item), first);
                assertTrue(first.contains("view slot 53: ARROW x1, name \"&7Next page\", localized \"next\""), first);
                assertFalse(first.contains("view slot 45:"), first);

                // The second page holds the one supply left over; each of the two looks counts it
                // once, and the second click on 53 finds no next arrow and stays put.
                String second = server.run("click Alice 53", "look Alice", "click Alice 53", "look Alice");
                assertEquals(2, count(second, item), second);
                assertEquals(2, count(second, "view slot 45: ARROW x1, name \"&7Previous page\", localized \"back\""), second);
                assertFalse(second.contains("view slot 53:"), second);

                // The previous arrow in slot 45 returns to the full first page.
                String back = server.run("click Alice 45", "look Alice");
                assertEquals(45, count(back, item), back);
                server.run("close Alice");
            }
        }
    }
}
