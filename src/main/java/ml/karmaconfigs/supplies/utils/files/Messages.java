/*
 * Builds the plugin's player-facing texts from messages.yml in the plugin data folder. Each method
 * reads one key, falls back to a built-in default when the key is absent, and fills in
 * placeholders such as {supply}, {player} or {crate}. All instances share one static
 * KarmaYamlManager loaded when the class initializes; manager.reload refreshes it, so later calls
 * return the new text. Supply and crate names are stored with "-color-" in place of "&", so
 * methods turn them back into "&" codes before inserting them, and some also strip "-random-". No
 * colour translation happens here: callers get the raw "&" codes.
 */
package ml.karmaconfigs.supplies.utils.files;

import java.io.File;

import ml.karmaconfigs.supplies.Supplies;
import ml.karmaconfigs.supplies.shaded.karmapi.common.karmafile.karmayaml.KarmaYamlManager;
import ml.karmaconfigs.supplies.shaded.karmapi.common.karmafile.karmayaml.YamlReloader;
import ml.karmaconfigs.supplies.utils.files.crates.Crate;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.permissions.Permission;

/**
 * Supplies messages class
 */
@SuppressWarnings("unused")
public final class Messages implements Supplies {

    private final static File msg = new File(plugin.getDataFolder(), "messages.yml");
    /**
     * Static and shared by every Messages instance, so a reload through manager affects all of
     * them at once.
     */
    private final static KarmaYamlManager messages;

    static {
        messages = new KarmaYamlManager(msg);
    }

    public interface manager {

        /**
         * Reloads the messages file
         *
         * @return if the messages file has been reloaded
         */
        static boolean reload() {
            // Returns false instead of propagating when the manager has no reloader or the reload
            // throws; any Throwable is swallowed, so the caller only learns success or failure.
            try {
                YamlReloader reloader = messages.getReloader();

                if (reloader != null) {
                    reloader.reload();
                    return true;
                }

                return false;
            } catch (Throwable ex) {
                return false;
            }
        }
    }

    public final String prefix() {
        return messages.getString("Prefix", "&7Supplies &f> ");
    }

    public final String permission(final Permission perm) {
        String str = messages.getString("Permission", "&cYou don't have the permission &7{permission}");
        // Only the {permission} placeholder is replaced, with the permission's node name; other
        // text in the configured message is returned as written.
        return str.replace("{permission}", perm.getName());
    }

    public final String localizer(final double distance) {
        String str = messages.getString("Localizer", "&7Supply distance: &b{blocks}");

        // String.valueOf keeps the full double text, so a distance of 12.0 shows as "12.0" and
        // 7.333 as "7.333"; any rounding must happen before this call.
        return str.replace("{blocks}", String.valueOf(distance));
    }

    public final String insufficientArguments() {
        return messages.getString("InsufficientArguments", "&cInsufficient arguments, type /supplies help");
    }

    public final String unknownArg(final String arg) {
        String str = messages.getString("UnknownSubArg", "&cUnknown sub-arg ( {argument} ), type /supplies help");
        return str.replace("{argument}", arg);
    }

    public final String specifyName() {
        return messages.getString("SpecifyName", "&cPlease provide a valid supply name");
    }

    public final String specifyId() {
        return messages.getString("SpecifyId", "&cPlease provide a valid crate id");
    }

    public final String supplyCreated(final Supply supply) {
        String str = messages.getString("SupplyCreated", "&aSuccessfully created the supply &7{supply}");
        // Supply names keep "&" stored as "-color-", so a stored name "-color-aGold" is shown as
        // "&aGold".
        return str.replace("{supply}", supply.getName().replace("-color-", "&"));
    }

    /**
     * Unlike the Supply-based methods, this takes a plain String and inserts it unchanged, with no
     * "-color-" conversion.
     */
    public final String supplyRemoved(final String supply) {
        String str = messages.getString("SupplyRemove", "&aSuccessfully removed the supply &7{supply}");
        return str.replace("{supply}", supply);
    }

    public final String notBelongs() {
        return messages.getString("NotBelongs", "&cThat supply doesn't belongs to you!");
    }

    public final String nameTooBig() {
        // The 32 and 4 character limits appear only in the default text; nothing here checks a
        // name's length, so a custom message can state other numbers.
        return messages.getString("NameTooBig", "&cNames can only have 32 characters (max)");
    }

    public final String nameTooShort() {
        return messages.getString("NameTooShort", "&cNames must have 4 characters (min)");
    }

    public final String inventoryFull() {
        return messages.getString("InventoryFull", "&cYour inventory is full");
    }

    public final String supplyNotExists(final String supply) {
        String str = messages.getString("SupplyNotExists", "&cThe supply &7{supply}&c does not exists");
        return str.replace("{supply}", supply);
    }

    public final String supplyAlreadyExists(final Supply supply) {
        String str = messages.getString("SupplyAlreadyExists", "&cThe supply &7{supply}&c already exists");
        return str.replace("{supply}", supply.getName().replace("-color-", "&"));
    }

    public final String supplyAlreadyEdited(final Supply supply, final Player player) {
        String str = messages.getString("SupplyAlreadyEditing", "&cThe supply &7{supply}&c is already being edited by &f{player}");

        // The name comes from the server's offline-player record for the UUID; when that record
        // has no name, the online player's own name is used, so {player} is never filled with
        // null.
        String real_name = plugin.getServer().getOfflinePlayer(player.getUniqueId()).getName();
        if (real_name == null) {
            real_name = player.getName();
        }

        return str
                .replace("{supply}", supply.getName().replace("-color-", "&"))
                .replace("{player}", real_name);
    }

    public final String changeName() {
        return messages.getString("ChangeName", "&7Now changing supply | crate name, type in the chat the new name, type '&ecancel&7' to cancel");
    }

    public final String changeLore() {
        return messages.getString("ChangeLore", "&7Now setting supply lore, type in the chat line by line the new lore, type '&ecancel&7' to cancel, '&econfirm&7' to save and '&echeck&7' to display the new lore result");
    }

    public final String changePrice() {
        return messages.getString("ChangePrice", "&7Now changing supply price, type in the chat the new value ( use . as decimal spacer [50.75] ), to cancel type '&ecancel&7'");
    }

    public final String changeContents() {
        return messages.getString("ChangeContents", "&7To open the supply contents gui type '&eopen&7', to save the new contents, type '&econfirm&7' and type '&ecancel&7' to cancel");
    }

    public final String newLine(final String line) {
        String str = messages.getString("AddedLine", "&7Added lore line: &f{lore}");
        return str.replace("{lore}", line);
    }

    public final String invalidPrice() {
        return messages.getString("InvalidPrice", "&cPlease check the price format, use '.' as decimal spacer ( 50.75 = 50'75$ )");
    }

    public final String randomDrop(final Location location) {
        String str = messages.getString("RandomDrop", "&7A supply is being dropped at &f{world}&7, at X:&f{x}&7 Y:&f{y}&7 Z:&f{z}");
        String world = location.getWorld().getName();
        // Coordinates are cut at the decimal point by splitting their string form, which truncates
        // toward zero: X 120.75 gives "120" and X -3.5 gives "-3", not "-4".
        String x = String.valueOf(location.getX()).split("\\.")[0];
        String y = String.valueOf(location.getY()).split("\\.")[0];
        String z = String.valueOf(location.getZ()).split("\\.")[0];

        // Placeholders are replaced in turn on the result of the previous replace, so a world name
        // containing "{x}" would itself be replaced by the X value.
        return str
                .replace("{world}", world)
                .replace("{x}", x)
                .replace("{y}", y)
                .replace("{z}", z);
    }

    public final String regionBlocked() {
        return messages.getString("RegionBlocked", "&cYou can't call for supplies in that region!");
    }

    public final String noEconomy() {
        return messages.getString("NoEconomy", "&cCan't buy without server economy!");
    }

    public final String cantAfford(final Supply supply) {
        String str = messages.getString("NoEnoughMoney", "&cYou can't afford the supply &7{supply}");
        // Same "-color-" to "&" conversion as supplyCreated, applied to the supply's formatted
        // name.
        return str.replace("{supply}", supply.getName().replace("-color-", "&"));
    }

    public final String supplyBought(final Player buyer, final Supply supply) {
        String str = messages.getString("SupplyBought", "&aThanks &7{player}&a for the purchase of &7{supply}");
        // Same lookup as supplyAlreadyEdited: the offline record's name first, then the online
        // player's name when the record has none.
        OfflinePlayer off_player = plugin.getServer().getOfflinePlayer(buyer.getUniqueId());
        String name = off_player.getName();
        if (name == null) {
            name = buyer.getName();
        }

        return str
                .replace("{player}", name)
                .replace("{supply}", supply.getName().replace("-color-", "&"));
    }

    public final String crateMode() {
        return messages.getString("CrateMode", "&7Crate selection mode, break the block you want to be a crate pos");
    }

    public final String outCrateMode() {
        return messages.getString("OutCrateMode", "&cYou've left crate selection mode");
    }

    public final String alreadyCrate() {
        return messages.getString("AlreadyCrate", "&cThe block you selected is already a crate!");
    }

    public final String crateConfirm() {
        return messages.getString("CrateConfirm", "&7Crate position selected, please break that block again to confirm");
    }

    public final String crateCreated() {
        return messages.getString("CrateCreated", "&aCrate created, right click ( while sneaking ) the crate to configure it");
    }

    public final String crateRemoved() {
        return messages.getString("CrateRemoved", "&aCrate successfully removed");
    }

    public final String crateNotFound(final int crateID) {
        String str = messages.getString("CrateNotFound", "&cCouldn't find a crate with ID: &7{id}");
        return str.replace("{id}", String.valueOf(crateID));
    }

    public final String receivedFlare(final Supply supply) {
        String str = messages.getString("ReceivedFlare", "&aYou've received a {supply}&a flare, use /supplies flares to list them");

        // "-random-" is removed before "-color-" is converted, so a stored name
        // "-random--color-cAir" becomes "&cAir".
        return str.replace("{supply}", supply.getName().replace("-random-", "").replace("-color-", "&"));
    }

    public final String gaveFlare(final Supply supply, final OfflinePlayer player) {
        String str = messages.getString("GaveFlare", "&aYou have a {supply}&a flare to {player}");
        // The UUID string is the default and is replaced by the player's name only when the server
        // knows one, so players without a known name appear by UUID.
        String name = player.getUniqueId().toString();
        if (player.getName() != null)
            name = player.getName();

        return str
                .replace("{supply}", supply.getName().replace("-random-", "").replace("-color-", "&"))
                .replace("{player}", name);
    }

    public final String receivedKey(final Crate crate) {
        String str = messages.getString("ReceivedKey", "&aYou've received a {crate}&a crate key!");

        // Crate names follow the same stored format as supply names, so the same two replacements
        // are applied.
        return str.replace("{crate}", crate.getName().replace("-random-", "").replace("-color-", "&"));
    }

    public final String gaveKey(final Crate crate, final OfflinePlayer player) {
        String str = messages.getString("GaveKey", "&aYou gave a {crate}&a key to {player}");
        // Same name-or-UUID choice as gaveFlare.
        String name = player.getUniqueId().toString();
        if (player.getName() != null)
            name = player.getName();

        // {crate} is replaced first and {player} second on the resulting string.
        return str.replace("{crate}", crate.getName().replace("-random-", "").replace("-color-", "&")).replace("{player}", name);
    }

    public final String flareOut(final Supply supply) {
        String str = messages.getString("FlareOut", "&aYou've taken a {supply} flare, you can't store it back!");

        // The default text says the flare can't be stored back; this method only builds the
        // message and enforces nothing.
        return str.replace("{supply}", supply.getName().replace("-random-", "").replace("-color-", "&"));
    }

    public final String crateEmpty() {
        return messages.getString("CrateEmpty", "&cThis crate is not linked with any supply!");
    }

    public final String noKey(final Crate crate) {
        String str = messages.getString("NoKey", "&cYou don't have a {crate}&c key");

        // Uses the same crate-name cleanup as receivedKey, so both messages show a crate under the
        // same name.
        return str.replace("{crate}", crate.getName().replace("-random-", "").replace("-color-", "&"));
    }

    public final String playerError(final String player) {
        // The name is inserted exactly as the caller passed it, so it shows whatever text was
        // typed even when no player matches.
        String str = messages.getString("PlayerError", "&cThe player {player} is not in bukkit offline player database");
        return str.replace("{player}", player);
    }

    public final String destroyAll() {
        return messages.getString("DestroyAll", "&aDestroyed all random drop supplies");
    }
}
