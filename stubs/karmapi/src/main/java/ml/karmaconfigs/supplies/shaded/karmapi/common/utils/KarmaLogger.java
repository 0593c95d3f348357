// Stand-in for the shaded KarmaAPI library: appends timestamped entries to the plugin's log file.
package ml.karmaconfigs.supplies.shaded.karmapi.common.utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import ml.karmaconfigs.supplies.shaded.karmapi.common.utils.enums.Level;

import org.bukkit.plugin.Plugin;

public final class KarmaLogger {

    private final Plugin plugin;

    public KarmaLogger(final Plugin plugin) {
        this.plugin = plugin;
    }

    public void scheduleLog(final Level level, final String message) {
        append(level, message);
    }

    public void scheduleLog(final Level level, final Throwable error) {
        StringWriter trace = new StringWriter();
        error.printStackTrace(new PrintWriter(trace));
        append(level, trace.toString().trim());
    }

    private synchronized void append(final Level level, final String text) {
        Date now = new Date();
        File file = new File(new File(plugin.getDataFolder(), "logs"), new SimpleDateFormat("yyyy-MM-dd").format(now) + ".log");
        file.getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(file, true)) {
            out.write("[" + new SimpleDateFormat("HH:mm:ss").format(now) + "] [" + level.name() + "] " + text + System.lineSeparator());
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
