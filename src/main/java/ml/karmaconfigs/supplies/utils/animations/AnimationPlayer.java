/*
 * Drops a supply as a falling ender chest and turns it into a real ender chest block where it
 * lands. The constructor settles the target once, then play sounds a warning seven times and, 80
 * ticks after the last one, spawns a dressed armor stand high above the target. callAnimation then
 * either places the chest at once (Nether) or follows the falling stand every tick until it meets
 * a solid block. The stand's tasks share dest_loc, wither and on_land, and the listener must be
 * set before landing for it to run.
 */
package ml.karmaconfigs.supplies.utils.animations;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import ml.karmaconfigs.supplies.Supplies;
import ml.karmaconfigs.supplies.shaded.karmapi.bukkit.soundutil.Sound;
import ml.karmaconfigs.supplies.shaded.karmapi.bukkit.soundutil.SoundPlayer;
import ml.karmaconfigs.supplies.utils.files.Cache;
import ml.karmaconfigs.supplies.utils.files.Configuration;
import ml.karmaconfigs.supplies.utils.files.Messages;
import ml.karmaconfigs.supplies.utils.files.Supply;
import ml.karmaconfigs.supplies.utils.inventories.StaticInventory;
import ml.karmaconfigs.supplies.utils.user.MessageType;
import ml.karmaconfigs.supplies.utils.user.User;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.IronGolem;
import org.bukkit.entity.Wither;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.EulerAngle;
import org.bukkit.util.Vector;
import org.jetbrains.annotations.Nullable;

/**
 * Animation class
 *
 * An animation is the supply
 * drop process, this class
 * will make the supply drop
 * be as impressive as it
 * should.
 *
 */
public final class AnimationPlayer implements Supplies {

    /**
     * Landing target; callAnimation moves it to the block above wherever the stand actually
     * touched down.
     */
    private Location dest_loc;
    private Runnable on_land = null;
    /**
     * Only set by play in the Nether and only removed by callAnimation's Nether path.
     */
    private Wither wither = null;

    /**
     * Initialize the animation player
     *
     * @param destination the supply final destination
     */
    public AnimationPlayer(final Location destination) {
        // Outside the Nether the target drops to the ground: from y=70 with solid ground at y=63,
        // getLowestY returns 63 and one is added, giving 64.
        if (!destination.getWorld().getEnvironment().equals(World.Environment.NETHER))
            dest_loc = getLowestY(destination).add(0D, 1D, 0D);
        else
            dest_loc = destination;
    }

    /**
     * Animate the supply drop with
     * the supply contents
     *
     * @param owner the supply owner
     * @param caller the supply caller
     * @param contents the supply contents
     */
    public final void play(OfflinePlayer owner, Supply caller, final ItemStack... contents) {
        new BukkitRunnable() {
            // Counts 7 down to 1 with a sound each run, so the sounds play at ticks 0, 10, …, 60
            // and the drop starts at tick 70 when it reaches 0.
            int max = 7;

            @Override
            public void run() {
                if (max != 0) {
                    //fake jet
                    switch (dest_loc.getWorld().getEnvironment()) {
                        case NORMAL:
                        case THE_END:
                            SoundPlayer jet_sound = new SoundPlayer(plugin, Sound.ENTITY_ENDERMAN_STARE);
                            jet_sound.playFrom(dest_loc, 0.6, 2);
                            break;
                        case NETHER:
                            SoundPlayer break_sound = new SoundPlayer(plugin, Sound.ENTITY_WITHER_SHOOT);
                            break_sound.playFrom(dest_loc, 2, 2);
                            break;
                        default:
                            break;
                    }
                } else {
                    // Cancelling only stops later runs; the tasks scheduled below still go ahead.
                    cancel();

                    // The timer runs asynchronously, so the wither is spawned through a
                    // main-thread task.
                    plugin.getServer().getScheduler().runTask(plugin, () -> {
                        if (dest_loc.getWorld().getEnvironment().equals(World.Environment.NETHER)) {
                            wither = dest_loc.getWorld().spawn(dest_loc, Wither.class);
                            wither.setAI(false);
                        }
                    });

                    // The stand appears 80 ticks after the countdown ends.
                    plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                        int min_y = 256;
                        // The spawn height is at least 256 and at least 100 above the target: y=64
                        // gives 256, y=200 gives 300.
                        double y_offset = Math.max(min_y, dest_loc.getY() + 100);
                        final Location spawn_loc = new Location(dest_loc.getWorld(), dest_loc.getX(), y_offset, dest_loc.getZ());
                        // Adding 0.5 on X and Z centres the stand in the target block column.
                        ArmorStand fake_chest = spawn_loc.getWorld().spawn(spawn_loc.add(0.5D, 0D, 0.5D), ArmorStand.class);
                        plugin.getServer().getScheduler().runTask(plugin, () -> {
                            fake_chest.setArms(true);
                            fake_chest.setBasePlate(false);
                            // Gravity lets the stand fall, which callAnimation's tick loop tracks.
                            fake_chest.setGravity(true);
                            fake_chest.setNoDamageTicks(Integer.MAX_VALUE);
                            // The pose values are degrees that toAngle turns into radians.
                            fake_chest.setBodyPose(toAngle(118, 0));
                            fake_chest.setLeftArmPose(toAngle(128, 140));
                            fake_chest.setRightArmPose(toAngle(128, 220));
                            fake_chest.setLeftLegPose(toAngle(177, 0));
                            fake_chest.setRightLegPose(toAngle(177, 0));
                            // The tag holds the owner's UUID text, or "everyone" when there is no
                            // owner.
                            fake_chest.setMetadata("supply", new FixedMetadataValue(plugin, owner != null ? owner.getUniqueId().toString() : "everyone"));
                            ItemStack head = getSkull();
                            SkullMeta meta = (SkullMeta) head.getItemMeta();
                            meta.setOwner("MHF_enderchest");
                            head.setItemMeta(meta);
                            fake_chest.setHelmet(head);

                            // The stand is changed and callAnimation runs on the main thread, which
                            // the Nether placement below needs too.
                            callAnimation(owner, fake_chest, caller, contents);
                        });
                    }, 80);
                }
                // Runs after either branch; once cancelled the timer does not run again, so the
                // negative value is never read.
                max--;
            }
        }.runTaskTimerAsynchronously(plugin, 0, 10);
    }

    /**
     * Call the animation
     *
     * @param owner of the supply
     * @param fake_chest the fake
     *                   ender chest
     * @param caller the supply caller
     * @param contents the supply contents
     */
    private void callAnimation(@Nullable OfflinePlayer owner, ArmorStand fake_chest, Supply caller, final ItemStack... contents) {
        // In the Nether the stand never falls: it is removed at once and the chest appears at the
        // unchanged destination.
        if (dest_loc.getWorld().getEnvironment() == World.Environment.NETHER) {
            fake_chest.remove();
            dest_loc.getBlock().setType(Material.ENDER_CHEST);
            dest_loc.getBlock().setMetadata("supply", new FixedMetadataValue(plugin, owner != null ? owner.getUniqueId().toString() : "everyone"));

            if (wither != null)
                wither.remove();

            SoundPlayer sp = new SoundPlayer(plugin, Sound.ENTITY_WITHER_DEATH);
            sp.playFrom(dest_loc, 5D, 0.7);

            // The inventory is tied to the chest block and the calling supply before the contents
            // are set.
            StaticInventory inv = new StaticInventory(dest_loc.getBlock(), caller);

            inv.setContents(contents);

            if (on_land != null)
                on_land.run();
        } else {
            Messages msg = new Messages();
            Configuration cfg = new Configuration();
            // South is used when there is no owner or the owner is offline, since no player facing
            // is available.
            BlockFace tmpFace = BlockFace.SOUTH;
            if (owner != null && owner.getPlayer() != null)
                tmpFace = owner.getPlayer().getFacing();
            final BlockFace face = tmpFace;

            // Runs every tick, asynchronously, until the stand lands or dies.
            new BukkitRunnable() {
                @Override
                public void run() {
                    Location stand_loc = fake_chest.getLocation();
                    // The distance is rounded up to two places, so 12.341 blocks shows as 12.35.
                    BigDecimal dist = BigDecimal.valueOf(stand_loc.distance(dest_loc)).setScale(2, RoundingMode.UP);

                    if (owner != null && owner.getPlayer() != null) {
                        plugin.getServer().getScheduler().runTask(plugin, () -> {
                            User user = new User(owner.getPlayer());

                            if (!user.isReceivingBar()) {
                                // The action bar is sent only when the user is not already
                                // receiving one. The send further down covers the other case, so
                                // either way each tick shows the distance.
                                user.send(MessageType.ACTIONBAR, msg.prefix() + msg.localizer(dist.doubleValue()), true);
                            }
                        });
                    }

                    // A dead stand stops the timer and clears the bar, but the rest of this run
                    // still executes once.
                    if (fake_chest.isDead()) {
                        cancel();

                        if (owner != null && owner.getPlayer() != null) {
                            plugin.getServer().getScheduler().runTask(plugin, () -> {
                                User user = new User(owner.getPlayer());
                                if (user.isReceivingBar()) {
                                    user.send(MessageType.ACTIONBAR, null, true);
                                }
                            });
                        }
                    }

                    if (owner != null && owner.getPlayer() != null) {
                        plugin.getServer().getScheduler().runTask(plugin, () -> {
                            User user = new User(owner.getPlayer());
                            if (user.isReceivingBar()) {
                                user.send(MessageType.ACTIONBAR, msg.prefix() + msg.localizer(dist.doubleValue()), true);
                            }
                        });
                    }
                    // Landing means the block under the stand is anything but air, water or lava.
                    Block down = stand_loc.getBlock().getRelative(BlockFace.DOWN);
                    if (!down.getType().equals(Material.AIR) && !down.getType().equals(Material.WATER) && !down.getType().equals(Material.LAVA)) {
                        // The chest goes where the stand really landed, one above the block it
                        // hit, replacing the constructor's target.
                        dest_loc = down.getLocation().add(0D, 1D, 0D);
                        if (owner != null && owner.getPlayer() != null) {
                            // Only for an online owner, with a block whose material name contains
                            // IRON, during a storm in that world.
                            if (down.getType().name().contains("IRON") && down.getWorld().hasStorm()) {
                                Random random = new Random();

                                // nextInt(100) gives 0 to 99, so the check below passes only on
                                // 99, one chance in a hundred.
                                double probability = random.nextInt(100);

                                if (probability >= 99) {
                                    plugin.getServer().getScheduler().runTask(plugin, () -> {
                                        down.getWorld().strikeLightning(down.getLocation());
                                        IronGolem golem = down.getWorld().spawn(down.getLocation(), IronGolem.class);
                                        SoundPlayer sp = new SoundPlayer(plugin, Sound.BLOCK_ANVIL_USE);
                                        sp.playFrom(down.getLocation(), 5D, 5D);
                                        golem.setTarget(owner.getPlayer());
                                    });
                                }
                            }
                        }
                        // Cancel before scheduling the landing so no further tick repeats it.
                        cancel();

                        if (owner != null && owner.getPlayer() != null) {
                            plugin.getServer().getScheduler().runTask(plugin, () -> {
                                User user = new User(owner.getPlayer());
                                if (user.isReceivingBar()) {
                                    user.send(MessageType.ACTIONBAR, null, true);
                                }
                            });
                        }

                        // Block changes, entity spawns and the cache update run on the main
                        // thread.
                        plugin.getServer().getScheduler().runTask(plugin, () -> {
                            SoundPlayer sp = new SoundPlayer(plugin, Sound.BLOCK_ANVIL_LAND);
                            sp.playFrom(stand_loc, 5D, 0.7);
                            // Each non-air block in the 9×9×9 cube around the stand is copied as a
                            // flying falling block; the originals stay in place.
                            for (Block block : getNearbyBlocks(stand_loc)) {
                                if (block != null && !block.getType().equals(Material.AIR)) {
                                    // Random speeds: x and z in [-0.5, 1.5), y in [-1, 2), mostly
                                    // upward and outward.
                                    float x = -0.5f + (float) (Math.random() * 2);
                                    float y = -1.0f + (float) (Math.random() * 3);
                                    float z = -0.5f + (float) (Math.random() * 2);

                                    // A block whose data cannot be spawned as a falling block is
                                    // skipped silently.
                                    try {
                                        FallingBlock falling = stand_loc.getWorld().spawnFallingBlock(stand_loc, block.getBlockData());
                                        falling.setVelocity(new Vector(x, y, z));
                                        falling.setHurtEntities(true);
                                        falling.setDropItem(false);
                                        falling.setTicksLived(1);
                                        // Marks these falling blocks so other code can tell them
                                        // apart by metadata.
                                        falling.setMetadata("supply_falling_block", new FixedMetadataValue(plugin, true));
                                    } catch (IllegalArgumentException ignored) {
                                    }
                                }
                            }

                            fake_chest.remove();
                            Block block = dest_loc.getBlock();
                            block.setType(Material.ENDER_CHEST);
                            if (owner != null && owner.getPlayer() != null) {
                                // The chest turns toward the owner's facing, read when the
                                // animation began.
                                Supplies.faceTo(block, face);
                            }
                            // With globalized supplies the chest is open to everyone, even when an
                            // owner exists.
                            block.setMetadata("supply", new FixedMetadataValue(plugin, cfg.globalizeSupplies() ? "everyone" : owner != null ? owner.getUniqueId().toString() : "everyone"));

                            // Owned drops go to the owner's supply record; ownerless ones to the
                            // random supply record.
                            if (owner != null) {
                                Cache.manager.addPlayerSupply(owner, dest_loc);
                            } else {
                                Cache.manager.addRandomSupply(dest_loc);
                            }

                            if (on_land != null) {
                                on_land.run();
                            }
                        });
                    }

                    // Runs every tick at the current dest_loc; on the landing tick that is already
                    // the block above the hit, before the chest block is placed.
                    StaticInventory inv = new StaticInventory(dest_loc.getBlock(), caller);

                    inv.setContents(contents);
                }
            }.runTaskTimerAsynchronously(plugin, 0, 1);
        }
    }

    /**
     * Listen to when supply lands
     *
     * @param runnable the land listener
     */
    public final void addOnLandListener(final Runnable runnable) {
        // Only one listener is kept; a later call replaces the earlier one.
        on_land = runnable;
    }

    /**
     * Convert into euler angle
     *
     * @param X the angle X
     * @param Y the angle Y
     * @return the converted angle
     */
    private static EulerAngle toAngle(int X, int Y) {
        // Degrees to radians with no Z rotation: toAngle(128, 140) gives about (2.234, 2.443, 0).
        return new EulerAngle(Math.toRadians(X), Math.toRadians(Y), Math.toRadians(0));
    }

    /**
     * Get the ender chest skull
     *
     * @return an ender chest skull
     */
    private static ItemStack getSkull() {
        ItemStack skull;

        // If PLAYER_HEAD is not present, any Throwable falls through to the legacy SKULL_ITEM
        // material with damage value 3.
        try {
            skull = new ItemStack(Material.PLAYER_HEAD, 1);
        } catch (Throwable ex) {
            skull = new ItemStack(Material.valueOf("SKULL_ITEM"), 1, (short) 3);
        }

        return skull;
    }

    /**
     * Get the location with the
     * lowest Y possible
     *
     * @param location the location
     * @return the location with lowest y
     */
    private static Location getLowestY(final Location location) {
        double y = location.getY();
        Location loc;

        // Starts one below the given Y and keeps going down while the block is air, water or lava,
        // returning the first other block.
        do {
            y--;
            loc = new Location(location.getWorld(), location.getX(), y, location.getZ());
        } while (loc.getBlock().getType().equals(Material.AIR) || loc.getBlock().getType().equals(Material.WATER) || loc.getBlock().getType().equals(Material.LAVA));

        return loc;
    }

    /**
     * Get the nearby blocks from
     * the location
     *
     * @param location the location
     * @return a list of nearby blocks
     */
    public static List<Block> getNearbyBlocks(Location location) {
        List<Block> blocks = new ArrayList<>();
        // Block coordinates from −4 to +4 on each axis, inclusive, so 9 per axis and 729 blocks,
        // with the stand's own block included.
        for(int x = location.getBlockX() - 4; x <= location.getBlockX() + 4; x++) {
            for(int y = location.getBlockY() - 4; y <= location.getBlockY() + 4; y++) {
                for(int z = location.getBlockZ() - 4; z <= location.getBlockZ() + 4; z++) {
                    blocks.add(location.getWorld().getBlockAt(x, y, z));
                }
            }
        }
        return blocks;
    }
}
