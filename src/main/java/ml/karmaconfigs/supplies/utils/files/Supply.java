package ml.karmaconfigs.supplies.utils.files;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import ml.karmaconfigs.supplies.Supplies;
import ml.karmaconfigs.supplies.shaded.karmapi.bukkit.inventories.InventoryDeserializer;
import ml.karmaconfigs.supplies.shaded.karmapi.bukkit.inventories.InventorySerializer;
import ml.karmaconfigs.supplies.shaded.karmapi.common.karmafile.KarmaFile;
import ml.karmaconfigs.supplies.shaded.karmapi.common.utils.FileUtilities;
import ml.karmaconfigs.supplies.shaded.karmapi.common.utils.StringUtils;
import ml.karmaconfigs.supplies.utils.files.crates.Crate;
import ml.karmaconfigs.supplies.utils.user.User;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

/**
 * Supplies supply class
 */
public final class Supply implements Supplies {

    private KarmaFile supply;
    private final String name;
    private UUID supply_uuid;

    private final static HashMap<UUID, UUID> edited = new HashMap<>();

    /**
     * Initializes the supply class from a name
     *
     * @param _name the supply name
     */
    public Supply(final String _name) {
        // "&" is stored as "-color-" so the name is safe as stored text; display code reverses
        // this.
        name = _name.replace("&", "-color-");

        // The id is derived from the lower-cased name, so names differing only in case map to the
        // same supply file.
        supply_uuid = UUID.nameUUIDFromBytes(("Supply: " + name.toLowerCase()).getBytes(StandardCharsets.UTF_8));
        // File name is the id with dashes removed plus ".supply", e.g. "1234abcd-..." becomes
        // "1234abcd....supply".
        supply = new KarmaFile(plugin, supply_uuid.toString().toLowerCase().replace("-", "") + ".supply", "supplies");
        supply.setBroadcastOptions(false, false);
    }

    /**
     * Initializes the supply class from a unique id
     *
     * @param id the supply id
     * @throws IllegalArgumentException if the target supply file don't even exists
     */
    public Supply(final UUID id) throws IllegalArgumentException {
        String idName = id.toString().toLowerCase().replace("-", "");
        supply = new KarmaFile(plugin, idName + ".supply", "supplies");

        // Only existing files can be opened by id; a missing file throws rather than creating an
        // empty supply.
        if (supply.exists()) {
            name = supply.getString("Name", idName);
            supply_uuid = id;
        } else {
            throw new IllegalArgumentException(StringUtils.formatString("Failed to find supply file with id {0} ( {1}.supply )", id, idName));
        }
    }

    /**
     * Create the file
     */
    public final void create() {
        if (!supply.exists()) {
            supply.create();

            // The name was already encoded in the constructor, so this replace is a no-op for
            // names built from it.
            supply.set("Name", name.replace("&", "-color-"));
            supply.set("UUID", supply_uuid.toString());
        }
    }

    /**
     * Remove the file
     */
    public final void remove() {
        try {
            Files.delete(supply.getFile().toPath());

            // The contents are kept in a separate inventory cache file keyed by the supply id,
            // which also has to go.
            File inventory_file = new File(FileUtilities.getServerFolder() + File.separator + "cache" + File.separator + "KarmaAPI" + File.separator + "inventories-Supplies", supply_uuid.toString() + ".yml");
            if (inventory_file.exists()) {
                Files.delete(inventory_file.toPath());
            }

            edited.remove(supply_uuid);

            // After removal this object is unusable: any later call that touches the file or id
            // will fail.
            supply_uuid = null;
            supply = null;
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Save the supply with a new name
     *
     * @param name the supply new name
     * @throws IllegalArgumentException if the new supply name already exists
     */
    public final void saveName(final String name) throws IllegalArgumentException {
        // Renaming copies everything to a new file keyed by the new name, because the file name is
        // derived from the name.
        Supply renamed = new Supply(name);
        if (!renamed.exists()) {
            renamed.create();

            renamed.setLore(getLore());
            renamed.setPrice(getPrice());
            renamed.setAutoDrop(isAutoDrop());

            // Crates must be re-pointed before the old supply is removed, or they would reference
            // a deleted file.
            Crate.manager.getCrates().forEach((crate) -> {
                Supply owning = crate.getOwningSupply();
                if (owning != null) {
                    if (owning.equals(this)) {
                        crate.setOwningSupply(renamed);
                    }
                }
            });

            // Contents are copied through a 54-slot inventory, so a stored layout larger than 54
            // slots would not fit.
            Inventory inventory = plugin.getServer().createInventory(null, 54);
            inventory.setContents(getContents());

            boolean copied = renamed.setContents(inventory);

            // An active editor is moved over to the new supply so the editing session continues on
            // it.
            Player editor = getEditor();
            if (editor != null) {
                User user = new User(editor);
                user.removeEditor();
                user.openEditor(renamed);
                renamed.setEditing(editor);
            }

            // The old supply is removed last, after all data has been copied. When its contents
            // could not be copied it stays, so they are not lost.
            if (copied)
                remove();
        } else {
            throw new IllegalArgumentException("Tried to rename a supply that already exists ( " + name + " from " + getName().replace("-color-", "&")+ " )");
        }
    }

    /**
     * Set the supply drop lore
     *
     * @param lore the supply drop lore
     */
    public final void setLore(final List<String> lore) {
        supply.set("Lore", lore);
    }

    /**
     * Set the supply price
     *
     * @param price the supply price
     */
    public final void setPrice(final double price) {
        supply.set("Price", price);
    }

    /**
     * Enable/disable supply auto drop
     *
     * @param auto_drop enable/disable auto drop
     */
    public final void setAutoDrop(final boolean auto_drop) {
        supply.set("AutoDrop", auto_drop);
    }

    /**
     * Set the supply content
     *
     * @param inventory the content
     * @return if the content has been saved
     */
    public final boolean setContents(final Inventory inventory) {
        try {
            InventorySerializer serializer = new InventorySerializer(plugin, inventory);
            serializer.save(supply_uuid);
            return true;
        } catch (Throwable ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Set the supply as being edited
     *
     * @param editor the supply editor
     */
    public final void setEditing(final Player editor) {
        if (editor != null) {
            // Only one editor per supply is tracked; setting a new one replaces the previous.
            edited.put(supply_uuid, editor.getUniqueId());
        } else {
            edited.remove(supply_uuid);
        }
    }

    /**
     * Get the supply name
     *
     * @return the supply name
     */
    public final String getName() {
        // Names with "_" are shown as words: the first word is capitalised, later words keep a
        // capital only if they already start with one. "my_Cool_box" becomes "My Cool box".
        String name = supply.getString("Name", "Supply");

        try {
            if (name.contains("_")) {
                String[] name_data = name.split("_");

                StringBuilder nameBuilder = new StringBuilder();
                boolean first = true;
                for (String data : name_data) {
                    if (first) {
                        nameBuilder.append(data.substring(0, 1).toUpperCase()).append(data.substring(1).toLowerCase()).append(" ");
                        first = false;
                    } else {
                        char first_letter = data.charAt(0);
                        if (Character.isUpperCase(first_letter)) {
                            nameBuilder.append(data.substring(0, 1).toUpperCase()).append(data.substring(1).toLowerCase()).append(" ");
                        } else {
                            nameBuilder.append(data.toLowerCase()).append(" ");
                        }
                    }
                }

                // Drops the trailing space added after the last word.
                return StringUtils.replaceLast(nameBuilder.toString(), " ", "");
            }

            return name;
        } catch (Throwable e) {
            // Empty name segments can't be formatted, keep the raw name
            return name;
        }
    }

    /**
     * Get the supply unique id
     *
     * @return the supply unique id
     */
    public final UUID getUniqueId() {
        // A file without a stored UUID gets a new random one on each call, so two such supplies
        // never compare equal.
        return UUID.fromString(supply.getString("UUID", UUID.randomUUID().toString()));
    }

    /**
     * Get the supply lore
     *
     * @return the supply lore
     */
    public final List<String> getLore() {
        // The default lore names the supply and is used until a lore is set.
        List<String> str = supply.getStringList("Lore", "&aThis is&7 " + getName() + "&a supply", "&aDrop it to see its contents!");

        List<String> colored = new ArrayList<>();
        for (String string : str) {
            colored.add(StringUtils.toColor(string.replace("-color-", "&")));
        }

        return colored;
    }

    /**
     * Get the supply price
     *
     * @return the supply price
     */
    public final double getPrice() {
        return supply.getDouble("Price", 0.00);
    }

    /**
     * Get if the supply can be randomly dropped
     *
     * @return if the supply can be auto dropped
     */
    public final boolean isAutoDrop() {
        return supply.getBoolean("AutoDrop", false);
    }

    /**
     * Get the supply editor
     *
     * @return the supply editor
     */
    @Nullable
    public final Player getEditor() {
        // Yields null when nobody is editing or the editor is offline.
        return plugin.getServer().getPlayer(edited.getOrDefault(supply_uuid, null));
    }

    /**
     * Get the supply contents
     *
     * @return the supply contents
     */
    public final ItemStack[] getContents() {
        InventoryDeserializer deserializer = new InventoryDeserializer(plugin);
        Inventory inventory = deserializer.getInventory(supply_uuid);

        if (inventory != null) {
            List<ItemStack> items = new ArrayList<>();
            for (int i = 0; i < inventory.getSize(); i++) {
                ItemStack item = inventory.getItem(i);
                // Empty slots are filled with air so the array keeps the same length and slot
                // order as the inventory.
                if (item == null) {
                    item = new ItemStack(Material.AIR);
                }
                items.add(item);
            }

            return items.toArray(new ItemStack[0]);
        }

        // Supplies without saved contents return an empty array, not null.
        return new ItemStack[0];
    }

    /**
     * Get if the supply file exists or not
     *
     * @return if the supply file exists
     */
    public final boolean exists() {
        return supply.exists();
    }

    /**
     * Exterior usage supply class
     */
    public interface external {

        /**
         * Get a supply by its uuid
         *
         * @param uuid the supply uuid
         * @return the supply owning the uuid
         */
        @Nullable
        static Supply byUUID(final String uuid) {
            File supplies_folder = new File(plugin.getDataFolder(), "supplies");

            File[] files = supplies_folder.listFiles();
            if (files != null) {
                // A "supply_" prefix switches to prefix matching, so a shortened id can find a
                // supply; without it the id must match exactly.
                if (uuid.startsWith("supply_")) {
                    String orig_uuid = uuid.replace("supply_", "");
                    for (File file : files) {
                        if (file.isFile()) {
                            KarmaFile supply = new KarmaFile(plugin, file.getName(), "supplies");

                            // Both the main UUID and any extra ids in "UUIDs" are checked; the
                            // first matching file wins.
                            if (supply.getString("UUID", "").startsWith(orig_uuid)) {
                                // The supply is rebuilt from its stored name, which re-derives the
                                // same file from that name.
                                return new Supply(supply.getString("Name", ""));
                            }

                            List<String> UUIDs = supply.getStringList("UUIDs", "");
                            for (String uid : UUIDs) {
                                if (uid.startsWith(orig_uuid)) {
                                    return new Supply(supply.getString("Name", ""));
                                }
                            }
                        }
                    }
                } else {
                    for (File file : files) {
                        if (file.isFile()) {
                            KarmaFile supply = new KarmaFile(plugin, file.getName(), "supplies");

                            if (supply.getString("UUID", "").equals(uuid)) {
                                return new Supply(supply.getString("Name", ""));
                            }

                            List<String> UUIDs = supply.getStringList("UUIDs", "");
                            if (UUIDs.contains(uuid)) {
                                return new Supply(supply.getString("Name", ""));
                            }
                        }
                    }
                }
            }

            return null;
        }

        /**
         * Get a random auto drop supply between all the stored supplies
         *
         * @return a random supply
         */
        @Nullable
        static Supply getRandomSupply() {
            List<Supply> supplies = new ArrayList<>();

            File supplies_folder = new File(plugin.getDataFolder(), "supplies");

            File[] files = supplies_folder.listFiles();
            if (files != null) {
                for(File file : files) {
                    if (file.isFile()) {
                        KarmaFile supply_file = new KarmaFile(plugin, file.getName(), "supplies");

                        // Files lacking a UUID can't be opened by id, so they are skipped.
                        if (!supply_file.isSet("UUID"))
                            continue;

                        UUID id = UUID.fromString(supply_file.getString("UUID", UUID.randomUUID().toString()));
                        Supply supply = new Supply(id);
                        if (supply.exists()) {
                            if (supply.isAutoDrop()) {
                                supplies.add(supply);
                            }
                        }
                    }
                }
            }

            if (!supplies.isEmpty()) {
                // Each auto-drop supply has equal chance; null is returned when none qualify.
                int random = new Random().nextInt(supplies.size());
                return supplies.get(random);
            }

            return null;
        }

        /**
         * Get all the stored supplies
         *
         * @return all the current supplies
         */
        static Supply[] getSupplies() {
            List<Supply> supplies = new ArrayList<>();

            File supplies_folder = new File(plugin.getDataFolder(), "supplies");

            File[] files = supplies_folder.listFiles();
            if (files != null) {
                for(File file : files) {
                    if (file.isFile()) {
                        KarmaFile supply_file = new KarmaFile(plugin, file.getName(), "supplies");

                        if(supply_file.isSet("Name")) {
                            String name = supply_file.getString("Name", "");
                            // Files whose name is blank or whitespace are skipped.
                            if(name.replaceAll("\\s", "").isEmpty()) {
                                continue;
                            }

                            Supply supply = new Supply(name);
                            supplies.add(supply);
                        }
                    }
                }
            }

            return supplies.toArray(new Supply[0]);
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Equality is by stored UUID only, not by name or file.
        if (obj instanceof Supply) {
            Supply target = (Supply) obj;
            return getUniqueId().equals(target.getUniqueId());
        }

        return false;
    }
}
