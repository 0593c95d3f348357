// Stand-in for the Bukkit API: org.bukkit.plugin.PluginDescriptionFile.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.yaml.snakeyaml.Yaml;

public final class PluginDescriptionFile {
    private final String name, version, main;
    private final Map<String, Map<String, Object>> commands = new LinkedHashMap<>();
    private final List<Permission> permissions = new ArrayList<>();

    public PluginDescriptionFile(String pluginName, String pluginVersion, String mainClass) {
        name = pluginName;
        version = pluginVersion;
        main = mainClass;
    }

    @SuppressWarnings("unchecked")
    public PluginDescriptionFile(InputStream stream) throws InvalidDescriptionException {
        Map<String, Object> map;
        try {
            map = (Map<String, Object>) new Yaml().load(stream);
        } catch (RuntimeException e) {
            throw new InvalidDescriptionException(e, "plugin.yml is not valid YAML");
        }
        if (map == null || map.get("name") == null || map.get("main") == null || map.get("version") == null)
            throw new InvalidDescriptionException("plugin.yml needs name, version and main");
        // Bukkit also rejects names with characters other than letters, digits, spaces,
        // underscores, dots and hyphens; this stub accepts any name.
        name = map.get("name").toString().replace(' ', '_');
        version = map.get("version").toString();
        main = map.get("main").toString();
        Object cmds = map.get("commands");
        if (cmds instanceof Map)
            for (Map.Entry<?, ?> e : ((Map<?, ?>) cmds).entrySet())
                commands.put(e.getKey().toString(), e.getValue() instanceof Map ? (Map<String, Object>) e.getValue() : new LinkedHashMap<String, Object>());
        Object perms = map.get("permissions");
        if (perms instanceof Map)
            for (Map.Entry<?, ?> e : ((Map<?, ?>) perms).entrySet()) {
                Object def = e.getValue() instanceof Map ? ((Map<?, ?>) e.getValue()).get("default") : null;
                // An unknown default silently becomes OP here, where Bukkit throws
                // IllegalArgumentException; this stub also drops each permission's description and
                // children.
                PermissionDefault pd = def == null ? null : PermissionDefault.getByName(def.toString());
                permissions.add(new Permission(e.getKey().toString(), pd));
            }
    }

    public String getName() { return name; }
    public String getVersion() { return version; }
    public String getMain() { return main; }
    public String getFullName() { return name + " v" + version; }
    public Map<String, Map<String, Object>> getCommands() { return commands; }
    public List<Permission> getPermissions() { return permissions; }
}
