/*
 * Drives plugin start-up and shutdown. enable runs setupFiles first, then registers listeners and
 * commands and records whether WorldGuard is present. It then queues the cache load, starts the
 * random animation service, hooks a Vault economy if one is available, builds holograms for online
 * players and starts their refresh loop. Last, it starts a repeating main-thread task that plays a
 * chest open or close animation and sound on each crate as players come near or leave. disable
 * removes every online player's holograms and then saves supplies. The nested manager interface
 * exposes the WorldGuard flag and the economy recorded by enable.
 */
package ml.karmaconfigs.supplies.utils;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

import ml.karmaconfigs.supplies.Commands;
import ml.karmaconfigs.supplies.Main;
import ml.karmaconfigs.supplies.Supplies;
import ml.karmaconfigs.supplies.events.BlockBreak;
import ml.karmaconfigs.supplies.events.ChatListener;
import ml.karmaconfigs.supplies.events.FallingListener;
import ml.karmaconfigs.supplies.events.InventoryListener;
import ml.karmaconfigs.supplies.events.JoinQuitListener;
import ml.karmaconfigs.supplies.events.PlayerInteract;
import ml.karmaconfigs.supplies.events.WorldListener;
import ml.karmaconfigs.supplies.shaded.karmapi.bukkit.soundutil.Sound;
import ml.karmaconfigs.supplies.shaded.karmapi.bukkit.soundutil.SoundPlayer;
import ml.karmaconfigs.supplies.shaded.karmapi.common.Console;
import ml.karmaconfigs.supplies.shaded.karmapi.common.karmafile.karmayaml.FileCopy;
import ml.karmaconfigs.supplies.shaded.karmapi.common.utils.FileUtilities;
import ml.karmaconfigs.supplies.shaded.karmapi.common.utils.enums.Level;
import ml.karmaconfigs.supplies.utils.animations.RandomAnimation;
import ml.karmaconfigs.supplies.utils.files.Cache;
import ml.karmaconfigs.supplies.utils.files.crates.Crate;
import ml.karmaconfigs.supplies.utils.reflect.ReflectionUtils;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.block.Block;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Supplies main util
 */
public final class MainUtil implements Supplies {

    /**
     * Set only by hookWorldGuard during enable and read through manager.hasWorldGuard; it stays
     * false if enable has not run.
     */
    private static boolean worldguard_loaded = false;
    /**
     * Stays null when Vault is not enabled or has no registered Economy provider, so
     * manager.getEconomy can return null.
     */
    private static Economy eco = null;

    /**
     * Crate id to whether the open animation was last played. It is read and written only inside
     * the repeating scheduler task, which runs on the main thread.
     */
    private final static Map<Integer, Boolean> crate_status = new HashMap<>();

    /**
     * Start the plugin
     */
    public final void enable() {
        Console.send("&b----------------------");
        Console.send(" ");
        Console.send("&7Enabling {0} version {1}", name, version);
        Console.send(" ");
        Console.send("&b----------------------");

        // Files are set up before listeners and commands are registered, so the copied config and
        // messages already exist by then.
        setupFiles();
        registerListeners();
        registerCommands();
        hookWorldGuard();

        // The inner runTask moves the cache load back onto the main thread in a later tick, so it
        // runs after enable returns rather than inline.
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            plugin.getServer().getScheduler().runTask(plugin, () -> {
                Cache cache = new Cache();

                cache.loadPlayerSupplies();
                cache.loadRandomSupplies();
                cache.loadCrates();
            });
        });

        RandomAnimation random = new RandomAnimation();
        random.startService();

        // Vault alone is not enough: an economy provider must also be registered, otherwise a
        // grave message is logged and eco stays null.
        if (plugin.getServer().getPluginManager().isPluginEnabled("Vault")) {
            RegisteredServiceProvider<Economy> rsp = plugin.getServer().getServicesManager().getRegistration(Economy.class);
            if (rsp != null) {
                eco = rsp.getProvider();

                Console.send(plugin, "Valid economy plugin found and hooked!", Level.OK);
            } else {
                Console.send(plugin, "Vault found, but no valid economy plugin found", Level.GRAVE);
            }
        }

        // Covers players who are already online when enable runs; the join listener handles later
        // players.
        for (Player player : plugin.getServer().getOnlinePlayers()) {
            HoloManager.addPlayer(player);
        }

        // Started after holograms exist for online players, since the refresh loop only updates
        // entries already in the maps.
        HoloManager.startShowing();

        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            // Runs on the main thread with no initial delay and then every 5 ticks, which is four
            // times a second at 20 ticks per second.
            plugin.getServer().getScheduler().runTaskTimer(plugin, () -> {
                for (Crate crate : Crate.manager.getCrates()) {
                    boolean hasPlayers = false;
                    // The 4, 4, 4 arguments are half-extents, so any player inside an 8 by 8 by 8
                    // box around the crate counts as near.
                    for (Entity entity : crate.getLocation().getWorld().getNearbyEntities(crate.getLocation(), 4, 4, 4)) {
                        if (entity instanceof Player) {
                            hasPlayers = true;
                            break;
                        }
                    }

                    Block block = crate.getLocation().getBlock();
                    Object worldServer = ReflectionUtils.getWorldServer(block.getWorld());
                    Object position = ReflectionUtils.getBlockPosition(block);
                    Object tileEntity = ReflectionUtils.tileEntityChest(worldServer, position);

                    if (hasPlayers) {
                        // A missing status counts as closed, so the first run with a player nearby
                        // plays the open animation once and records true. It does not play again
                        // while players stay.
                        if(!crate_status.getOrDefault(crate.getId(), false)) {
                            ReflectionUtils.openChestAnimation(worldServer, position, tileEntity);

                            SoundPlayer sp = new SoundPlayer(plugin, Sound.BLOCK_ENDER_CHEST_OPEN);
                            sp.playFrom(block.getLocation(), 2, 5);

                            crate_status.put(crate.getId(), true);
                        }
                    } else {
                        // A missing status counts as open, so on the first run with nobody near,
                        // each crate plays the close animation and sound once and records false.
                        // After that it replays only after an open.
                        if (crate_status.getOrDefault(crate.getId(), true)) {
                            ReflectionUtils.closeChestAnimation(worldServer, position, tileEntity);

                            SoundPlayer sp = new SoundPlayer(plugin, Sound.BLOCK_ENDER_CHEST_CLOSE);
                            sp.playFrom(block.getLocation(), 2, 5);

                            crate_status.put(crate.getId(), false);
                        }
                    }

                }
            }, 0, 5);
        });
    }

    /**
     * Stop the plugin
     */
    public final void disable() {
        Console.send("&b----------------------");
        Console.send(" ");
        Console.send("&7Disabling {0} version {1}", name, version);
        Console.send(" ");
        Console.send("&b----------------------");

        for (Player player : plugin.getServer().getOnlinePlayers()) {
            // Holograms are deleted for every online player before supplies are saved.
            HoloManager.removePlayer(player);
        }

        saveSupplies();
    }

    /**
     * Register the plugin listeners
     */
    protected final void registerListeners() {
        plugin.getServer().getPluginManager().registerEvents(new InventoryListener(), plugin);
        plugin.getServer().getPluginManager().registerEvents(new JoinQuitListener(), plugin);
        plugin.getServer().getPluginManager().registerEvents(new FallingListener(), plugin);
        plugin.getServer().getPluginManager().registerEvents(new PlayerInteract(), plugin);
        plugin.getServer().getPluginManager().registerEvents(new WorldListener(), plugin);
        plugin.getServer().getPluginManager().registerEvents(new ChatListener(), plugin);
        plugin.getServer().getPluginManager().registerEvents(new BlockBreak(), plugin);
    }

    /**
     * Register the plugin commands
     */
    protected final void registerCommands() {
        // Bukkit returns null when the command is not declared for the plugin, in which case no
        // executor is set.
        PluginCommand main = plugin.getCommand("supplies");
        if (main != null) {
            main.setExecutor(new Commands());
        }
    }

    /**
     * Setup the plugin files
     */
    protected final void setupFiles() {
        try {
            File supplies_dir = new File(plugin.getDataFolder(), "supplies");

            // mkdirs returns true only when it creates the folder, so the default supply and
            // inventory are copied only on the first start with no supplies folder.
            if (supplies_dir.mkdirs()) {
                InputStream default_supply = Main.class.getResourceAsStream("/defaults/0c06f62405b43de5b647f96eb0eece90.supply");
                InputStream default_inventory = Main.class.getResourceAsStream("/defaults/0c06f624-05b4-3de5-b647-f96eb0eece90.yml");

                // If either bundled resource is missing from the jar, neither file is created.
                if (default_inventory != null && default_supply != null) {
                    File dest_supply = new File(supplies_dir, "0c06f62405b43de5b647f96eb0eece90.supply");
                    File dest_inv = new File(FileUtilities.getServerFolder() + File.separator + "cache" + File.separator + "KarmaAPI" + File.separator + "inventories-Supplies", "0c06f624-05b4-3de5-b647-f96eb0eece90.yml");

                    // When either target is missing, both are copied with REPLACE_EXISTING, so the
                    // one that already existed is overwritten as well.
                    if (!dest_supply.exists() || !dest_inv.exists()) {
                        if (!dest_supply.exists()) {
                            Files.createFile(dest_supply.toPath());
                        }
                        if (!dest_inv.exists()) {
                            // The cache folders don't exist yet on a fresh server.
                            dest_inv.getParentFile().mkdirs();
                            Files.createFile(dest_inv.toPath());
                        }

                        Files.copy(default_supply, dest_supply.toPath(), StandardCopyOption.REPLACE_EXISTING);
                        Files.copy(default_inventory, dest_inv.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        } catch (Throwable ex) {
            // A failure here is printed, and the config and messages steps below still run.
            ex.printStackTrace();
        }

        File cfg = new File(plugin.getDataFolder(), "config.yml");
        File msg = new File(plugin.getDataFolder(), "messages.yml");

        FileCopy configuration = new FileCopy(plugin, "config.yml");
        FileCopy messages = new FileCopy(plugin, "messages.yml");

        // Config and messages are each in their own try, so a failure copying one does not stop
        // the other.
        try {
            configuration.copy(cfg);
            Console.send(plugin, "Copied and checked config.yml", Level.OK);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }

        try {
            messages.copy(msg);
            Console.send(plugin, "Copied and checked messages.yml", Level.OK);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Save the supplies
     */
    protected final void saveSupplies() {
        // Saves player and random supplies; the order of the two calls follows the load order used
        // in enable.
        Cache cache = new Cache();
        cache.savePlayerSupplies();
        cache.saveRandomSupplies();
    }

    /**
     * Hook WorldGuard plugin
     */
    protected final void hookWorldGuard() {
        // The check runs once during enable, so a WorldGuard plugin enabled later is not detected.
        if (plugin.getServer().getPluginManager().isPluginEnabled("WorldGuard")) {
            worldguard_loaded = true;
            Console.send(plugin, "Detected WorldGuard, hooking it", Level.OK);
        } else {
            Console.send(plugin, "WorldGuard hook error, skipping hook", Level.INFO);
        }
    }


    /**
     * Static accessors for state set during enable. Both return their defaults, false and null,
     * until enable has set them.
     */
    public interface manager {

        static boolean hasWorldGuard() {
            return worldguard_loaded;
        }

        static Economy getEconomy() {
            return eco;
        }
    }
}
