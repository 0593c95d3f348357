/*
 * Turns block breaks into a two-step crate placement while the player is in crate selection mode.
 * The first break of a block records its location for that player in a static map. Breaking the
 * same block again creates a Crate there, swaps the block for an ender chest, tags it with the
 * crate id as metadata and ends selection mode. No break in selection mode removes the block.
 */
package ml.karmaconfigs.supplies.events;

import java.util.HashMap;
import java.util.UUID;

import ml.karmaconfigs.supplies.Supplies;
import ml.karmaconfigs.supplies.utils.files.Messages;
import ml.karmaconfigs.supplies.utils.files.crates.Crate;
import ml.karmaconfigs.supplies.utils.user.MessageType;
import ml.karmaconfigs.supplies.utils.user.User;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.metadata.FixedMetadataValue;

/**
 * Crate selection listener
 */
public final class BlockBreak implements Listener, Supplies {

    /**
     * The last block each player broke while selecting, keyed by UUID; an entry is removed only
     * once a crate is created at it.
     */
    private final static HashMap<UUID, Location> selected_blocks = new HashMap<>();

    /**
     * Select the crate position
     *
     * @param e the block break event
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public final void onBreak(final BlockBreakEvent e) {
        Player player = e.getPlayer();
        User user = new User(player);

        if (user.isSelectingCrate()) {
            // Cancelled before any branch, so every break in selection mode keeps the block, the
            // confirming break included.
            e.setCancelled(true);

            Block block = e.getBlock();
            Messages msg = new Messages();

            // Blocks already tagged as crates are refused and nothing is recorded for them.
            if (block.hasMetadata("crateBlock")) {
                user.send(MessageType.CHAT, msg.prefix() + msg.alreadyCrate(), false);
            } else if (block.getLocation().equals(selected_blocks.get(player.getUniqueId()))) {
                try {
                    Crate crate = new Crate(block.getLocation(), false);

                    block.setType(Material.ENDER_CHEST);
                    // The metadata marks the block for the alreadyCrate check above and carries
                    // the new crate's id.
                    block.setMetadata("crateBlock", new FixedMetadataValue(plugin, crate.getId()));

                    selected_blocks.remove(player.getUniqueId());
                    user.selectingCrate(false);

                    user.send(MessageType.CHAT, msg.prefix() + msg.crateCreated(), false);
                } catch (Throwable ex) {
                    // On failure the selection and selection mode both stay, so breaking the block
                    // again retries the creation.
                    ex.printStackTrace();
                }
            } else {
                selected_blocks.put(player.getUniqueId(), block.getLocation());
                user.send(MessageType.CHAT, msg.prefix() + msg.crateConfirm(), false);
            }
        }
    }
}
