// Stand-in for the shaded KarmaAPI library: reads back an inventory saved by InventorySerializer.
package ml.karmaconfigs.supplies.shaded.karmapi.bukkit.inventories;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.yaml.snakeyaml.Yaml;

public final class InventoryDeserializer {

    private final Plugin plugin;

    public InventoryDeserializer(final Plugin plugin) {
        this.plugin = plugin;
    }

    public boolean exists(final UUID id) {
        return InventorySerializer.fileOf(plugin, id).isFile();
    }

    /** The saved inventory, or null when there is none or it can't be read. */
    public Inventory getInventory(final UUID id) {
        File file = InventorySerializer.fileOf(plugin, id);
        if (!file.isFile()) return null;
        try (Reader in = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
            Object loaded = new Yaml().load(in);
            if (!(loaded instanceof Map)) return null;
            Map<?, ?> root = (Map<?, ?>) loaded;
            int size = root.get("Size") instanceof Number ? ((Number) root.get("Size")).intValue() : 54;
            size = Math.min(54, Math.max(9, (size + 8) / 9 * 9));
            Inventory inventory = Bukkit.createInventory(null, size);

            Object items = root.get("Items");
            if (items instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) items).entrySet()) {
                    int slot = Integer.parseInt(String.valueOf(entry.getKey()));
                    if (slot < 0 || slot >= size || !(entry.getValue() instanceof Map)) continue;
                    Map<?, ?> data = (Map<?, ?>) entry.getValue();
                    Material type;
                    try {
                        type = Material.valueOf(String.valueOf(data.get("Type")).toUpperCase());
                    } catch (IllegalArgumentException unknown) {
                        continue;
                    }
                    if (type == Material.AIR) continue;
                    int amount = data.get("Amount") instanceof Number ? ((Number) data.get("Amount")).intValue() : 1;
                    ItemStack item = new ItemStack(type, amount);
                    ItemMeta meta = item.getItemMeta();
                    if (meta != null) {
                        if (data.get("Name") != null) meta.setDisplayName(String.valueOf(data.get("Name")));
                        if (data.get("Lore") instanceof List) {
                            List<String> lore = new ArrayList<>();
                            for (Object line : (List<?>) data.get("Lore")) lore.add(String.valueOf(line));
                            meta.setLore(lore);
                        }
                        if (data.get("Localized") != null) meta.setLocalizedName(String.valueOf(data.get("Localized")));
                        item.setItemMeta(meta);
                    }
                    inventory.setItem(slot, item);
                }
            }
            return inventory;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
