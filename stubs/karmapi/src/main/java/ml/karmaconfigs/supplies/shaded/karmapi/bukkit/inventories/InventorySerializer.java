// Stand-in for the shaded KarmaAPI library: saves an inventory's size and items to a YAML file.
package ml.karmaconfigs.supplies.shaded.karmapi.bukkit.inventories;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import ml.karmaconfigs.supplies.shaded.karmapi.common.utils.FileUtilities;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * File layout: {@code Size: 54} and {@code Items:} mapping each non-empty slot ("0".."53") to
 * {@code Type}, {@code Amount} and, when set, {@code Name}, {@code Lore}, {@code Localized}.
 */
public final class InventorySerializer {

    private final Plugin plugin;
    private final Inventory inventory;

    public InventorySerializer(final Plugin plugin, final Inventory inventory) {
        this.plugin = plugin;
        this.inventory = inventory;
    }

    /** {@code <server>/cache/KarmaAPI/inventories-<plugin>/<uuid>.yml} */
    static File fileOf(final Plugin plugin, final UUID id) {
        File dir = new File(new File(new File(FileUtilities.getServerFolder(), "cache"), "KarmaAPI"), "inventories-" + plugin.getName());
        return new File(dir, id.toString() + ".yml");
    }

    public void save(final UUID id) throws IOException {
        Map<String, Object> items = new LinkedHashMap<>();
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item == null || item.getType() == Material.AIR) continue;
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("Type", item.getType().name());
            data.put("Amount", item.getAmount());
            if (item.hasItemMeta()) {
                ItemMeta meta = item.getItemMeta();
                if (meta.hasDisplayName()) data.put("Name", meta.getDisplayName());
                if (meta.hasLore()) data.put("Lore", new ArrayList<>(meta.getLore()));
                if (meta.hasLocalizedName()) data.put("Localized", meta.getLocalizedName());
            }
            items.put(String.valueOf(slot), data);
        }
        Map<String, Object> root = new LinkedHashMap<>();
        root.put("Size", inventory.getSize());
        root.put("Items", items);

        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        File file = fileOf(plugin, id);
        Files.createDirectories(file.getParentFile().toPath());
        try (Writer out = new OutputStreamWriter(Files.newOutputStream(file.toPath()), StandardCharsets.UTF_8)) {
            new Yaml(options).dump(root, out);
        }
    }
}
