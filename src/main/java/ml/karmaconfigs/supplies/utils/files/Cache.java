/*
 * Tracks the block locations of player-owned supplies and of random supplies in static in-memory
 * collections, and moves them to disk and back. The save methods write each location's data to a
 * file named by a UUID derived from the location, serialize the chest inventory under that same
 * UUID and turn the block to air. The load methods read those files back, then either replay the
 * drop animation or place an ender chest with the contents, and delete the files. loadCrates
 * separately restores ender-chest crate blocks from the crates folder. The nested manager
 * interface offers static methods that add, remove and read the tracked locations.
 */
package ml.karmaconfigs.supplies.utils.files;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import ml.karmaconfigs.supplies.Supplies;
import ml.karmaconfigs.supplies.shaded.karmapi.bukkit.inventories.InventoryDeserializer;
import ml.karmaconfigs.supplies.shaded.karmapi.bukkit.inventories.InventorySerializer;
import ml.karmaconfigs.supplies.shaded.karmapi.common.Console;
import ml.karmaconfigs.supplies.shaded.karmapi.common.karmafile.KarmaFile;
import ml.karmaconfigs.supplies.shaded.karmapi.common.utils.FileUtilities;
import ml.karmaconfigs.supplies.shaded.karmapi.common.utils.enums.Level;
import ml.karmaconfigs.supplies.utils.animations.AnimationPlayer;
import ml.karmaconfigs.supplies.utils.inventories.StaticInventory;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.block.BlockFace;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;

public final class Cache implements Supplies {

    /**
     * Maps a player's UUID to that player's supply locations. The outer map is concurrent, but
     * each value is a plain HashSet.
     */
    private static final Map<UUID, HashSet<Location>> player_supplies = new ConcurrentHashMap<>();
    /**
     * Random supply locations, kept in a concurrent set backed by a ConcurrentHashMap.
     */
    private static final Set<Location> random_supplies = Collections.newSetFromMap(new ConcurrentHashMap<>());


    /**
     * Save player supplies on cache file
     */
    public final void savePlayerSupplies() {
        // Entries stay in the map after saving, so a second call saves the same locations again
        // under the same file names.
        for (UUID player_uuid : player_supplies.keySet()) {
            HashSet<Location> supplies = player_supplies.getOrDefault(player_uuid, new HashSet<>());

            for (Location location : supplies) {
                // nameUUIDFromBytes yields a name-based UUID, so the same player and coordinates
                // always give the same UUID and file name. The "PlayerSupply:" prefix keeps these
                // names apart from random-supply names built from the same coordinates.
                UUID uuid = UUID.nameUUIDFromBytes(("PlayerSupply:" + player_uuid.toString() + ";" + location.getWorld().getName() + ";" +
                        location.getX() + ";" + location.getY() + ";" + location.getZ()).getBytes(StandardCharsets.UTF_8));
                // The file goes under cache/players in the plugin folder. It is created before the
                // inventory lookup, so a location without a StaticInventory leaves behind a file
                // that gets none of the keys below.
                KarmaFile cache = new KarmaFile(plugin, uuid.toString(), "cache", "players");
                cache.setBroadcastOptions(false, false);
                if (!cache.exists()) {
                    cache.create();
                }

                StaticInventory s_inv = StaticInventory.external.getFromLocation(location);
                if (s_inv != null) {
                    Supply supply = s_inv.getSupply();

                    try {
                        // The location is stored as "world;x;y;z", for example
                        // "world;10.0;64.0;-5.0", which the load methods split on ";" into four
                        // parts.
                        String serialized = location.getWorld().getName() + ";" + location.getX() + ";" + location.getY() + ";" + location.getZ();

                        cache.set("Location", serialized);
                        cache.set("UUID", uuid.toString());
                        cache.set("OWNER", supply.getUniqueId());
                        cache.set("PLAYER", player_uuid.toString());

                        // The inventory is written under the same UUID, which is the key the
                        // loader later passes to InventoryDeserializer. The block is cleared only
                        // after both writes, so a failure in either one leaves the chest in the
                        // world.
                        InventorySerializer serializer = new InventorySerializer(plugin, s_inv.getInventory());
                        serializer.save(uuid);
                        location.getBlock().setType(Material.AIR);
                        Console.send(plugin, "Saved supply with UUID " + uuid.toString(), Level.INFO);
                    } catch (Throwable ex) {
                        logger.scheduleLog(Level.GRAVE, ex);
                        logger.scheduleLog(Level.INFO, "Failed to save supply cache");

                        Console.send(plugin, "Failed to save supply with UUID " + uuid.toString(), Level.GRAVE);
                    }
                }
            }
        }
    }

    /**
     * Save random supplies on cache file
     */
    public final void saveRandomSupplies() {
        // Uses the same scheme as savePlayerSupplies, but with no player: the name starts with
        // "RandomSupply:", files go under cache/random, and no PLAYER key is written.
        for (Location location : random_supplies) {
            UUID uuid = UUID.nameUUIDFromBytes(("RandomSupply:" + location.getWorld().getName() + ";" +
                    location.getX() + ";" + location.getY() + ";" + location.getZ()).getBytes(StandardCharsets.UTF_8));
            KarmaFile cache = new KarmaFile(plugin, uuid.toString(), "cache", "random");
            cache.setBroadcastOptions(false, false);
            if (!cache.exists()) {
                cache.create();
            }

            StaticInventory s_inv = StaticInventory.external.getFromLocation(location);
            if (s_inv != null) {
                Supply supply = s_inv.getSupply();

                try {
                    String serialized = location.getWorld().getName() + ";" + location.getX() + ";" + location.getY() + ";" + location.getZ();

                    cache.set("Location", serialized);
                    cache.set("UUID", uuid.toString());
                    cache.set("OWNER", supply.getUniqueId());

                    InventorySerializer serializer = new InventorySerializer(plugin, s_inv.getInventory());
                    serializer.save(uuid);
                    location.getBlock().setType(Material.AIR);
                    Console.send(plugin, "Saved supply with UUID " + uuid.toString(), Level.INFO);
                } catch (Throwable ex) {
                    logger.scheduleLog(Level.GRAVE, ex);
                    logger.scheduleLog(Level.INFO, "Failed to save supply cache");

                    Console.send(plugin, "Failed to save supply with UUID " + uuid.toString(), Level.GRAVE);
                }
            }
        }
    }

    /**
     * Load player saved supplies
     */
    public final void loadPlayerSupplies() {
        // listFiles returns null when the folder does not exist, and then nothing is loaded or
        // logged.
        File cache_folder = new File(plugin.getDataFolder() + File.separator + "cache", "players");
        File[] files = cache_folder.listFiles();

        if (files != null) {
            Console.send(plugin, "Loading player supplies", Level.INFO);

            int loaded = 0;
            for (File file : files) {
                KarmaFile cache_file = new KarmaFile(plugin, file.getName(), "cache", "players");

                String serialized_location = cache_file.getString("Location", "");
                // An empty file, left by a save for a location without an inventory, holds no
                // supply and is skipped, so the loop goes on with the others.
                if (!cache_file.isSet("UUID"))
                    continue;

                // These parses sit outside the try, so a malformed UUID value throws out of the
                // whole method instead of failing just this file.
                UUID uuid = UUID.fromString(cache_file.getString("UUID", null));
                UUID owner = UUID.fromString(cache_file.getString("OWNER", null));
                UUID player = UUID.fromString(cache_file.getString("PLAYER", null));

                // When no supply matches the stored owner id, the file is left untouched and stays
                // for a later load.
                Supply supply = Supply.external.byUUID(owner.toString());

                if (supply != null) {
                    try {
                        InventoryDeserializer deserializer = new InventoryDeserializer(plugin);
                        // The supply is placed only when the serialized inventory exists, the
                        // location string is non-blank and its world is loaded. In every other
                        // case within the try, the files are still deleted below and that data is
                        // dropped.
                        if (deserializer.exists(uuid)) {
                            Inventory deserialized = deserializer.getInventory(uuid);

                            if (deserialized != null) {
                                ItemStack[] contents = new ItemStack[deserialized.getSize()];
                                for (int i = 0; i < deserialized.getSize(); i++) {
                                    contents[i] = deserialized.getItem(i);
                                }

                                if (!serialized_location.replaceAll("\\s", "").isEmpty()) {
                                    String[] serialized_data = serialized_location.split(";");
                                    World world = plugin.getServer().getWorld(serialized_data[0]);

                                    if (world != null) {
                                        double x = Double.parseDouble(serialized_data[1]);
                                        double y = Double.parseDouble(serialized_data[2]);
                                        double z = Double.parseDouble(serialized_data[3]);

                                        Location location = new Location(world, x, y, z);
                                        OfflinePlayer offline = plugin.getServer().getOfflinePlayer(player);

                                        // If the block below is air, the stored spot is mid-air,
                                        // and the drop animation plays there for the owner.
                                        // Otherwise the chest goes one block above the highest
                                        // block in that column, so a stored Y of 64 under a tree
                                        // topped at 75 puts it at 76.
                                        if (location.getBlock().getRelative(BlockFace.DOWN).getType().equals(Material.AIR)) {
                                            AnimationPlayer animation = new AnimationPlayer(location);
                                            animation.play(offline, supply, contents);
                                        } else {
                                            Configuration cfg = new Configuration();

                                            location = location.getWorld().getHighestBlockAt(location).getLocation().add(0, 1, 0);
                                            location.getBlock().setType(Material.ENDER_CHEST);
                                            // The "supply" metadata holds "everyone" when the
                                            // config globalizes supplies, and the owner's UUID
                                            // string otherwise.
                                            location.getBlock().setMetadata("supply", new FixedMetadataValue(plugin, cfg.globalizeSupplies() ? "everyone" : player.toString()));

                                            StaticInventory inv = new StaticInventory(location.getBlock(), supply);
                                            inv.setContents(contents);

                                            // getOrDefault does not store the default set, so the
                                            // put is needed to register a player's first location.
                                            // The animation branch adds nothing to this map here.
                                            HashSet<Location> locations = player_supplies.getOrDefault(player, new HashSet<>());
                                            locations.add(location);
                                            player_supplies.put(player, locations);
                                        }

                                        // Counts a supply once its world is found, whether it was
                                        // animated or placed as a chest.
                                        loaded++;

                                        Console.send(plugin, "Loading supply with UUID " + uuid.toString() + " at world " + world.getName() + " x=" + x + " y=" + y + " z=" + z, Level.INFO);
                                    }
                                }
                            }
                        }

                        // The cache file is deleted first. The inventory file lives in the
                        // server-wide KarmaAPI cache folder, and Files.delete throws
                        // NoSuchFileException if it is missing. That lands in the catch below
                        // after the cache file is already gone.
                        Files.delete(cache_file.getFile().toPath());
                        File inventory_file = new File(FileUtilities.getServerFolder() + File.separator + "cache" + File.separator + "KarmaAPI" + File.separator + "inventories-Supplies", uuid.toString() + ".yml");
                        Files.delete(inventory_file.toPath());
                    } catch (Throwable ex) {
                        logger.scheduleLog(Level.GRAVE, ex);
                        logger.scheduleLog(Level.INFO, "Failed to load supply " + uuid.toString());

                        Console.send(plugin, "Failed to save supply with UUID " + uuid.toString(), Level.GRAVE);
                    }
                }
            }

            Console.send(plugin, "Loaded a total of {0} player supplies", Level.INFO, loaded);

            try {
                // Files.delete removes only an empty directory, so the folder stays whenever any
                // file was kept, such as one whose supply id is unknown.
                Files.delete(cache_folder.toPath());
            } catch (Throwable e) {
                //File couldn't delete
            }
        }
    }

    /**
     * Load random saved supplies
     */
    public final void loadRandomSupplies() {
        File cache_folder = new File(plugin.getDataFolder() + File.separator + "cache", "random");
        File[] files = cache_folder.listFiles();

        if (files != null) {
            Console.send(plugin, "Loading random drop supplies", Level.INFO);

            int loaded = 0;
            // Read once, for the getMaxDrops limit checked inside the loop.
            Configuration cfg = new Configuration();

            for (File file : files) {
                KarmaFile cache_file = new KarmaFile(plugin, file.getName(), "cache", "random");

                String serialized_location = cache_file.getString("Location", "");
                if (!cache_file.isSet("UUID"))
                    continue;

                UUID uuid = UUID.fromString(cache_file.getString("UUID", null));
                UUID owner = UUID.fromString(cache_file.getString("OWNER", null));

                Supply supply = Supply.external.byUUID(owner.toString());

                if (supply != null) {
                    try {
                        InventoryDeserializer deserializer = new InventoryDeserializer(plugin);
                        if (deserializer.exists(uuid)) {
                            Inventory deserialized = deserializer.getInventory(uuid);

                            if (deserialized != null) {
                                ItemStack[] contents = new ItemStack[deserialized.getSize()];
                                for (int i = 0; i < deserialized.getSize(); i++) {
                                    contents[i] = deserialized.getItem(i);
                                }

                                if (!serialized_location.replaceAll("\\s", "").isEmpty()) {
                                    String[] serialized_data = serialized_location.split(";");
                                    World world = plugin.getServer().getWorld(serialized_data[0]);

                                    if (world != null) {
                                        double x = Double.parseDouble(serialized_data[1]);
                                        double y = Double.parseDouble(serialized_data[2]);
                                        double z = Double.parseDouble(serialized_data[3]);

                                        Location location = new Location(world, x, y, z);

                                        if (location.getBlock().getRelative(BlockFace.DOWN).getType().equals(Material.AIR)) {
                                            AnimationPlayer animation = new AnimationPlayer(location);
                                            // Random drops pass no player to the animation.
                                            animation.play(null, supply, contents);
                                        } else {
                                            location = location.getWorld().getHighestBlockAt(location).getLocation().add(0, 1, 0);
                                            location.getBlock().setType(Material.ENDER_CHEST);
                                            // Random supplies are always open to everyone, with no
                                            // config check.
                                            location.getBlock().setMetadata("supply", new FixedMetadataValue(plugin, "everyone"));

                                            StaticInventory inv = new StaticInventory(location.getBlock(), supply);
                                            inv.setContents(contents);

                                            // The restored chest is tracked again, so a later
                                            // saveRandomSupplies writes it back.
                                            random_supplies.add(location);
                                        }

                                        Console.send(plugin, "Loading supply with UUID " + uuid.toString() + " at world " + world.getName() + " x=" + x + " y=" + y + " z=" + z, Level.INFO);

                                        loaded++;
                                    }
                                }
                            }
                        }

                        Files.delete(cache_file.getFile().toPath());
                        File inventory_file = new File(FileUtilities.getServerFolder() + File.separator + "cache" + File.separator + "KarmaAPI" + File.separator + "inventories-Supplies", uuid.toString() + ".yml");
                        Files.delete(inventory_file.toPath());

                        // The files of the last restored supply are gone first, so it is not
                        // restored again on the next load.
                        if (loaded >= cfg.getMaxDrops())
                            break;
                    } catch (Throwable ex) {
                        logger.scheduleLog(Level.GRAVE, ex);
                        logger.scheduleLog(Level.INFO, "Failed to load supply " + uuid.toString());

                        Console.send(plugin, "Failed to save supply with UUID " + uuid.toString(), Level.GRAVE);
                    }
                }
            }

            Console.send(plugin, "Loaded a total of {0} random supplies", Level.INFO, loaded);

            try {
                // With a limit of 3, the loop stops after the third restored supply. The files not
                // yet read keep this directory non-empty, so the delete fails and they wait for
                // the next load.
                Files.delete(cache_folder.toPath());
            } catch (Throwable e) {
                //File didn't delete
            }
        }
    }

    /**
     * Load crates
     */
    public final void loadCrates() {
        // Crate files are not deleted after a successful load, unlike cache files. Only regular
        // files are read; subfolders are skipped.
        File crates_folder = new File(plugin.getDataFolder() + File.separator + "crates");
        File[] files = crates_folder.listFiles();
        if (files != null) {
            Console.send(plugin, "Loading crates", Level.INFO);

            int loaded = 0;

            for (File file : files) {
                if (file.isFile()) {
                    try {
                        KarmaFile cache_file = new KarmaFile(plugin, file.getName(), "crates");

                        // A missing Location falls back to "world;0;0;0", placing the crate at 0,
                        // 0, 0 in a world named "world" if one is loaded.
                        String crate_loc = cache_file.getString("Location", "world;0;0;0");
                        String[] loc_data = crate_loc.split(";");

                        World world = plugin.getServer().getWorld(loc_data[0]);
                        if (world != null) {
                            double x = Double.parseDouble(loc_data[1]);
                            double y = Double.parseDouble(loc_data[2]);
                            double z = Double.parseDouble(loc_data[3]);

                            Location location = new Location(world, x, y, z);
                            // The block becomes an ender chest only when it is not one already.
                            if (!location.getBlock().getType().equals(Material.ENDER_CHEST)) {
                                location.getBlock().setType(Material.ENDER_CHEST);
                            }

                            // The "crateBlock" metadata holds the KarmaFile object itself,
                            // attached to the block.
                            location.getBlock().setMetadata("crateBlock", new FixedMetadataValue(plugin, cache_file));

                            loaded++;
                        }
                    } catch (Throwable ex) {
                        // Any error for one file deletes that crate file, such as "world;a;0;0"
                        // failing Double.parseDouble or a value with fewer than four parts. An
                        // unloaded world only skips the file and keeps it.
                        try {
                            Files.delete(file.toPath());
                        } catch (Throwable e) {
                            //File didn't delete
                        }
                    }
                }
            }

            Console.send(plugin, "Loaded a total of {0} crates supplies", Level.INFO, loaded);
        }
    }

    /**
     * Get the first non-air block location below the given location
     *
     * @param location the block location
     * @return the location of the first non-air block below
     */
    private static Location getLowestY(Location location) {
        // Steps down one block at a time, starting one below the given Y, until a block other than
        // Material.AIR is found. From Y 70, with air at 69 and 68 and stone at 67, it returns Y 67
        // with the same X and Z.
        double y = location.getY();

        Location new_loc;
        do {
            y--;
            new_loc = new Location(location.getWorld(), location.getX(), y, location.getZ());
        } while (new_loc.getBlock().getType().equals(Material.AIR));

        return new_loc;
    }

    /**
     * Static methods over the two shared collections, usable without a Cache instance.
     */
    public interface manager {

        /**
         * Add a player supply location
         *
         * @param player the player
         * @param dest_loc the crate location
         */
        static void addPlayerSupply(final OfflinePlayer player, final Location dest_loc) {
            // The put is needed because getOrDefault does not store its new set. Adding a location
            // that is already present changes nothing.
            HashSet<Location> locations = player_supplies.getOrDefault(
                    player.getUniqueId(), new HashSet<>());

            locations.add(dest_loc);

            player_supplies.put(player.getUniqueId(), locations);
        }

        /**
         * Remove a player supply location
         *
         * @param player the player
         * @param dest_loc the crate location
         * @return whether the location was previously added
         */
        static boolean delPlayerSupply(final OfflinePlayer player, final Location dest_loc) {
            // Returns false and changes nothing for an unknown player or location. A set emptied
            // by removal stays mapped to the player.
            HashSet<Location> locations = player_supplies.getOrDefault(
                    player.getUniqueId(), new HashSet<>());

            if (locations.contains(dest_loc)) {
                locations.remove(dest_loc);

                player_supplies.put(player.getUniqueId(), locations);
                return true;
            }

            return false;
        }

        /**
         * Add a random supply location
         *
         * @param location the random supply location
         */
        static void addRandomSupply(final Location location) {
            random_supplies.add(location);
        }

        /**
         * Remove a random supply location
         *
         * @param location the random supply location
         */
        static void delRandomSupply(final Location location) {
            // Removing a location that is not tracked does nothing.
            random_supplies.remove(location);
        }

        /**
         * Get random created locations
         *
         * @return the random supplies locations
         */
        static Set<Location> getRandomLocations() {
            // Returns the shared set itself rather than a copy, so callers see later changes, and
            // any change they make alters the tracked state.
            return random_supplies;
        }

        /**
         * Get the current created random supplies amount
         *
         * @return the random supplies amount
         */
        static int getRandomSupplies() {
            // Counts only the locations tracked in memory, not those still waiting in cache files.
            return random_supplies.size();
        }
    }
}
