// Stand-in for the shaded KarmaAPI library: coloured messages to the server console.
package ml.karmaconfigs.supplies.shaded.karmapi.common;

import ml.karmaconfigs.supplies.shaded.karmapi.common.utils.StringUtils;
import ml.karmaconfigs.supplies.shaded.karmapi.common.utils.enums.Level;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public final class Console {

    private Console() {
    }

    public static void send(final String message, final Object... replaces) {
        Bukkit.getConsoleSender().sendMessage(StringUtils.toColor(StringUtils.formatString(message, replaces)));
    }

    public static void send(final Plugin plugin, final String message, final Level level, final Object... replaces) {
        send(level.getPrefix() + " &7" + plugin.getName() + "&f: " + StringUtils.formatString(message, replaces));
    }
}
