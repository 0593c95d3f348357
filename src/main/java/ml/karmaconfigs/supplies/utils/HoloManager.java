/*
 * Keeps one hologram per crate for each online player, stored by player UUID, and rewrites its
 * lines on a timer so each player sees his own key count for each crate. addPlayer builds a
 * player's set on join and removePlayer deletes it. addCrate and removeCrate add or drop one crate
 * for every player already stored. startShowing runs the refresh loop, which clears and re-appends
 * the text lines and, for a player close to the crate, adds a random item from the crate's supply.
 * Every method uses the HolographicDisplays API when that plugin is enabled at call time and the
 * KarmaHologram map otherwise, so a single call touches only one of the two maps. The loop only
 * refreshes entries already in the maps, so a player has nothing refreshed until addPlayer has
 * stored his map.
 */
package ml.karmaconfigs.supplies.utils;

import com.gmail.filoghost.holographicdisplays.api.Hologram;
import com.gmail.filoghost.holographicdisplays.api.HologramsAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import ml.karmaconfigs.supplies.Supplies;
import ml.karmaconfigs.supplies.shaded.karmapi.bukkit.reflections.hologram.KarmaHologram;
import ml.karmaconfigs.supplies.shaded.karmapi.common.timer.AdvancedSimpleTimer;
import ml.karmaconfigs.supplies.shaded.karmapi.common.utils.StringUtils;
import ml.karmaconfigs.supplies.utils.files.Supply;
import ml.karmaconfigs.supplies.utils.files.crates.Crate;
import ml.karmaconfigs.supplies.utils.user.User;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Crate hologram manager
 */
public final class HoloManager implements Supplies {

    /**
     * Player UUID to crate id to that player's hologram, used while HolographicDisplays is
     * enabled. Each hologram is hidden by default and shown only to its owner, because the key
     * line differs per player. Concurrent maps let the async timer iterate while join, quit and
     * crate changes modify them.
     */
    private final static Map<UUID, Map<Integer, Hologram>> plugin_holograms = new ConcurrentHashMap<>();
    /**
     * Same layout as the map above, holding KarmaHologram instances used when HolographicDisplays
     * is not enabled.
     */
    private final static Map<UUID, Map<Integer, KarmaHologram>> native_holograms = new ConcurrentHashMap<>();

    /**
     * Start the holograms show
     */
    public static void startShowing() {
        // The timer is set async, so every hologram or world call inside its actions is passed
        // back through requestSynchronous rather than run directly.
        AdvancedSimpleTimer timer = new AdvancedSimpleTimer(plugin, 1, true).setAsync(true);
        // The end action walks every online player and queues one synchronous rebuild per crate id
        // in that player's map.
        timer.addActionOnEnd(() -> {
            for (Player player : plugin.getServer().getOnlinePlayers()) {
                User user = new User(player);

                // The backend is checked again for each player on each run, so the branch follows
                // the plugin's current enabled state.
                if (plugin.getServer().getPluginManager().isPluginEnabled("HolographicDisplays")) {
                    // A player with no stored map gets an empty map here, so nothing is queued for
                    // him.
                    Map<Integer, Hologram> holograms = plugin_holograms.getOrDefault(player.getUniqueId(), new ConcurrentHashMap<>());

                    for (int id : holograms.keySet()) {
                        // The id and the map are captured now but the task runs later on the main
                        // thread, so the entry may be gone by then.
                        timer.requestSynchronous(() -> {
                            try {
                                Crate crate = new Crate(id);
                                Hologram hologram = holograms.get(id);
                                // A ConcurrentHashMap cannot hold null values, so null here means
                                // the entry was removed between queueing and running, for example
                                // by removeCrate.
                                if (hologram == null) {
                                    hologram = HologramsAPI.createHologram(plugin, crate.getLocation());
                                }

                                ItemStack random = null;
                                try {
                                    // This block only picks the optional item line, so any failure
                                    // in it is printed and the text lines are still written with
                                    // random left null.
                                    Supply supply = crate.getOwningSupply();
                                    if (supply != null) {
                                        ItemStack[] contents = supply.getContents();
                                        List<ItemStack> balanced_items = new ArrayList<>();

                                        // Builds the candidate list from non-null, non-air stacks,
                                        // adding a stack only when no equal stack is already in
                                        // the list, so repeated identical stacks count once in the
                                        // draw.
                                        for (ItemStack item : contents) {
                                            if (item != null && !item.getType().equals(Material.AIR)) {
                                                if (!balanced_items.contains(item)) {
                                                    balanced_items.add(item);
                                                }
                                            }
                                        }

                                        // An empty candidate list makes nextInt(0) throw
                                        // IllegalArgumentException, which the catch below prints,
                                        // so the hologram gets no item line. With three distinct
                                        // stacks, each has a one in three chance per refresh.
                                        random = balanced_items.get(new Random().nextInt(balanced_items.size()));
                                        // The drawn stack is set to an amount of 1 so the item
                                        // line shows a single item.
                                        random.setAmount(1);
                                    }
                                } catch (Throwable ex) {
                                    ex.printStackTrace();
                                }

                                // Lines are cleared and appended again on every run, so the key
                                // count and the colors picked by randomColor are rebuilt each
                                // refresh instead of piling up.
                                hologram.clearLines();
                                hologram.setAllowPlaceholders(true);
                                // Hidden by default and then shown only to this player, so other
                                // players never see his key count.
                                hologram.getVisibilityManager().setVisibleByDefault(false);
                                hologram.getVisibilityManager().showTo(player);

                                // -color- becomes & and -random- becomes a color from randomColor
                                // before toColor runs. For example, a crate named -color-6Gold
                                // yields "&6Gold&7 crate".
                                hologram.appendTextLine(StringUtils.toColor(crate.getName().replace("-color-", "&").replace("-random-", StringUtils.randomColor()) + "&7 crate"));
                                hologram.appendTextLine(" ");
                                hologram.appendTextLine(StringUtils.toColor("&7Right click to open!"));
                                // The key count is read from this player's user data for this
                                // crate at refresh time, so it follows changes since the last run.
                                hologram.appendTextLine(StringUtils.toColor("&7You have " + StringUtils.randomColor() + user.getData().getCrateKeys(crate) + "&7 keys"));

                                // The item line is only added within 5 blocks of the crate, so
                                // distant players and players in another world see text only.
                                if (random != null && player.getWorld().equals(crate.getLocation().getWorld()) && player.getLocation().distance(crate.getLocation()) <= 5) {
                                    hologram.appendItemLine(random);
                                }
                            } catch (Throwable ignored) {
                                // Any exception while rebuilding deletes the stored hologram and
                                // drops the id from this player's map, so a failing crate is not
                                // retried on later runs.
                                Hologram hologram =  holograms.get(id);
                                if (hologram != null) {
                                    hologram.delete();
                                }
                                holograms.remove(id);

                                // Writing the map back also stores it if the entry had been
                                // missing, though the loop only reaches this for ids taken from an
                                // existing map.
                                plugin_holograms.put(player.getUniqueId(), holograms);
                            }
                        });
                    }
                } else {
                    // The KarmaHologram branch follows the same steps, except that lines are
                    // pushed explicitly with updateLines at the end.
                    Map<Integer, KarmaHologram> holograms = native_holograms.getOrDefault(player.getUniqueId(), new ConcurrentHashMap<>());

                    for (int id : holograms.keySet()) {
                        timer.requestSynchronous(() -> {
                            try {
                                Crate crate = new Crate(id);
                                KarmaHologram hologram = holograms.get(id);
                                if (hologram == null) {
                                    // A replacement is created with no lines. It is shown to the
                                    // player before the lines are rebuilt below.
                                    hologram = KarmaHologram.createHologram(crate.getLocation(), new String[0]);
                                }
                                hologram.show(player);

                                ItemStack random = null;
                                try {
                                    Supply supply = crate.getOwningSupply();
                                    if (supply != null) {
                                        ItemStack[] contents = supply.getContents();
                                        List<ItemStack> balanced_items = new ArrayList<>();

                                        for (ItemStack item : contents) {
                                            if (item != null && !item.getType().equals(Material.AIR)) {
                                                if (!balanced_items.contains(item)) {
                                                    balanced_items.add(item);
                                                }
                                            }
                                        }

                                        random = balanced_items.get(new Random().nextInt(balanced_items.size()));
                                        random.setAmount(1);
                                    }
                                } catch (Throwable ex) {
                                    ex.printStackTrace();
                                }

                                // Clearing first keeps the line count fixed at four text lines
                                // plus an optional item line.
                                hologram.clearLines();

                                hologram.add(StringUtils.toColor(crate.getName().replace("-color-", "&").replace("-random-", StringUtils.randomColor()) + "&7 crate"));
                                hologram.add(" ");
                                hologram.add(StringUtils.toColor("&7Right click to open!"));
                                hologram.add(StringUtils.toColor("&7You have " + StringUtils.randomColor() + user.getData().getCrateKeys(crate) + "&7 keys"));

                                // The world check has to come first, because Bukkit's
                                // Location.distance throws when the two locations are in different
                                // worlds. The 5-block limit matches the other backend.
                                if (random != null && player.getWorld().equals(crate.getLocation().getWorld()) && player.getLocation().distance(crate.getLocation()) <= 5) {
                                    hologram.add(random);
                                }

                                // Sends the rebuilt lines to the viewers; the add calls above only
                                // change the line list.
                                hologram.updateLines();
                            } catch (Throwable ignored) {
                                // On failure this branch destroys the hologram and forgets the id,
                                // just as the HolographicDisplays branch does.
                                KarmaHologram hologram =  holograms.get(id);
                                if (hologram != null) {
                                    hologram.destroy();
                                }
                                holograms.remove(id);

                                native_holograms.put(player.getUniqueId(), holograms);
                            }
                        });
                    }
                }
            }
        }).addActionOnCancel(() -> {
            // The cancel action deletes every stored hologram on the main thread but leaves the
            // map entries in place.
            for (Player player : plugin.getServer().getOnlinePlayers()) {
                if (plugin.getServer().getPluginManager().isPluginEnabled("HolographicDisplays")) {
                    // The backend is chosen again here, so only holograms in the map for the
                    // currently enabled backend are deleted.
                    Map<Integer, Hologram> holograms = plugin_holograms.getOrDefault(player.getUniqueId(), new ConcurrentHashMap<>());

                    for (int id : holograms.keySet()) {
                        timer.requestSynchronous(() -> {
                            Hologram hologram =  holograms.get(id);
                            if (hologram != null) {
                                hologram.delete();
                            }
                        });
                    }
                } else {
                    Map<Integer, KarmaHologram> holograms = native_holograms.getOrDefault(player.getUniqueId(), new ConcurrentHashMap<>());

                    for (int id : holograms.keySet()) {
                        timer.requestSynchronous(() -> {
                            KarmaHologram hologram =  holograms.get(id);
                            if (hologram != null) {
                                hologram.destroy();
                            }
                        });
                    }
                }
            }
        }).start();
    }

    /**
     * Add the specified crate to the holograms
     *
     * @param crate the crate
     */
    public static void addCrate(final Crate crate) {
        // Only players already present in a map receive the new crate. A player added later gets
        // it from the crate list in addPlayer.
        if (plugin.getServer().getPluginManager().isPluginEnabled("HolographicDisplays")) {
            for (UUID player : plugin_holograms.keySet()) {
                Map<Integer, Hologram> holograms = plugin_holograms.getOrDefault(player, new ConcurrentHashMap<>());
                // The new hologram starts with no lines and is hidden. Its lines and showTo come
                // from the next refresh run of startShowing.
                Hologram hologram = HologramsAPI.createHologram(plugin, crate.getLocation());
                hologram.getVisibilityManager().setVisibleByDefault(false);

                holograms.put(crate.getId(), hologram);

                // getOrDefault returns the stored map for any key seen in the loop, so this put
                // keeps the same map under that player.
                plugin_holograms.put(player, holograms);
            }
        } else {
            for (UUID player : native_holograms.keySet()) {
                Map<Integer, KarmaHologram> holograms = native_holograms.getOrDefault(player, new ConcurrentHashMap<>());
                KarmaHologram hologram = KarmaHologram.createHologram(crate.getLocation(), new String[0]);
                // Hidden until the refresh loop calls show for this player and rebuilds the lines.
                hologram.setVisible(false);

                holograms.put(crate.getId(), hologram);

                native_holograms.put(player, holograms);
            }
        }
    }

    /**
     * Remove a crate from the holograms
     *
     * @param crate the crate
     */
    public static void removeCrate(final Crate crate) {
        // Deletes the crate's hologram for every stored player and removes its id, so later
        // refresh runs no longer queue that crate.
        if (plugin.getServer().getPluginManager().isPluginEnabled("HolographicDisplays")) {
            for (UUID player : plugin_holograms.keySet()) {
                Map<Integer, Hologram> holograms = plugin_holograms.getOrDefault(player, new ConcurrentHashMap<>());
                // A missing id gives null and skips the delete; removing an absent key is a no-op,
                // so unknown crates are handled quietly.
                Hologram hologram = holograms.getOrDefault(crate.getId(), null);
                if (hologram != null) {
                    hologram.delete();
                }

                holograms.remove(crate.getId());

                plugin_holograms.put(player, holograms);
            }
        } else {
            for (UUID player : native_holograms.keySet()) {
                Map<Integer, KarmaHologram> holograms = native_holograms.getOrDefault(player, new ConcurrentHashMap<>());
                KarmaHologram hologram = holograms.getOrDefault(crate.getId(), null);
                if (hologram != null) {
                    hologram.destroy();
                }

                holograms.remove(crate.getId());

                native_holograms.put(player, holograms);
            }
        }
    }

    /**
     * Add the joining player
     *
     * @param player the player
     */
    public static void addPlayer(final Player player) {
        // Builds a fresh map holding one hologram per current crate and stores it under the
        // player's UUID, replacing any map already there.
        User user = new User(player);

        if (plugin.getServer().getPluginManager().isPluginEnabled("HolographicDisplays")) {
            // The item line is not added here; it first appears on the next refresh if the player
            // is within 5 blocks.
            Map<Integer, Hologram> holograms = new ConcurrentHashMap<>();
            for (Crate crate : Crate.manager.getCrates()) {
                Hologram hologram = HologramsAPI.createHologram(plugin, crate.getLocation());
                hologram.setAllowPlaceholders(true);
                hologram.getVisibilityManager().setVisibleByDefault(false);
                // Visible only to the joining player, matching the per-player layout of the maps.
                hologram.getVisibilityManager().showTo(player);

                hologram.appendTextLine(StringUtils.toColor(crate.getName().replace("-color-", "&").replace("-random-", StringUtils.randomColor()) + "&7 crate"));
                hologram.appendTextLine(" ");
                hologram.appendTextLine(StringUtils.toColor("&7Right click to open!"));
                hologram.appendTextLine(StringUtils.toColor("&7You have " + StringUtils.randomColor() + user.getData().getCrateKeys(crate) + "&7 keys"));

                holograms.put(crate.getId(), hologram);
            }

            // Storing the map is what makes the refresh loop, addCrate and removeCrate include
            // this player.
            plugin_holograms.put(player.getUniqueId(), holograms);
        } else {
            Map<Integer, KarmaHologram> holograms = new ConcurrentHashMap<>();
            for (Crate crate : Crate.manager.getCrates()) {
                // The hologram is shown before its lines are added; the refresh loop later clears
                // the lines and pushes them again with updateLines.
                KarmaHologram hologram = KarmaHologram.createHologram(crate.getLocation(), new String[0]);
                hologram.show(player);

                hologram.add(StringUtils.toColor(crate.getName().replace("-color-", "&").replace("-random-", StringUtils.randomColor()) + "&7 crate"));
                hologram.add(" ");
                hologram.add(StringUtils.toColor("&7Right click to open!"));
                hologram.add(StringUtils.toColor("&7You have " + StringUtils.randomColor() + user.getData().getCrateKeys(crate) + "&7 keys"));

                holograms.put(crate.getId(), hologram);
            }

            native_holograms.put(player.getUniqueId(), holograms);
        }
    }

    /**
     * Remove the quitting player
     *
     * @param player the player
     */
    public static void removePlayer(final Player player) {
        // Deletes all of the player's holograms for the current backend before dropping his entry.
        if (plugin.getServer().getPluginManager().isPluginEnabled("HolographicDisplays")) {
            Map<Integer, Hologram> holograms = plugin_holograms.getOrDefault(player.getUniqueId(), new ConcurrentHashMap<>());
            // Removing entries while iterating is allowed here because ConcurrentHashMap key sets
            // are weakly consistent. The player's map goes too, so crates added while the player is
            // away make no holograms for him.
            for (int id : holograms.keySet()) {
                Hologram hologram =  holograms.get(id);
                if (hologram != null) {
                    hologram.delete();
                }

                holograms.remove(id);
            }

            plugin_holograms.remove(player.getUniqueId());
        } else {
            Map<Integer, KarmaHologram> holograms = native_holograms.getOrDefault(player.getUniqueId(), new ConcurrentHashMap<>());
            for (int id : holograms.keySet()) {
                KarmaHologram hologram =  holograms.get(id);
                if (hologram != null) {
                    hologram.destroy();
                }

                holograms.remove(id);
            }

            native_holograms.remove(player.getUniqueId());
        }
    }
}
