/*
 * Handles two player actions around supply drops. Right-clicking an ender chest tagged as a crate
 * block opens the crate editor or, after taking a key, the crate itself; one tagged as a supply
 * opens its stored loot inventory for players allowed to use it. Placing an item whose lore
 * localizer starts with supply_ starts a call of about ten seconds: the placed block blinks with
 * sound and particles, then turns to air and a drop animation plays there. During a call, the
 * caller's UUID and a 9x9x9 cube of locations are held in static sets, which WorldListener reads
 * to cancel block breaks and item spawns inside that cube.
 */
package ml.karmaconfigs.supplies.events;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import ml.karmaconfigs.supplies.Supplies;
import ml.karmaconfigs.supplies.shaded.karmapi.bukkit.soundutil.Sound;
import ml.karmaconfigs.supplies.shaded.karmapi.bukkit.soundutil.SoundPlayer;
import ml.karmaconfigs.supplies.utils.LoreLocalizer;
import ml.karmaconfigs.supplies.utils.animations.AnimationPlayer;
import ml.karmaconfigs.supplies.utils.files.Configuration;
import ml.karmaconfigs.supplies.utils.files.Messages;
import ml.karmaconfigs.supplies.utils.files.Supply;
import ml.karmaconfigs.supplies.utils.files.crates.Crate;
import ml.karmaconfigs.supplies.utils.inventories.StaticInventory;
import ml.karmaconfigs.supplies.utils.user.MessageType;
import ml.karmaconfigs.supplies.utils.user.User;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.data.Lightable;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

public final class PlayerInteract implements Listener, Supplies {

    /**
     * UUIDs of players with a call in progress. An entry is added when the call starts and removed
     * only by the animation's on-land listener, so a second placement by the same player is
     * cancelled until the drop lands.
     */
    private final static HashSet<UUID> calling_supply = new HashSet<>();
    /**
     * Locations around every active call point, shared with WorldListener. Because it is a set,
     * the centre location, which getNearbyBlocks also returns, is stored once.
     */
    static final HashSet<Location> supply_caller_locations = new HashSet<>();

    @SuppressWarnings("deprecation")
    @EventHandler(
            priority = EventPriority.HIGHEST
    )
    public final void onInteract(final PlayerInteractEvent e) {
        final Block block = e.getClickedBlock();

        final Player player = e.getPlayer();
        final User user = new User(player);

        final Configuration cfg = new Configuration();
        final Messages msg = new Messages();
        if (block != null) {
            if (block.getType().equals(Material.ENDER_CHEST)) {
                // The switch has only a default branch, so the body runs whatever Result
                // useInteractedBlock returns.
                switch (e.useInteractedBlock()) {
                    default:
                        if (block.hasMetadata("crateBlock")) {
                            // Cancelling stops the vanilla ender chest from opening, so only the
                            // crate logic below responds.
                            e.setCancelled(true);
                            try {
                                        Crate crate = new Crate(block.getLocation(), true);

                                        // Sneaking with the crate permission opens the editor and
                                        // returns before any key check, so no key is used.
                                        if (player.isSneaking() && player.hasPermission(supplies_crate)) {
                                            user.openEditor(crate);
                                            return;
                                        }

                                        if (crate.getOwningSupply() != null) {
                                            // Four free slots must be available before a key is
                                            // taken. The key is consumed only when takeCrateKey
                                            // returns true, and only then does the crate open.
                                            if (Supplies.hasSlots(player.getInventory(), 4)) {
                                                if (user.getData().takeCrateKey(crate)) {
                                                    user.openCrate(crate);
                                                } else {
                                                    user.send(MessageType.CHAT, msg.prefix() + msg.noKey(crate), false);
                                                }
                                            } else {
                                                user.send(MessageType.CHAT, msg.prefix() + msg.inventoryFull(), false);
                                            }
                                        } else {
                                            user.send(MessageType.ACTIONBAR, msg.prefix() + msg.crateEmpty(), false);
                                        }
                                } catch (Throwable ex) {
                                // Any failure while loading or opening the crate is printed to the
                                // console, and the player gets a short notice in the action bar.
                                ex.printStackTrace();
                                        user.send(MessageType.ACTIONBAR, msg.prefix() + "&cSomething bad happened, check console for more info", false);
                                    }
                        } else {
                            if (block.hasMetadata("supply")) {
                                    e.setCancelled(true);
                                    // The loot inventory is looked up by the clicked block's
                                    // location. A null result means nothing is registered there,
                                    // and the event stays cancelled without a message.
                                    StaticInventory inv = StaticInventory.external.getFromLocation(e.getClickedBlock().getLocation());

                                    if (inv != null) {
                                        // With globalized supplies any player may open it;
                                        // otherwise supplyBelongsTo must accept this block for the
                                        // user.
                                        if (cfg.globalizeSupplies() || user.supplyBelongsTo(block)) {
                                            Inventory inventory = inv.getInventory();

                                            if (Supplies.isInventoryEmpty(inventory)) {
                                                // An emptied supply block is turned to air instead
                                                // of being opened, which clears the leftover chest
                                                // once its loot has been taken.
                                                block.setType(Material.AIR);
                                            } else {
                                                SoundPlayer sp = new SoundPlayer(plugin, Sound.ENTITY_HORSE_ARMOR);
                                                sp.playFrom(block.getLocation(), 5, 0.2);
                                                player.openInventory(inv.getInventory());
                                            }
                                        } else {
                                            e.setCancelled(true);
                                            user.send(MessageType.CHAT, msg.prefix() + msg.notBelongs(), false);

                                            SoundPlayer sp = new SoundPlayer(plugin, Sound.ITEM_ARMOR_EQUIP_DIAMOND);
                                            sp.playFrom(block.getLocation(), 5, 0.2);
                                        }
                                    }
                            }
                            }
                        break;
                }
            }
        }
    }

    @EventHandler(
            priority = EventPriority.HIGHEST
    )
    public final void onBlockPlace(BlockPlaceEvent e) {
        Player player = e.getPlayer();
        User user = new User(player);
        Messages messages = new Messages();

        ItemStack stack = e.getItemInHand();
        LoreLocalizer localizer = new LoreLocalizer(stack);

        // Only items whose lore localizer begins with supply_ start a call. The whole localizer
        // string, prefix included, is the key passed to byUUID.
        if (localizer.getLocalizer().startsWith("supply_")) {
            try {
                Supply supply = Supply.external.byUUID(localizer.getLocalizer());
                if (supply == null)
                    return;

                Block block = e.getBlock();
                Configuration config = new Configuration();
                // Placement is refused with a region message when canDrop rejects the block's
                // location.
                if (config.canDrop(block.getLocation())) {
                    if (!calling_supply.contains(player.getUniqueId())) {

                        calling_supply.add(player.getUniqueId());
                        supply_caller_locations.add(e.getBlock().getLocation());
                        // Registers the 9x9x9 cube around the placed block so WorldListener can
                        // cancel breaks and item spawns there while the call runs.
                        supply_caller_locations.addAll(getNearbyBlocks(e.getBlock().getLocation()));

                        // Runs every 20 ticks with no delay. wait starts at 10, so the blinking
                        // branch runs ten times, on wait 10 down to 1, and the eleventh run at
                        // wait 0 ends the call, about ten seconds after placing.
                        new BukkitRunnable() {
                            int wait = 10;

                            @Override
                            public void run() {
                                if (wait == 0) {
                                    SoundPlayer sp = new SoundPlayer(plugin, Sound.BLOCK_FIRE_EXTINGUISH);
                                    sp.playFrom(block.getLocation(), 5, 0.5);
                                    // cancel only stops future runs; the rest of this run still
                                    // executes, including the wait-- at the end.
                                    cancel();

                                    block.setType(Material.AIR);

                                    supply_caller_locations.remove(e.getBlock().getLocation());
                                    // Removes the same cube that was added at placement, computed
                                    // again from the event's block location.
                                    supply_caller_locations.removeAll(getNearbyBlocks(e.getBlock().getLocation()));

                                    AnimationPlayer animation = new AnimationPlayer(block.getLocation());
                                    animation.play(player, supply, supply.getContents());
                                    // The player is freed to call again only when the animation
                                    // reports a landing, not when the timer ends.
                                    animation.addOnLandListener(() -> calling_supply.remove(player.getUniqueId()));
                                } else {
                                    SoundPlayer sp = new SoundPlayer(plugin, Sound.ITEM_FIRECHARGE_USE);
                                    sp.playFrom(block.getLocation(), 5, 5);
                                    // If the placed block is no longer a torch or lamp and has
                                    // become water or lava, a redstone lamp is set there, so the
                                    // block cast to Lightable below has lightable data.
                                    if (!block.getType().equals(redstone_torch().getType()) && !block.getType().equals(redstone_lamp().getType())) {
                                        if (block.getType().equals(Material.WATER) || block.getType().equals(Material.LAVA)) {
                                            block.setType(redstone_lamp().getType());
                                        }
                                    }

                                    Lightable torch = (Lightable) block.getBlockData();
                                    // The torch alternates each second. When lit, it sends smoke
                                    // upward and is kept off every tick until the next second. When
                                    // unlit, the next branch sets its data lit again.
                                    if (torch.isLit()) {
                                        smokeToTop(block.getLocation());

                                        // Inner timer with a 1-tick period: for time values 19
                                        // down to 1 it keeps forcing the block unlit, and at 0 it
                                        // emits one red dust puff above the block.
                                        new BukkitRunnable() {
                                            // The 19 unlit runs plus the final dust run cover 20
                                            // ticks, the same as the outer timer's period, so the
                                            // block is forced off for the whole second after each
                                            // lit phase.
                                            int time = 19;

                                            @Override
                                            public void run() {
                                                if (time == 0) {
                                                    cancel();

                                                    @SuppressWarnings("PrimitiveArrayArgumentToVarargsMethod")
                                                    Object redstone = pna.getParticles_1_13().DUST().color(Color.RED, 2.0F).packet(false, block.getLocation().add(0.5, 0.9, 0.5));
                                                    pna.getParticles_1_13().sendPacket(new ArrayList<>(plugin.getServer().getOnlinePlayers()), redstone);
                                                } else {
                                                    if (!block.getType().equals(redstone_torch().getType()) && !block.getType().equals(redstone_lamp().getType())) {
                                                        if (block.getType().equals(Material.WATER) || block.getType().equals(Material.LAVA)) {
                                                            block.setType(redstone_lamp().getType());
                                                        }
                                                    }

                                                    Lightable torch = (Lightable) block.getBlockData();

                                                    torch.setLit(false);
                                                    block.setBlockData(torch);

                                                    time--;
                                                }
                                            }
                                        }.runTaskTimer(plugin, 0, 1);
                                    } else {
                                        // The unlit branch relights the block, so over successive
                                        // outer runs the light alternates between lit and unlit
                                        // each second.
                                        torch.setLit(true);
                                        block.setBlockData(torch);
                                    }
                                }

                                wait--;
                            }
                        }.runTaskTimer(plugin, 0, 20);
                    } else {
                        e.setCancelled(true);
                    }
                } else {
                    e.setCancelled(true);
                    user.send(MessageType.ACTIONBAR, messages.regionBlocked(), false);
                }
            } catch (Throwable ignored) {}
        }
    }

    /**
     * Tries the REDSTONE_TORCH constant first; if using it throws, the material is looked up by
     * the legacy name REDSTONE_TORCH_ON instead. Only the type is read by callers.
     */
    private static ItemStack redstone_torch() {
        try {
            return new ItemStack(Material.REDSTONE_TORCH, 1);
        } catch (Throwable ex) {
            return new ItemStack(Material.valueOf("REDSTONE_TORCH_ON"));
        }
    }

    /**
     * Same fallback as redstone_torch, with REDSTONE_LAMP_ON as the legacy name.
     */
    private static ItemStack redstone_lamp() {
        try {
            return new ItemStack(Material.REDSTONE_LAMP, 1);
        } catch (Throwable ex) {
            return new ItemStack(Material.valueOf("REDSTONE_LAMP_ON"));
        }
    }

    /**
     * Get the nearby blocks of a specific location
     *
     * @param location the location
     * @return the nearby blocks
     */
    public static List<Location> getNearbyBlocks(Location location) {
        List<Location> locations = new ArrayList<>();

        // Each axis runs from the block coordinate minus 4 to plus 4 inclusive, nine values, so 9
        // x 9 x 9 = 729 locations are returned. For a block at x = 10 the x values are 6 to 14.
        for (int x = location.getBlockX() - 4; x <= location.getBlockX() + 4; x++) {
            for (int y = location.getBlockY() - 4; y <= location.getBlockY() + 4; y++) {
                for (int z = location.getBlockZ() - 4; z <= location.getBlockZ() + 4; z++) {
                    // Getting the location through getBlockAt gives whole-block locations, which
                    // match the block.getLocation() values WorldListener looks up in the set.
                    locations.add(location.getWorld().getBlockAt(x, y, z).getLocation());
                }
            }
        }

        return locations;
    }

    /**
     * Changes the Location passed in by raising its Y, so callers pass a fresh copy
     * (block.getLocation()).
     */
    private static void smokeToTop(Location location) {
        Collection<Player> players = new ArrayList<>(plugin.getServer().getOnlinePlayers());
        // The column rises 0.1 per step until it reaches 5 blocks above the start, about 50
        // particles.
        double max_y = location.getY() + 5;

        // The asynchronous task only hands the work back to the main thread through runTask, so
        // the particle loop itself runs on the server thread.
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () ->
                plugin.getServer().getScheduler().runTask(plugin, () -> {
                    int smokes = 0;

                    while (location.getY() < max_y) {
                        double min = 0.3;
                        double max = 0.9;

                        Random r_x_gen = new Random();
                        Random r_z_gen = new Random();

                        // Each particle gets its own x and z offset between 0.3 and 0.9, which
                        // keeps it inside the block's footprint with some scatter.
                        double random_x = min + (max - min) * r_x_gen.nextDouble();
                        double random_z = min + (max - min) * r_z_gen.nextDouble();

                        location.add(0, 0.1, 0);

                        Location target_particle = new Location(location.getWorld(), location.getX() + random_x, location.getY(), location.getZ() + random_z);
                        // smokes takes the values 0 to 6 for seven smoke puffs. On the eighth step
                        // it is 7, so red dust is sent and the counter resets, giving the
                        // repeating pattern of seven smoke, then one dust.
                        if (smokes++ < 7) {
                            Object smoke = pna.getParticles_1_13().SMOKE().packet(false, target_particle);
                            pna.getParticles_1_13().sendPacket(players, smoke);
                        } else {
                            @SuppressWarnings("PrimitiveArrayArgumentToVarargsMethod")
                            Object redstone = pna.getParticles_1_13().DUST().color(Color.RED, 0.8).packet(false, target_particle);
                            pna.getParticles_1_13().sendPacket(new ArrayList<>(plugin.getServer().getOnlinePlayers()), redstone);
                            smokes = 0;
                        }
                    }
                }));
    }
}
