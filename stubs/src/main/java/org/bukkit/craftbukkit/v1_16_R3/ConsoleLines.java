// Stand-in server: the console lines (player actions, look, block, entities, wait, storm, stop, console commands).
package org.bukkit.craftbukkit.v1_16_R3;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.ItemSpawnEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

final class ConsoleLines {
    private static final Map<String, String> USAGE = new TreeMap<>();
    private static final Set<Material> REPLACEABLE = EnumSet.of(Material.AIR, Material.CAVE_AIR, Material.WATER, Material.LAVA,
            Material.GRASS, Material.TALL_GRASS, Material.FERN, Material.SNOW, Material.FIRE);

    static {
        String[] u = {"join NAME", "quit NAME", "op NAME", "say NAME TEXT", "give NAME MATERIAL [AMOUNT]", "hold NAME SLOT(0-8)",
                "place NAME X Y Z", "break NAME X Y Z", "use NAME X Y Z", "sneak NAME on|off", "click NAME SLOT", "close NAME",
                "tp NAME X Y Z [WORLD]", "look NAME", "block WORLD X Y Z", "entities WORLD", "wait TICKS", "storm WORLD on|off", "stop"};
        for (String s : u) USAGE.put(s.split(" ")[0], s);
    }

    private ConsoleLines() {
    }

    static long run(CraftServer s, String raw) {
        String line = raw.trim();
        if (line.isEmpty()) return 0;
        String[] w = line.split("\\s+");
        String verb = w[0].toLowerCase(Locale.ROOT);
        if (!USAGE.containsKey(verb)) {
            if (!HookLines.run(w)) s.dispatchCommand(s.getConsoleSender(), line.startsWith("/") ? line.substring(1) : line);
            return 0;
        }
        try {
            return run(s, verb, w, line);
        } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
            s.print("Usage: " + USAGE.get(verb) + (e.getMessage() == null || e instanceof ArrayIndexOutOfBoundsException ? "" : " (" + e.getMessage() + ")"));
            return 0;
        }
    }

    private static void need(String[] w, int min, int max) {
        if (w.length < min || w.length > max) throw new IllegalArgumentException((String) null);
    }

    private static CraftPlayer online(CraftServer s, String name) {
        CraftPlayer p = s.player(name, false);
        if (p == null || !p.isOnline()) throw new IllegalArgumentException("no player " + name + " is online");
        return p;
    }

    private static CraftWorld world(CraftServer s, String name) {
        CraftWorld w = s.world(name);
        if (w == null) throw new IllegalArgumentException("no world " + name);
        return w;
    }

    private static boolean onOff(String v) {
        if (v.equalsIgnoreCase("on")) return true;
        if (v.equalsIgnoreCase("off")) return false;
        throw new IllegalArgumentException("on or off, not " + v);
    }

    private static long run(CraftServer s, String verb, String[] w, String line) {
        switch (verb) {
            case "join":
                need(w, 2, 2);
                s.join(w[1]);
                return 0;
            case "quit":
                need(w, 2, 2);
                s.quit(online(s, w[1]));
                return 0;
            case "op":
                need(w, 2, 2);
                s.player(w[1], true).setOp(true);
                s.print("Made " + s.player(w[1], false).getName() + " a server operator");
                return 0;
            case "say":
                need(w, 3, Integer.MAX_VALUE);
                s.chat(online(s, w[1]), line.split("\\s+", 3)[2]);
                return 0;
            case "give": {
                need(w, 3, 4);
                CraftPlayer p = online(s, w[1]);
                Material m = Material.matchMaterial(w[2]);
                if (m == null || !m.isItem()) throw new IllegalArgumentException("unknown item " + w[2]);
                int amount = w.length == 4 ? Integer.parseInt(w[3]) : 1;
                if (amount < 1) throw new IllegalArgumentException("amount must be at least 1");
                Map<Integer, ItemStack> left = p.getInventory().addItem(new ItemStack(m, amount));
                int lost = left.isEmpty() ? 0 : left.get(0).getAmount();
                s.print("Gave " + (amount - lost) + " " + m + " to " + p.getName() + (lost > 0 ? " (" + lost + " did not fit)" : ""));
                return 0;
            }
            case "hold":
                need(w, 3, 3);
                online(s, w[1]).getInventory().setHeldItemSlot(Integer.parseInt(w[2]));
                return 0;
            case "place":
            case "break":
            case "use": {
                need(w, 5, 5);
                CraftPlayer p = online(s, w[1]);
                Block b = p.getWorld().getBlockAt(Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]));
                if (verb.equals("place")) place(s, p, b);
                else if (verb.equals("break")) breakBlock(s, p, b);
                else use(s, p, b);
                return 0;
            }
            case "sneak":
                need(w, 3, 3);
                online(s, w[1]).setSneaking(onOff(w[2]));
                return 0;
            case "click":
                need(w, 3, 3);
                click(s, online(s, w[1]), Integer.parseInt(w[2]));
                return 0;
            case "close":
                need(w, 2, 2);
                online(s, w[1]).closeInventory();
                return 0;
            case "tp": {
                need(w, 5, 6);
                CraftPlayer p = online(s, w[1]);
                CraftWorld to = w.length == 6 ? world(s, w[5]) : p.getWorld();
                Location l = p.getLocation();
                p.teleport(new Location(to, Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]), l.getYaw(), l.getPitch()));
                s.print("Teleported " + p.getName() + " to " + where(p.getLocation()));
                return 0;
            }
            case "look":
                need(w, 2, 2);
                look(s, online(s, w[1]));
                return 0;
            case "block": {
                need(w, 5, 5);
                block(s, world(s, w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]));
                return 0;
            }
            case "entities":
                need(w, 2, 2);
                entities(s, world(s, w[1]));
                return 0;
            case "wait": {
                need(w, 2, 2);
                long n = Long.parseLong(w[1]);
                if (n < 0) throw new IllegalArgumentException("ticks must not be negative");
                return n;
            }
            case "storm": {
                need(w, 3, 3);
                CraftWorld world = world(s, w[1]);
                world.setStorm(onOff(w[2]));
                s.print("Storm in " + world.getName() + ": " + (world.hasStorm() ? "on" : "off"));
                return 0;
            }
            default:
                s.requestStop();
                return 0;
        }
    }

    private static void place(CraftServer s, CraftPlayer p, Block b) {
        ItemStack hand = p.getInventory().getItemInMainHand();
        if (hand.getType().isAir() || !hand.getType().isBlock()) {
            s.print(p.getName() + " holds nothing that can be placed");
            return;
        }
        if (!REPLACEABLE.contains(b.getType())) {
            s.print("Cannot place at " + b.getX() + " " + b.getY() + " " + b.getZ() + ": " + b.getType() + " is there");
            return;
        }
        CraftBlockData before = (CraftBlockData) b.getBlockData();
        CraftBlockData placed = CraftBlockData.of(hand.getType());
        BlockFace face = p.getFacing().getOppositeFace();
        if (placed.getFaces().contains(face)) placed.setFacing(face);
        b.setBlockData(placed);
        BlockPlaceEvent e = new BlockPlaceEvent(b, b.getRelative(BlockFace.DOWN), hand, p, true);
        s.getPluginManager().callEvent(e);
        if (e.isCancelled()) {
            b.setBlockData(before);
        } else {
            hand.setAmount(hand.getAmount() - 1);
            p.getInventory().getItem(p.getInventory().getHeldItemSlot());
        }
    }

    private static void breakBlock(CraftServer s, CraftPlayer p, Block b) {
        Material type = b.getType();
        if (type.isAir() || type == Material.WATER || type == Material.LAVA) {
            s.print("Nothing to break at " + b.getX() + " " + b.getY() + " " + b.getZ());
            return;
        }
        BlockBreakEvent e = new BlockBreakEvent(b, p);
        s.getPluginManager().callEvent(e);
        if (e.isCancelled()) return;
        b.setType(Material.AIR);
        // Each block drops itself apart from these two swaps, with no tool check; Minecraft drops
        // by loot table, so glass gives nothing and diamond ore a diamond.
        Material drop = type == Material.GRASS_BLOCK ? Material.DIRT : type == Material.STONE ? Material.COBBLESTONE : type;
        if (e.isDropItems() && drop.isItem() && type != Material.BEDROCK) {
            CraftEntity.ItemE item = new CraftEntity.ItemE(s, b.getLocation().add(0.5, 0.25, 0.5), new ItemStack(drop));
            ItemSpawnEvent spawn = new ItemSpawnEvent(item);
            s.getPluginManager().callEvent(spawn);
            if (!spawn.isCancelled()) ((CraftWorld) b.getWorld()).add(item);
        }
    }

    private static void use(CraftServer s, CraftPlayer p, Block b) {
        ItemStack hand = p.getInventory().getItemInMainHand();
        PlayerInteractEvent e = new PlayerInteractEvent(p, Action.RIGHT_CLICK_BLOCK, hand.getType().isAir() ? null : hand, b, BlockFace.UP);
        s.getPluginManager().callEvent(e);
        boolean secondary = p.isSneaking() && !hand.getType().isAir();
        // Only ender chests respond here; in Minecraft, right-clicking a chest, barrel or furnace
        // also opens it.
        if (e.useInteractedBlock() != Event.Result.DENY && !secondary && b.getType() == Material.ENDER_CHEST) p.openInventory(p.getEnderChest());
    }

    private static void click(CraftServer s, CraftPlayer p, int raw) {
        if (!p.hasOpenView()) throw new IllegalArgumentException(p.getName() + " has no inventory open");
        InventoryView v = p.getOpenInventory();
        if (raw < 0 || raw >= v.countSlots()) throw new IllegalArgumentException("slot " + raw + " is not in 0.." + (v.countSlots() - 1));
        InventoryClickEvent e = new InventoryClickEvent(v, raw, true);
        s.getPluginManager().callEvent(e);
        if (e.isCancelled() || p.getOpenInventory() != v) return;
        Inventory from = v.getInventory(raw);
        int slot = v.convertSlot(raw);
        ItemStack item = from.getItem(slot);
        if (item == null) return;
        int rest;
        if (from == v.getTopInventory()) {
            rest = p.getInventory().put(item, p.getInventory().shiftOrder());
        } else if (v.getTopInventory() instanceof CraftInventory) {
            CraftInventory top = (CraftInventory) v.getTopInventory();
            rest = top.put(item, top.order());
        } else {
            return;
        }
        item.setAmount(rest);
        from.setItem(slot, rest > 0 ? item : null);
    }

    static String num(double d) {
        if (Double.isNaN(d) || Double.isInfinite(d)) return String.valueOf(d);
        return BigDecimal.valueOf(Math.round(d * 1000) / 1000.0).stripTrailingZeros().toPlainString();
    }

    static String where(Location l) {
        return (l.getWorld() == null ? "?" : l.getWorld().getName()) + " " + num(l.getX()) + " " + num(l.getY()) + " " + num(l.getZ());
    }

    static String item(ItemStack s) {
        StringBuilder b = new StringBuilder(s.getType().name()).append(" x").append(s.getAmount());
        if (s.getDurability() != 0) b.append(", damage ").append(s.getDurability());
        if (s.hasItemMeta()) {
            ItemMeta m = s.getItemMeta();
            if (m.hasDisplayName()) b.append(", name \"").append(m.getDisplayName()).append('"');
            if (m.hasLocalizedName()) b.append(", localized \"").append(m.getLocalizedName()).append('"');
            if (m.hasLore()) {
                List<String> q = new ArrayList<>();
                for (String l : m.getLore()) q.add('"' + l + '"');
                b.append(", lore ").append(String.join(" | ", q));
            }
            if (m instanceof SkullMeta && ((SkullMeta) m).hasOwner()) b.append(", owner ").append(((SkullMeta) m).getOwner());
        }
        return b.toString();
    }

    private static void slots(CraftServer s, String prefix, Inventory inv) {
        ItemStack[] c = inv.getContents();
        for (int i = 0; i < c.length; i++) if (c[i] != null) s.print(prefix + " slot " + i + ": " + item(c[i]));
    }

    private static void look(CraftServer s, CraftPlayer p) {
        String pre = "[look " + p.getName() + "] ";
        Location at = p.getLocation();
        s.print(pre + "location " + where(at));
        s.print(pre + "facing " + p.getFacing());
        s.print(pre + "sneaking " + p.isSneaking());
        if (p.hasOpenView()) {
            InventoryView v = p.getOpenInventory();
            s.print(pre + "view \"" + v.getTitle() + "\" (" + v.getTopInventory().getSize() + " slots)");
            slots(s, pre + "view", v.getTopInventory());
        } else {
            s.print(pre + "view none");
        }
        s.print(pre + "inventory held slot " + p.getInventory().getHeldItemSlot());
        slots(s, pre + "inventory", p.getInventory());
        for (CraftEntity e : p.getWorld().entities) {
            if (e == p || e.isDead() || e.getCustomName() == null || !p.canSee(e)) continue;
            if (e.getLocation().distanceSquared(at) <= 16 * 16) s.print(pre + "entity " + e.getType() + " \"" + e.getCustomName() + "\" at " + where(e.getLocation()));
        }
        for (String r : p.recent()) s.print(pre + r);
    }

    private static void block(CraftServer s, CraftWorld w, int x, int y, int z) {
        String pre = "[block " + w.getName() + " " + x + " " + y + " " + z + "] ";
        CraftBlockData d = w.dataAt(x, y, z);
        s.print(pre + "type " + d.getMaterial());
        s.print(pre + "data " + d.getAsString());
        if (d.hasFacing()) s.print(pre + "facing " + d.getFacing());
        if (d.hasLit()) s.print(pre + "lit " + d.isLit());
        if (d.getMaterial() == Material.ENDER_CHEST || d.getMaterial() == Material.CHEST || d.getMaterial() == Material.TRAPPED_CHEST)
            s.print(pre + "lid " + (w.isLidOpen(x, y, z) ? "open" : "shut"));
        MetaStore m = w.blockMeta(x, y, z, false);
        if (m != null) for (String fact : m.describe()) s.print(pre + "metadata " + fact);
    }

    private static void entities(CraftServer s, CraftWorld w) {
        String pre = "[entities " + w.getName() + "] ";
        int n = 0;
        for (CraftEntity e : w.entities) {
            if (e.isDead()) continue;
            n++;
            StringBuilder b = new StringBuilder(pre).append(e.getType()).append(" at ").append(where(e.getLocation()));
            if (e instanceof Player) b.append(", player ").append(((Player) e).getName());
            else if (e.getCustomName() != null) b.append(", name \"").append(e.getCustomName()).append('"');
            if (e instanceof ArmorStand) {
                ArmorStand a = (ArmorStand) e;
                if (a.isMarker()) b.append(", marker");
                if (!a.isVisible()) b.append(", invisible");
                if (a.isSmall()) b.append(", small");
                if (!a.getHelmet().getType().isAir()) b.append(", helmet ").append(item(a.getHelmet()));
            }
            if (!(e instanceof Player) && !e.hasGravity()) b.append(", no gravity");
            if (e instanceof LivingEntity && !(e instanceof Player) && !((LivingEntity) e).hasAI()) b.append(", no AI");
            if (e instanceof Mob && ((Mob) e).getTarget() instanceof CraftEntity) b.append(", target ").append(((CraftEntity) ((Mob) e).getTarget()).getName());
            if (e instanceof FallingBlock) b.append(", block ").append(((FallingBlock) e).getMaterial());
            if (e instanceof Item) b.append(", item ").append(item(((Item) e).getItemStack()));
            for (String fact : e.meta.describe()) b.append(", metadata ").append(fact);
            s.print(b.toString());
        }
        s.print(pre + "total " + n);
    }
}
