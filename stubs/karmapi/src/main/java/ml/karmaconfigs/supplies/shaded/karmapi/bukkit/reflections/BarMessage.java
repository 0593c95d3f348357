// Stand-in for the shaded KarmaAPI library: action-bar text to a player, kept up or repeated.
package ml.karmaconfigs.supplies.shaded.karmapi.bukkit.reflections;

import ml.karmaconfigs.supplies.shaded.karmapi.common.utils.StringUtils;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public final class BarMessage {

    /** Ticks between two sends, about how long the client keeps an action bar up. */
    private static final long PERIOD = 40L;

    private final Player player;
    private volatile String message;
    private BukkitTask task;

    public BarMessage(final Player player, final String message) {
        this.player = player;
        this.message = message;
    }

    public void setMessage(final String message) {
        this.message = message;
    }

    /** true: keeps the text up until stop(); false: shows it once. */
    public void send(final boolean persistent) {
        if (persistent) repeat(-1);
        else show();
    }

    /** Shows the text the given number of times, one every ~2 seconds. */
    public void send(final int times) {
        repeat(times);
    }

    public synchronized void stop() {
        if (task != null) task.cancel();
        task = null;
    }

    private synchronized void repeat(final int times) {
        if (task != null) return;
        final int[] left = {times};
        task = Bukkit.getScheduler().runTaskTimer(JavaPlugin.getProvidingPlugin(BarMessage.class), new Runnable() {
            @Override
            public void run() {
                if (!player.isOnline() || left[0] == 0) {
                    stop();
                    return;
                }
                show();
                if (left[0] > 0) left[0]--;
            }
        }, 0L, PERIOD);
    }

    @SuppressWarnings("deprecation")
    private void show() {
        player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(StringUtils.toColor(message)));
    }
}
