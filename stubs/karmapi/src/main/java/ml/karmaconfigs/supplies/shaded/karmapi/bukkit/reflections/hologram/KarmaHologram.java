// Stand-in for the shaded KarmaAPI library: a hologram as named armor stands seen only by the players it is shown to.
package ml.karmaconfigs.supplies.shaded.karmapi.bukkit.reflections.hologram;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public final class KarmaHologram {

    private static final double LINE_SPACE = 0.25;
    /** Holograms not destroyed yet, hidden from players who join later. */
    private static final Set<KarmaHologram> LIVE = new CopyOnWriteArraySet<>();
    private static volatile boolean listening = false;

    private final Plugin owner;
    private final Location location;
    private final List<String> lines = new ArrayList<>();
    private final List<ArmorStand> stands = new ArrayList<>();
    private final Set<UUID> viewers = ConcurrentHashMap.newKeySet();
    private volatile boolean visibleToAll = false;

    private KarmaHologram(final Location location) {
        this.owner = JavaPlugin.getProvidingPlugin(KarmaHologram.class);
        this.location = location.clone().add(0.5, 1.25, 0.5);
        listen(owner);
        LIVE.add(this);
    }

    private static synchronized void listen(final Plugin owner) {
        if (listening) return;
        listening = true;
        Bukkit.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void onJoin(final PlayerJoinEvent event) {
                for (KarmaHologram hologram : LIVE) hologram.refresh(event.getPlayer());
            }
        }, owner);
    }

    /** A hologram at the location, shown to nobody until shown to a player. */
    public static KarmaHologram createHologram(final Location location, final String... lines) {
        KarmaHologram hologram = new KarmaHologram(location);
        for (String line : lines) hologram.add(line);
        return hologram;
    }

    private boolean seenBy(final Player player) {
        return visibleToAll || viewers.contains(player.getUniqueId());
    }

    private synchronized void refresh(final Player player) {
        boolean seen = seenBy(player);
        for (ArmorStand stand : stands) {
            if (seen) player.showEntity(owner, stand);
            else player.hideEntity(owner, stand);
        }
    }

    public void show(final Player player) {
        viewers.add(player.getUniqueId());
        refresh(player);
    }

    /** true: everyone sees it; false: nobody does until shown again. */
    public void setVisible(final boolean visible) {
        visibleToAll = visible;
        if (!visible) viewers.clear();
        for (Player player : Bukkit.getOnlinePlayers()) refresh(player);
    }

    public synchronized void add(final String text) {
        lines.add(text);
        stands.add(spawn(text));
        layout();
    }

    /** An item line, shown by the item's name. */
    public void add(final ItemStack item) {
        boolean named = item.hasItemMeta() && item.getItemMeta().hasDisplayName();
        add(named ? item.getItemMeta().getDisplayName() : item.getType().name());
    }

    public synchronized void clearLines() {
        for (ArmorStand stand : stands) stand.remove();
        stands.clear();
        lines.clear();
    }

    /** Puts every line back in the world as it should be: name, place, a stand for each. */
    public synchronized void updateLines() {
        for (int i = 0; i < lines.size(); i++) {
            ArmorStand stand = stands.get(i);
            if (stand.isDead()) stands.set(i, stand = spawn(lines.get(i)));
            stand.setCustomName(lines.get(i));
        }
        layout();
    }

    public synchronized void destroy() {
        clearLines();
        LIVE.remove(this);
    }

    private ArmorStand spawn(final String text) {
        ArmorStand stand = location.getWorld().spawn(location, ArmorStand.class);
        stand.setVisible(false);
        stand.setGravity(false);
        stand.setMarker(true);
        stand.setCustomName(text);
        stand.setCustomNameVisible(true);
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (!seenBy(player)) player.hideEntity(owner, stand);
        }
        return stand;
    }

    /** The last line sits just above the block, the others stacked over it. */
    private void layout() {
        for (int i = 0; i < stands.size(); i++) {
            stands.get(i).teleport(location.clone().add(0, LINE_SPACE * (stands.size() - 1 - i), 0));
        }
    }
}
