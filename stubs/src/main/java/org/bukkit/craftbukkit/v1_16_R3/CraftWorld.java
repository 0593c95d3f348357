// Stand-in server: a flat world (ground up to y 64), its blocks, chunks, entities and weather.
package org.bukkit.craftbukkit.v1_16_R3;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.server.v1_16_R3.WorldServer;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.IronGolem;
import org.bukkit.entity.LightningStrike;
import org.bukkit.entity.Wither;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;

public final class CraftWorld implements World {
    public static final int MAX_Y = 320;
    final CraftServer server;
    private final String name;
    private final Environment environment;
    private final Map<Long, BlockRec> blocks = new ConcurrentHashMap<>();
    private final Map<Long, MetaStore> blockMeta = new ConcurrentHashMap<>();
    private final Map<Long, CraftChunk> loaded = new ConcurrentHashMap<>();
    private final Set<Long> generated = ConcurrentHashMap.newKeySet();
    final List<CraftEntity> entities = new CopyOnWriteArrayList<>();
    private final MetaStore meta = new MetaStore();
    private final WorldServer handle = new WorldServer(this);
    private volatile boolean storm;

    static final class BlockRec {
        final CraftBlockData data;
        volatile boolean open;

        BlockRec(CraftBlockData data) {
            this.data = data;
        }
    }

    CraftWorld(CraftServer server, String name, Environment environment) {
        this.server = server;
        this.name = name;
        this.environment = environment;
    }

    public WorldServer getHandle() { return handle; }

    private static long key(int x, int y, int z) { return ((long) x & 0x3FFFFFF) << 38 | ((long) z & 0x3FFFFFF) << 12 | y & 0xFFF; }

    private static long chunkKey(int cx, int cz) { return (long) cx << 32 | cz & 0xFFFFFFFFL; }

    Material groundAt(int y) {
        if (y < 0) return Material.VOID_AIR;
        if (y == 0) return Material.BEDROCK;
        if (y > 64) return Material.AIR;
        switch (environment) {
            case NETHER: return Material.NETHERRACK;
            case THE_END: return Material.END_STONE;
            default: return y == 64 ? Material.GRASS_BLOCK : Material.STONE;
        }
    }

    BlockRec rec(int x, int y, int z) { return blocks.get(key(x, y, z)); }

    Material typeAt(int x, int y, int z) {
        BlockRec r = rec(x, y, z);
        return r != null ? r.data.getMaterial() : groundAt(y);
    }

    CraftBlockData dataAt(int x, int y, int z) {
        BlockRec r = rec(x, y, z);
        return r != null ? r.data : CraftBlockData.of(groundAt(y));
    }

    void setData(int x, int y, int z, CraftBlockData data) {
        if (y < 0 || y >= MAX_Y) return;
        blocks.put(key(x, y, z), new BlockRec(data));
    }

    public boolean isLidOpen(int x, int y, int z) {
        BlockRec r = rec(x, y, z);
        return r != null && r.open;
    }

    public void setLidOpen(int x, int y, int z, boolean open) {
        BlockRec r = rec(x, y, z);
        if (r != null) r.open = open;
    }

    MetaStore blockMeta(int x, int y, int z, boolean create) {
        return create ? blockMeta.computeIfAbsent(key(x, y, z), k -> new MetaStore()) : blockMeta.get(key(x, y, z));
    }

    void removeMetadataOf(Plugin plugin) {
        meta.removeAll(plugin);
        for (MetaStore m : blockMeta.values()) m.removeAll(plugin);
        for (CraftEntity e : entities) e.meta.removeAll(plugin);
    }

    @Override public String getName() { return name; }
    @Override public Environment getEnvironment() { return environment; }
    /**
     * The spawn is a fixed point here, while in Bukkit it is the world's stored spawn point.
     */
    @Override public Location getSpawnLocation() { return new Location(this, 0.5, 65, 0.5); }
    @Override public Block getBlockAt(int x, int y, int z) { return new CraftBlock(this, x, y, z); }
    @Override public Block getBlockAt(Location l) { return getBlockAt(l.getBlockX(), l.getBlockY(), l.getBlockZ()); }
    @Override public int getHighestBlockYAt(Location l) { return getHighestBlockYAt(l.getBlockX(), l.getBlockZ()); }
    @Override public Block getHighestBlockAt(Location l) { return getBlockAt(l.getBlockX(), getHighestBlockYAt(l), l.getBlockZ()); }

    int getHighestBlockYAt(int x, int z) {
        for (int y = MAX_Y - 1; y >= 0; y--) if (!typeAt(x, y, z).isAir()) return y;
        return 0;
    }


    @Override public Chunk[] getLoadedChunks() { return loaded.values().toArray(new Chunk[0]); }

    void loadChunksAround(Location l) {
        int cx = l.getBlockX() >> 4, cz = l.getBlockZ() >> 4;
        for (int dx = -2; dx <= 2; dx++)
            for (int dz = -2; dz <= 2; dz++) {
                long k = chunkKey(cx + dx, cz + dz);
                if (loaded.containsKey(k)) continue;
                CraftChunk c = new CraftChunk(this, cx + dx, cz + dz);
                loaded.put(k, c);
                server.getPluginManager().callEvent(new ChunkLoadEvent(c, generated.add(k)));
            }
    }

    <T extends CraftEntity> T add(T entity) {
        entities.add(entity);
        return entity;
    }

    @Override
    public <T extends Entity> T spawn(Location location, Class<T> clazz) throws IllegalArgumentException {
        CraftEntity e;
        Location at = location.clone();
        at.setWorld(this);
        if (clazz == ArmorStand.class) e = new CraftEntity.Stand(server, at);
        else if (clazz == Wither.class) e = new CraftEntity.WitherE(server, at);
        else if (clazz == IronGolem.class) e = new CraftEntity.Golem(server, at);
        else throw new IllegalArgumentException("Cannot spawn an entity for " + clazz.getName());
        return clazz.cast(add(e));
    }

    @Override
    public FallingBlock spawnFallingBlock(Location location, BlockData data) throws IllegalArgumentException {
        if (data == null || !data.getMaterial().isBlock() || data.getMaterial().isAir()) throw new IllegalArgumentException("Material must be a block");
        Location at = location.clone();
        at.setWorld(this);
        return add(new CraftEntity.Falling(server, at, (CraftBlockData) data.clone()));
    }

    @Override
    public LightningStrike strikeLightning(Location location) {
        Location at = location.clone();
        at.setWorld(this);
        LightningStrike l = add(new CraftEntity.Lightning(server, at));
        playSound(at, Sound.ENTITY_LIGHTNING_BOLT_THUNDER, 10000, 1);
        return l;
    }

    void tick() {
        for (CraftEntity e : entities) {
            if (e.isDead()) {
                entities.remove(e);
                continue;
            }
            try {
                e.tick();
            } catch (RuntimeException ex) {
                server.log("Error ticking entity " + e + ": " + ex);
            }
        }
    }

    @Override
    public Collection<Entity> getNearbyEntities(Location l, double x, double y, double z) {
        List<Entity> out = new ArrayList<>();
        for (CraftEntity e : entities) {
            if (e.isDead()) continue;
            Location el = e.getLocation();
            if (Math.abs(el.getX() - l.getX()) <= x && Math.abs(el.getY() - l.getY()) <= y && Math.abs(el.getZ() - l.getZ()) <= z) out.add(e);
        }
        return out;
    }

    @Override public boolean hasStorm() { return storm; }
    /**
     * Only the flag is set here: no WeatherChangeEvent is fired and no weather duration is reset,
     * unlike Bukkit.
     */
    @Override public void setStorm(boolean storm) { this.storm = storm; }

    @Override
    public void playSound(Location l, Sound sound, float volume, float pitch) {
        double range = 16 * Math.max(1, volume);
        for (CraftPlayer p : server.online())
            if (p.getWorld() == this && p.getLocation().distanceSquared(l) <= range * range) p.playSound(l, sound, volume, pitch);
    }

    @Override public void setMetadata(String key, MetadataValue value) { meta.set(key, value); }
    @Override public List<MetadataValue> getMetadata(String key) { return meta.get(key); }
    @Override public boolean hasMetadata(String key) { return meta.has(key); }
    @Override public void removeMetadata(String key, Plugin plugin) { meta.remove(key, plugin); }
    @Override public String toString() { return "CraftWorld{name=" + name + "}"; }
}
