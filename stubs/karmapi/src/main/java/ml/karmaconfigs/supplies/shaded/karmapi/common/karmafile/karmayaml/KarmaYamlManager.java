// Stand-in for the shaded KarmaAPI library: a YAML file read by dotted path.
package ml.karmaconfigs.supplies.shaded.karmapi.common.karmafile.karmayaml;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public final class KarmaYamlManager {

    private final File file;
    private volatile Map<?, ?> root = new LinkedHashMap<>();

    public KarmaYamlManager(final File file) {
        this.file = file;
        try {
            load();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /** Reads the file again; throws when it is missing or not valid YAML. */
    void load() throws IOException {
        try (Reader in = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
            Object loaded = new Yaml().load(in);
            root = loaded instanceof Map ? (Map<?, ?>) loaded : new LinkedHashMap<>();
        }
    }

    public YamlReloader getReloader() {
        return new YamlReloader(this);
    }

    private Object get(final String path) {
        Object node = root;
        for (String part : path.split("\\.")) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(part);
        }
        return node;
    }

    public String getString(final String path, final String def) {
        Object value = get(path);
        return value == null || value instanceof Map ? def : String.valueOf(value);
    }

    public int getInt(final String path, final int def) {
        Object value = get(path);
        if (value instanceof Number) return ((Number) value).intValue();
        try {
            return value == null ? def : (int) Double.parseDouble(value.toString().trim());
        } catch (NumberFormatException ex) {
            return def;
        }
    }

    public boolean getBoolean(final String path, final boolean def) {
        Object value = get(path);
        if (value instanceof Boolean) return (Boolean) value;
        return value == null ? def : Boolean.parseBoolean(value.toString().trim());
    }

    public List<String> getStringList(final String path) {
        List<String> out = new ArrayList<>();
        Object value = get(path);
        if (value instanceof List) {
            for (Object element : (List<?>) value) out.add(String.valueOf(element));
        } else if (value != null && !(value instanceof Map)) {
            out.add(String.valueOf(value));
        }
        return out;
    }
}
