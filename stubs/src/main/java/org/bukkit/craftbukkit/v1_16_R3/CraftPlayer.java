// Stand-in server: a player driven by console lines (inventory, open view, permissions, chat, sounds and particles).
package org.bukkit.craftbukkit.v1_16_R3;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.Plugin;

public final class CraftPlayer extends CraftEntity.Living implements Player {
    private final String name;
    private volatile boolean op, sneaking, online;
    private final CraftInventory.PlayerInv inventory = new CraftInventory.PlayerInv(this);
    private final CraftInventory enderChest = new CraftInventory(this, 27, "Ender Chest");
    private final CraftInventory.View craftingView = new CraftInventory.View(new CraftInventory(this, 5, "Crafting"), inventory, this, "Crafting");
    private volatile CraftInventory.View view, closing;
    private final Set<UUID> hidden = ConcurrentHashMap.newKeySet();
    private final Deque<String> recent = new ArrayDeque<>();
    private final Spigot spigot = new Spigot() {
        @Override
        public void sendMessage(BaseComponent... components) {
            sendMessage(ChatMessageType.CHAT, components);
        }

        @Override
        public void sendMessage(ChatMessageType position, BaseComponent... components) {
            String text = legacy(components);
            if (position == ChatMessageType.ACTION_BAR) {
                if (online) server.print("[" + name + "] (action bar) " + text);
            } else {
                CraftPlayer.this.sendMessage(text);
            }
        }
    };

    CraftPlayer(CraftServer server, String name, UUID uuid, Location at) {
        super(server, EntityType.PLAYER, uuid, at);
        this.name = name;
    }

    static String legacy(BaseComponent... components) {
        StringBuilder sb = new StringBuilder();
        for (BaseComponent c : components) legacy(c, sb);
        return sb.toString();
    }

    private static void legacy(BaseComponent c, StringBuilder sb) {
        if (c.getColorRaw() != null) sb.append(c.getColorRaw());
        if (Boolean.TRUE.equals(c.isObfuscatedRaw())) sb.append("§k");
        if (Boolean.TRUE.equals(c.isBoldRaw())) sb.append("§l");
        if (Boolean.TRUE.equals(c.isStrikethroughRaw())) sb.append("§m");
        if (Boolean.TRUE.equals(c.isUnderlinedRaw())) sb.append("§n");
        if (Boolean.TRUE.equals(c.isItalicRaw())) sb.append("§o");
        if (c instanceof TextComponent) sb.append(((TextComponent) c).getText());
        if (c.getExtra() != null) for (BaseComponent e : c.getExtra()) legacy(e, sb);
    }

    void setOnline(boolean online) { this.online = online; }

    @Override void tick() { }

    @Override
    public boolean teleport(Location to) {
        boolean ok = super.teleport(to);
        if (online) getWorld().loadChunksAround(to);
        return ok;
    }

    @Override public String getName() { return name; }
    @Override public CraftServer getServer() { return server; }
    @Override public String getDisplayName() { return name; }
    @Override public boolean isOnline() { return online; }
    @Override public Player getPlayer() { return online ? this : null; }
    @Override public boolean isOp() { return op; }
    @Override public void setOp(boolean op) { this.op = op; }
    /**
     * An operator gets true for every permission here, even one whose registered default is FALSE
     * or NOT_OP, and permission attachments do not exist; in Bukkit an op does not hold such a
     * permission unless it is granted.
     */
    @Override public boolean hasPermission(String perm) { return op || server.permissionDefault(perm, null); }
    @Override public boolean hasPermission(Permission perm) { return op || server.permissionDefault(perm.getName(), perm); }
    @Override public boolean isSneaking() { return sneaking; }
    @Override public void setSneaking(boolean sneak) { sneaking = sneak; }
    @Override public Spigot spigot() { return spigot; }

    @Override
    public void sendMessage(String message) {
        if (online && message != null) server.print("[" + name + "] " + message);
    }

    @Override
    public void sendMessage(String[] messages) {
        for (String m : messages) sendMessage(m);
    }

    @Override public CraftInventory.PlayerInv getInventory() { return inventory; }
    Inventory getEnderChest() { return enderChest; }
    @Override public ItemStack getItemInHand() { return inventory.getItemInMainHand(); }
    @Override public InventoryView getOpenInventory() { CraftInventory.View v = view; return v != null ? v : craftingView; }
    boolean hasOpenView() { return view != null; }

    /**
     * No InventoryOpenEvent is fired here, so a listener cannot cancel the open as it can in
     * CraftBukkit.
     */
    @Override
    public InventoryView openInventory(Inventory inv) {
        CraftInventory.View current = view;
        if (current != null && current != closing) closeInventory();
        CraftInventory.View v = new CraftInventory.View(inv, inventory, this, inv instanceof CraftInventory ? ((CraftInventory) inv).getTitle() : "Chest");
        if (inv instanceof CraftInventory) ((CraftInventory) inv).viewers.add(this);
        view = v;
        return v;
    }

    @Override
    public void closeInventory() {
        CraftInventory.View current = view;
        if (current == null || current == closing) return;
        closing = current;
        try {
            server.getPluginManager().callEvent(new InventoryCloseEvent(current));
        } finally {
            closing = null;
        }
        if (current.getTopInventory() instanceof CraftInventory) ((CraftInventory) current.getTopInventory()).viewers.remove(this);
        if (view == current) view = null;
    }

    @Override public void hideEntity(Plugin plugin, Entity entity) { hidden.add(entity.getUniqueId()); }
    @Override public void showEntity(Plugin plugin, Entity entity) { hidden.remove(entity.getUniqueId()); }
    @Override public boolean canSee(Entity entity) { return !hidden.contains(entity.getUniqueId()); }

    private void remember(String fact) {
        synchronized (recent) {
            recent.addLast(fact);
            while (recent.size() > 10) recent.removeFirst();
        }
    }

    List<String> recent() {
        synchronized (recent) {
            return new ArrayList<>(recent);
        }
    }

    /**
     * Nothing reaches a client in this stub: the sound, like a particle below, is only recorded in
     * the last-ten list that recent() reads, unlike CraftBukkit, which sends it to the player's
     * client.
     */
    @Override
    public void playSound(Location l, Sound sound, float volume, float pitch) {
        if (l == null || sound == null) return;
        remember("sound " + sound.name() + " at " + ConsoleLines.where(l) + " volume " + ConsoleLines.num(volume) + " pitch " + ConsoleLines.num(pitch));
    }

    @Override public void spawnParticle(Particle particle, Location l, int count) { spawnParticle(particle, l, count, null); }

    @Override
    public <T> void spawnParticle(Particle particle, Location l, int count, T data) {
        if (data != null && !particle.getDataType().isInstance(data)) throw new IllegalArgumentException("data should be " + particle.getDataType() + " got " + data.getClass());
        if (data == null && particle.getDataType() == Particle.DustOptions.class) throw new IllegalArgumentException("Particle REDSTONE needs DustOptions");
        String extra = "";
        if (data instanceof Particle.DustOptions) {
            Particle.DustOptions d = (Particle.DustOptions) data;
            extra = " color " + d.getColor().getRed() + "," + d.getColor().getGreen() + "," + d.getColor().getBlue() + " size " + ConsoleLines.num(d.getSize());
        } else if (data != null) {
            extra = " data " + data;
        }
        remember("particle " + particle.name() + " at " + ConsoleLines.where(l) + " count " + count + extra);
    }

    @Override
    public String toString() { return "CraftPlayer{name=" + name + "}"; }
}
