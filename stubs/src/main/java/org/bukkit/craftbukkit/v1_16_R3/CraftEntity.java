// Stand-in server: entities (armor stands, withers, iron golems, falling blocks, lightning, items) and their ticking.
package org.bukkit.craftbukkit.v1_16_R3;

import java.util.List;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.IronGolem;
import org.bukkit.entity.Item;
import org.bukkit.entity.LightningStrike;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Wither;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.EulerAngle;
import org.bukkit.util.Vector;

/**
 * Imitates server entities whose position, flags and metadata are held in memory and moved by a
 * simple tick. The world ticks each entity, gravity lowers it, and falling blocks turn back into
 * blocks through an EntityChangeBlockEvent.
 */
public class CraftEntity implements Entity {
    final CraftServer server;
    private final EntityType type;
    private final UUID uuid;
    private Location loc;
    private volatile boolean dead, gravity = true, nameVisible;
    private volatile String customName;
    private volatile Vector velocity = new Vector();
    private volatile int ticksLived;
    final MetaStore meta = new MetaStore();

    CraftEntity(CraftServer server, EntityType type, UUID uuid, Location loc) {
        this.server = server;
        this.type = type;
        this.uuid = uuid;
        this.loc = loc.clone();
    }

    @Override public UUID getUniqueId() { return uuid; }
    @Override public EntityType getType() { return type; }
    public String getName() { return customName != null ? customName : type.name(); }
    @Override public synchronized Location getLocation() { return loc.clone(); }
    @Override public synchronized CraftWorld getWorld() { return (CraftWorld) loc.getWorld(); }

    @Override
    public boolean teleport(Location to) {
        if (to == null || to.getWorld() == null) throw new IllegalArgumentException("Location and its world cannot be null");
        CraftWorld from;
        synchronized (this) {
            from = getWorld();
            loc = to.clone();
        }
        if (from != to.getWorld() && !dead) {
            from.entities.remove(this);
            ((CraftWorld) to.getWorld()).entities.add(this);
        }
        // True is returned even for a removed entity, where Bukkit's teleport returns false for
        // dead entities.
        return true;
    }

    synchronized void place(Location l) {
        loc = l.clone();
    }

    synchronized void moveTo(double x, double y, double z) {
        loc.setX(x);
        loc.setY(y);
        loc.setZ(z);
    }

    @Override
    public void remove() {
        dead = true;
        getWorld().entities.remove(this);
    }

    @Override public boolean isDead() { return dead; }
    @Override public String getCustomName() { return customName; }
    @Override public void setCustomName(String name) { customName = name; }
    @Override public void setCustomNameVisible(boolean visible) { nameVisible = visible; }
    @Override public boolean hasGravity() { return gravity; }
    @Override public void setGravity(boolean gravity) { this.gravity = gravity; }
    Vector getVelocity() { return velocity.clone(); }
    @Override public void setVelocity(Vector v) { velocity = v.clone(); }

    int getTicksLived() { return ticksLived; }

    @Override
    public void setTicksLived(int ticks) {
        if (ticks < 1) throw new IllegalArgumentException("Age must be at least 1 tick");
        ticksLived = ticks;
    }

    @Override
    public BlockFace getFacing() {
        float yaw = getLocation().getYaw();
        return new BlockFace[]{BlockFace.SOUTH, BlockFace.WEST, BlockFace.NORTH, BlockFace.EAST}[(int) Math.floor(yaw / 90.0 + 0.5) & 3];
    }

    @Override public void setMetadata(String key, MetadataValue value) { meta.set(key, value); }
    @Override public List<MetadataValue> getMetadata(String key) { return meta.get(key); }
    @Override public boolean hasMetadata(String key) { return meta.has(key); }
    @Override public void removeMetadata(String key, Plugin plugin) { meta.remove(key, plugin); }

    void tick() {
        ticksLived++;
        if (gravity) fall();
    }

    /**
     * Gravity here drops the entity a whole block per tick until it rests on top of a solid block,
     * and velocity plays no part, unlike the server, where a fall speeds up from rest.
     */
    void fall() {
        Location l = getLocation();
        CraftWorld w = (CraftWorld) l.getWorld();
        int bx = l.getBlockX(), bz = l.getBlockZ(), below = (int) Math.floor(l.getY()) - 1;
        boolean solid = w.typeAt(bx, below, bz).isSolid();
        if (solid && l.getY() - (below + 1) < 1e-9) {
            if (l.getY() != below + 1) moveTo(l.getX(), below + 1, l.getZ());
            return;
        }
        double ny = l.getY() - 1;
        if (solid && below + 1 >= ny) ny = below + 1;
        moveTo(l.getX(), ny, l.getZ());
        if (ny < -64) remove();
    }

    @Override
    public String toString() { return getClass().getSimpleName() + "{" + type + "," + uuid + "}"; }

    public static class Living extends CraftEntity implements LivingEntity {
        private volatile boolean ai = true;

        Living(CraftServer server, EntityType type, UUID uuid, Location loc) {
            super(server, type, uuid, loc);
        }

        @Override public boolean hasAI() { return ai; }
        @Override public void setAI(boolean ai) { this.ai = ai; }
        /**
         * The value is ignored in this stub, whereas Bukkit stores it as the entity's no-damage
         * ticks.
         */
        @Override public void setNoDamageTicks(int ticks) { }
    }

    public static class MobE extends Living implements Mob {
        private volatile LivingEntity target;

        MobE(CraftServer server, EntityType type, Location loc) {
            super(server, type, UUID.randomUUID(), loc);
        }

        @Override public LivingEntity getTarget() { return target; }
        @Override public void setTarget(LivingEntity target) { this.target = target; }
    }

    public static final class WitherE extends MobE implements Wither {
        WitherE(CraftServer server, Location loc) { super(server, EntityType.WITHER, loc); }
    }

    public static final class Golem extends MobE implements IronGolem {
        Golem(CraftServer server, Location loc) { super(server, EntityType.IRON_GOLEM, loc); }
    }

    public static final class Stand extends Living implements ArmorStand {
        private volatile boolean visible = true, marker, small, arms, basePlate = true;
        private volatile ItemStack helmet;
        private volatile EulerAngle body, leftArm, rightArm, leftLeg, rightLeg;

        Stand(CraftServer server, Location loc) {
            super(server, EntityType.ARMOR_STAND, UUID.randomUUID(), loc);
        }

        @Override public boolean isVisible() { return visible; }
        @Override public void setVisible(boolean visible) { this.visible = visible; }
        @Override public boolean isMarker() { return marker; }
        @Override public void setMarker(boolean marker) { this.marker = marker; }
        @Override public boolean isSmall() { return small; }
        @Override public void setSmall(boolean small) { this.small = small; }
        @Override public void setArms(boolean arms) { this.arms = arms; }
        @Override public void setBasePlate(boolean basePlate) { this.basePlate = basePlate; }
        @Override public ItemStack getHelmet() { return helmet == null ? new ItemStack(Material.AIR) : helmet.clone(); }
        @Override public void setHelmet(ItemStack item) { helmet = item == null ? null : item.clone(); }
        @Override public void setBodyPose(EulerAngle pose) { body = pose; }
        @Override public void setLeftArmPose(EulerAngle pose) { leftArm = pose; }
        @Override public void setRightArmPose(EulerAngle pose) { rightArm = pose; }
        @Override public void setLeftLegPose(EulerAngle pose) { leftLeg = pose; }
        @Override public void setRightLegPose(EulerAngle pose) { rightLeg = pose; }
    }

    public static final class Lightning extends CraftEntity implements LightningStrike {
        Lightning(CraftServer server, Location loc) {
            super(server, EntityType.LIGHTNING, UUID.randomUUID(), loc);
            setGravity(false);
        }


        @Override
        void tick() {
            super.tick();
            if (getTicksLived() > 2) remove();
        }
    }

    public static final class ItemE extends CraftEntity implements Item {
        private volatile ItemStack stack;

        ItemE(CraftServer server, Location loc, ItemStack stack) {
            super(server, EntityType.DROPPED_ITEM, UUID.randomUUID(), loc);
            this.stack = stack.clone();
        }

        @Override public ItemStack getItemStack() { return stack.clone(); }
    }

    public static final class Falling extends CraftEntity implements FallingBlock {
        private final CraftBlockData data;
        private volatile boolean dropItem = true, hurtEntities;

        Falling(CraftServer server, Location loc, CraftBlockData data) {
            super(server, EntityType.FALLING_BLOCK, UUID.randomUUID(), loc);
            this.data = data;
        }

        @Override public Material getMaterial() { return data.getMaterial(); }
        /**
         * Neither flag is read in this stub: a falling block that cannot land just disappears and
         * nothing is hurt, whereas the server drops it as an item when dropItem is set and can
         * damage entities below it.
         */
        @Override public void setDropItem(boolean drop) { dropItem = drop; }
        @Override public void setHurtEntities(boolean hurt) { hurtEntities = hurt; }

        @Override
        void tick() {
            setTicksLived(getTicksLived() + 1);
            Location l = getLocation();
            CraftWorld w = getWorld();
            Vector v = getVelocity();
            double nx = l.getX() + v.getX(), ny = l.getY() + v.getY(), nz = l.getZ() + v.getZ();
            int bx = Location.locToBlock(nx), bz = Location.locToBlock(nz);
            if (v.getY() <= 0) {
                for (int b = (int) Math.floor(l.getY()) - 1; b >= (int) Math.floor(ny) - 1; b--) {
                    if (b + 1 < ny || !w.typeAt(bx, b, bz).isSolid()) continue;
                    moveTo(nx, b + 1, nz);
                    land(w.getBlockAt(bx, b + 1, bz));
                    return;
                }
            }
            moveTo(nx, ny, nz);
            setVelocity(v.setY(v.getY() - 0.04).multiply(0.98));
            if (ny < -64 || getTicksLived() > 600) remove();
        }

        private void land(Block target) {
            remove();
            Material there = target.getType();
            if (there.isSolid() || target.getY() >= CraftWorld.MAX_Y) return;
            EntityChangeBlockEvent event = new EntityChangeBlockEvent(this, target, data.clone());
            server.getPluginManager().callEvent(event);
            if (!event.isCancelled()) target.setBlockData(data);
        }
    }
}
