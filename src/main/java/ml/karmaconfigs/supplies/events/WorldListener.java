/*
 * Starts random supply drops when chunks load and protects the areas of supply calls in progress.
 * On each chunk load with a player online, it checks a drop limit, the animation's own gate and a
 * percentage roll, then picks a random loaded chunk in that world and plays a random supply's drop
 * at its highest block, announcing the location to every online player. The break and item-spawn
 * handlers cancel events whose block location is in the set that PlayerInteract fills during a
 * call.
 */
package ml.karmaconfigs.supplies.events;

import java.util.Random;

import ml.karmaconfigs.supplies.Supplies;
import ml.karmaconfigs.supplies.utils.animations.AnimationPlayer;
import ml.karmaconfigs.supplies.utils.animations.RandomAnimation;
import ml.karmaconfigs.supplies.utils.files.Cache;
import ml.karmaconfigs.supplies.utils.files.Configuration;
import ml.karmaconfigs.supplies.utils.files.Messages;
import ml.karmaconfigs.supplies.utils.files.Supply;
import ml.karmaconfigs.supplies.utils.user.MessageType;
import ml.karmaconfigs.supplies.utils.user.User;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.ItemSpawnEvent;
import org.bukkit.event.world.ChunkLoadEvent;

public final class WorldListener implements Listener, Supplies {

    /**
     * Created once when the class loads and shared by every event this listener handles.
     */
    private final static Configuration config = new Configuration();
    private final static Messages messages = new Messages();

    @EventHandler(
            priority = EventPriority.HIGHEST
    )
    public final void onChunkLoad(final ChunkLoadEvent e) {
        if (plugin.getServer().getOnlinePlayers().size() >= 1) {
                RandomAnimation animation = new RandomAnimation();
                // A maximum of 0 means no limit; otherwise a drop happens only while the cached
                // count of random supplies is below the maximum.
                if (config.getMaxDrops() == 0 || Cache.manager.getRandomSupplies() < config.getMaxDrops()) {
                    if (animation.canDrop()) {
                        int possibility = new Random().nextInt(100);
                        // The roll passes when it is at or above the configured chance. With a
                        // chance of 30, the values 30 to 99 pass, 70 out of 100.
                        if (possibility >= config.getDropChance()) {
                            Chunk[] all_chunks = e.getChunk().getWorld().getLoadedChunks(); //Get loaded chunks
                            // The drop chunk is chosen at random from all loaded chunks of the
                            // loading chunk's world, so it may be a different chunk from the one
                            // that loaded.
                            Chunk chunk = all_chunks[new Random().nextInt(all_chunks.length)]; //Get random chunk

                            if (config.isWorldEnabled(chunk.getWorld())) {
                                    Supply random_supply = Supply.external.getRandomSupply();
                                    if (random_supply != null) {
                                        Random random = new Random();
                                        int random_x = random.nextInt(16);
                                        int random_z = random.nextInt(16);
                                        //Chunks are 16x16
                                        Location random_loc = chunk.getBlock(random_x, 200, random_z).getLocation();
                                        // The random column is first read at Y 200 only to get a
                                        // location; the highest block Y there then sets the real
                                        // drop height.
                                        int highestY = chunk.getWorld().getHighestBlockYAt(random_loc);

                                        random_loc = chunk.getBlock(random_x, highestY, random_z).getLocation();
                                        //Skip locations where drops are not allowed
                                        if (config.canDrop(random_loc)) {
                                            AnimationPlayer player = new AnimationPlayer(random_loc);
                                            // The animation is given a null player because random
                                            // drops belong to no caller.
                                            player.play(null, random_supply, random_supply.getContents());

                                            for (Player online : plugin.getServer().getOnlinePlayers()) {
                                                User user = new User(online);
                                                user.send(MessageType.CHAT, messages.prefix() + messages.randomDrop(random_loc), false);
                                            }

                                            // Reported to the RandomAnimation only after the drop
                                            // has played and been announced.
                                            animation.supplyDropped();
                                        }
                                    }
                            }
                        }
                    }
                }
        }
    }

    @EventHandler(
            priority = EventPriority.HIGHEST
    )
    public final void onBlockBreak(BlockBreakEvent e) {
        Block block = e.getBlock();

        // Cancels breaking any block inside a cube that an active supply call has registered.
        if (PlayerInteract.supply_caller_locations.contains(block.getLocation())) {
            e.setCancelled(true);
        }
    }

    @EventHandler(
            priority = EventPriority.HIGHEST
    )
    public final void onDrop(ItemSpawnEvent e) {
        // The spawn location is reduced to its block, whose location matches the whole-block
        // entries in the shared set.
        Block block = e.getLocation().getBlock();

        if (PlayerInteract.supply_caller_locations.contains(block.getLocation())) {
            e.setCancelled(true);
        }
    }
}
