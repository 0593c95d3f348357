package ml.karmaconfigs.supplies.utils.reflect;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import ml.karmaconfigs.supplies.Supplies;
import ml.karmaconfigs.supplies.shaded.karmapi.bukkit.karmaserver.ServerVersion;
import ml.karmaconfigs.supplies.shaded.karmapi.bukkit.karmaserver.VersionUtils;

import org.bukkit.World;
import org.bukkit.block.Block;

/**
 * Getting CraftWorld in reflection mode
 */
public interface ReflectionUtils extends Supplies {

    /**
     * Get the Bukkit world to be used as
     * minecraft world object
     *
     * @param world the bukkit world
     * @return the minecraft world
     */
    static Object getWorldServer(final World world) {
        // A new ServerVersion is built on every call, so nothing about the server version is
        // cached between calls to this interface.
        ServerVersion version = new ServerVersion(plugin);
        VersionUtils utils = version.utils();

        try {
            // The CraftBukkit class is resolved through the version helper rather than imported,
            // so the same jar links against whichever server package the running server ships.
            Class<?> craftWorld = utils.getBukkitClass("CraftWorld");
            if (craftWorld != null) {
                Method handle = craftWorld.getMethod("getHandle");

                // getHandle is called reflectively on the Bukkit world; the result is the server's
                // internal world object, typed only as Object.
                return handle.invoke(world);
            }
        } catch (Throwable ex) {
            // Any failure, including a missing method on this server version, is printed and
            // swallowed, and the caller receives null.
            ex.printStackTrace();
        }

        // Reached when the class lookup returns null or the reflective call throws; callers must
        // check for null before passing this on.
        return null;
    }

    /**
     * Get the block position from a bukkit block
     *
     * @param block the block
     * @return the block position
     */
    static Object getBlockPosition(final Block block) {
        ServerVersion version = new ServerVersion(plugin);
        VersionUtils utils = version.utils();

        // Null here means the version helper found no such class, and the method returns null
        // without logging anything.
        Class<?> blockPosition = utils.getMinecraftClass("BlockPosition");
        if (blockPosition != null) {
            try {
                // The constructor taking three ints is used, so the position matches the block
                // coordinates exactly; for example, a block at 10, 64, -3 becomes a position at
                // 10, 64, -3.
                Constructor<?> bpConstructor = blockPosition.getConstructor(int.class, int.class, int.class);

                return bpConstructor.newInstance(block.getX(), block.getY(), block.getZ());
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Get the tile entity chest from
     * the minecraft world object
     *
     * @param _craftWorld the minecraft world object
     * @param blockPosition the block position object
     * @return the minecraft tile entity chest object
     */
    static Object tileEntityChest(final Object _craftWorld, final Object blockPosition) {
        ServerVersion version = new ServerVersion(plugin);
        VersionUtils utils = version.utils();

        // The lookup is for the ender chest tile entity type, so the cast below only succeeds for
        // ender chests despite the method name.
        Class<?> enderChestClass = utils.getMinecraftClass("TileEntityEnderChest");
        if (enderChestClass != null) {
            try {
                // getTileEntity is looked up on the runtime class of the world object, taking a
                // BlockPosition parameter, so the world argument must be what getWorldServer
                // returns.
                Method getTileEntity = _craftWorld.getClass().getMethod("getTileEntity", utils.getMinecraftClass("BlockPosition"));

                Object tileEntity = getTileEntity.invoke(_craftWorld, blockPosition);

                // If the block holds a different tile entity, the cast throws, the exception is
                // printed, and null is returned.
                return enderChestClass.cast(tileEntity);
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Open an ender chest animation
     *
     * @param craftWorld the CraftWorld class instance
     * @param blockPosition the block position class instance
     * @param tileEntityChest the TileEntityEnderChest class instance
     */
    static void openChestAnimation(final Object craftWorld, final Object blockPosition, final Object tileEntityChest) {
        ServerVersion version = new ServerVersion(plugin);
        VersionUtils utils = version.utils();

        try {
            // The playBlockAction signature expects the position, the block type and two int
            // parameters; it is resolved on the runtime class of the world object.
            Method playBlockAction = craftWorld.getClass().getMethod("playBlockAction", utils.getMinecraftClass("BlockPosition"),
                    utils.getMinecraftClass("Block"), int.class, int.class);

            // The block type comes from the tile entity's block data rather than from the Bukkit
            // block, which is why the tile entity is required here.
            Method getBlock = tileEntityChest.getClass().getMethod("getBlock");
            Object iBlockData = getBlock.invoke(tileEntityChest);

            Method iBlockGetBlock = iBlockData.getClass().getMethod("getBlock");
            Object block = iBlockGetBlock.invoke(iBlockData);

            // Sends block action 1 with value 1; the close method sends the same action with value
            // 0, and the value is the only difference between open and close.
            playBlockAction.invoke(craftWorld, blockPosition, block, 1, 1);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Close an ender chest animation
     *
     * @param craftWorld the CraftWorld class instance
     * @param blockPosition the block position class instance
     * @param tileEntityChest the TileEntityEnderChest class instance
     */
    static void closeChestAnimation(final Object craftWorld, final Object blockPosition, final Object tileEntityChest) {
        ServerVersion version = new ServerVersion(plugin);
        VersionUtils utils = version.utils();

        try {
            Method playBlockAction = craftWorld.getClass().getMethod("playBlockAction", utils.getMinecraftClass("BlockPosition"),
                    utils.getMinecraftClass("Block"), int.class, int.class);

            Method getBlock = tileEntityChest.getClass().getMethod("getBlock");
            Object iBlockData = getBlock.invoke(tileEntityChest);

            Method iBlockGetBlock = iBlockData.getClass().getMethod("getBlock");
            Object block = iBlockGetBlock.invoke(iBlockData);

            // Same call as in openChestAnimation but with a final value of 0.
            playBlockAction.invoke(craftWorld, blockPosition, block, 1, 0);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }
}
