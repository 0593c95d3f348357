// Stand-in for the shaded KarmaAPI library: flat key-value file (YAML), each key taken whole.
package ml.karmaconfigs.supplies.shaded.karmapi.common.karmafile;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.Plugin;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public final class KarmaFile {

    private static final Object LOCK = new Object();

    private final File file;
    private boolean broadcastCreate = true, broadcastSet = true;

    public KarmaFile(final Plugin plugin, final String name, final String... path) {
        File dir = plugin.getDataFolder();
        for (String sub : path) dir = new File(dir, sub);
        file = new File(dir, name);
    }

    public KarmaFile(final File file) {
        this.file = file;
    }

    /** Only recorded: this stand-in never broadcasts. */
    public void setBroadcastOptions(final boolean onCreate, final boolean onSet) {
        broadcastCreate = onCreate;
        broadcastSet = onSet;
    }

    public boolean exists() {
        return file.exists();
    }

    public void create() {
        try {
            if (file.getParentFile() != null) Files.createDirectories(file.getParentFile().toPath());
            if (!file.exists()) Files.createFile(file.toPath());
        } catch (IOException ex) {
            throw new IllegalStateException("Could not create " + file, ex);
        }
    }

    public File getFile() {
        return file;
    }

    public boolean isSet(final String key) {
        return read().get(key) != null;
    }

    public String getString(final String key, final String def) {
        Object value = read().get(key);
        return value == null ? def : String.valueOf(value);
    }

    public int getInt(final String key, final int def) {
        Number value = number(read().get(key));
        return value == null ? def : value.intValue();
    }

    public double getDouble(final String key, final double def) {
        Number value = number(read().get(key));
        return value == null ? def : value.doubleValue();
    }

    private static Number number(final Object value) {
        if (value == null || value instanceof Number) return (Number) value;
        try {
            return Double.valueOf(value.toString().trim());
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    public boolean getBoolean(final String key, final boolean def) {
        Object value = read().get(key);
        if (value instanceof Boolean) return (Boolean) value;
        return value == null ? def : Boolean.parseBoolean(value.toString().trim());
    }

    /** The stored list, each element as its text (numbers as their decimal text). */
    public List<String> getStringList(final String key, final String... def) {
        List<String> out = new ArrayList<>();
        for (Object element : getList(key, (Object[]) def)) out.add(String.valueOf(element));
        return out;
    }

    /** The stored list as read (numbers stay numbers). */
    public List<?> getList(final String key, final Object... def) {
        Object value = read().get(key);
        if (value == null) return new ArrayList<>(Arrays.asList(def));
        if (value instanceof List) return new ArrayList<>((List<?>) value);
        return new ArrayList<>(Arrays.asList(value));
    }

    /** Stores the value (null removes the key) and writes the file. */
    public void set(final String key, final Object value) {
        synchronized (LOCK) {
            Map<String, Object> data = read();
            if (value == null) {
                data.remove(key);
            } else {
                data.put(key, plain(value));
            }
            DumperOptions options = new DumperOptions();
            options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
            create();
            try (Writer out = new OutputStreamWriter(Files.newOutputStream(file.toPath()), StandardCharsets.UTF_8)) {
                new Yaml(options).dump(data, out);
            } catch (IOException ex) {
                throw new IllegalStateException("Could not write " + file, ex);
            }
        }
    }

    private static Object plain(final Object value) {
        if (value instanceof String || value instanceof Number || value instanceof Boolean) return value;
        if (value instanceof Iterable || value instanceof Object[]) {
            List<Object> out = new ArrayList<>();
            for (Object element : value instanceof Object[] ? Arrays.asList((Object[]) value) : (Iterable<?>) value) {
                out.add(element == null ? null : plain(element));
            }
            return out;
        }
        return value.toString();
    }

    private Map<String, Object> read() {
        Map<String, Object> data = new LinkedHashMap<>();
        synchronized (LOCK) {
            if (!file.isFile()) return data;
            try (Reader in = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
                Object loaded = new Yaml().load(in);
                if (loaded instanceof Map) {
                    for (Map.Entry<?, ?> entry : ((Map<?, ?>) loaded).entrySet()) {
                        data.put(String.valueOf(entry.getKey()), entry.getValue());
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return data;
    }
}
