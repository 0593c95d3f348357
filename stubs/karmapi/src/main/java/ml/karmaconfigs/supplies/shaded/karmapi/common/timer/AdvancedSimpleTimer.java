// Stand-in for the shaded KarmaAPI library: a seconds countdown on the Bukkit scheduler.
package ml.karmaconfigs.supplies.shaded.karmapi.common.timer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

public final class AdvancedSimpleTimer {

    private final Plugin plugin;
    private final int seconds;
    private final boolean repeat;
    private final List<Runnable> onEnd = new CopyOnWriteArrayList<>();
    private final List<Runnable> onCancel = new CopyOnWriteArrayList<>();
    private boolean async = false;
    private int left;
    private BukkitTask task;

    public AdvancedSimpleTimer(final Plugin plugin, final int seconds, final boolean repeat) {
        this.plugin = plugin;
        this.seconds = Math.max(1, seconds);
        this.repeat = repeat;
    }

    public AdvancedSimpleTimer setAsync(final boolean async) {
        this.async = async;
        return this;
    }

    public AdvancedSimpleTimer addActionOnEnd(final Runnable action) {
        onEnd.add(action);
        return this;
    }

    public AdvancedSimpleTimer addActionOnCancel(final Runnable action) {
        onCancel.add(action);
        return this;
    }

    /** Runs the action on the server's main thread. */
    public void requestSynchronous(final Runnable action) {
        Bukkit.getScheduler().runTask(plugin, action);
    }

    public synchronized void start() {
        if (task != null) return;
        left = seconds;
        Runnable tick = new Runnable() {
            @Override
            public void run() {
                if (--left > 0) return;
                for (Runnable action : onEnd) {
                    try {
                        action.run();
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                }
                if (repeat) {
                    left = seconds;
                } else {
                    stopTask();
                }
            }
        };
        task = async ? Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, tick, 20L, 20L)
                : Bukkit.getScheduler().runTaskTimer(plugin, tick, 20L, 20L);
    }

    /** Stops the countdown and runs the cancel actions. */
    public void cancel() {
        stopTask();
        for (Runnable action : onCancel) action.run();
    }

    private synchronized void stopTask() {
        if (task != null) task.cancel();
        task = null;
    }
}
