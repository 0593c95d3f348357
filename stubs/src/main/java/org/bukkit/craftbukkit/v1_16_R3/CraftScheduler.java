// Stand-in server: the scheduler; sync tasks run on the main thread in their tick, async ones on a pool at their tick.
package org.bukkit.craftbukkit.v1_16_R3;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public final class CraftScheduler implements BukkitScheduler {
    private final CraftServer server;
    private final AtomicInteger ids = new AtomicInteger();
    private final Queue<Task> pending = new ConcurrentLinkedQueue<>();
    private final Map<Integer, Task> byId = new ConcurrentHashMap<>();
    private final List<Task> active = new ArrayList<>();
    private final ExecutorService pool;
    private volatile long currentTick;

    CraftScheduler(CraftServer server) {
        this.server = server;
        AtomicInteger n = new AtomicInteger();
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "Async Task Pool #" + n.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
    }

    final class Task implements BukkitTask {
        final int id = ids.incrementAndGet();
        final Plugin owner;
        final Runnable runnable;
        final boolean sync;
        final long period;
        long next;
        volatile boolean cancelled, finished;

        Task(Plugin owner, Runnable runnable, boolean sync, long next, long period) {
            this.owner = owner;
            this.runnable = runnable;
            this.sync = sync;
            this.next = next;
            this.period = period;
        }

        @Override public int getTaskId() { return id; }
        @Override public Plugin getOwner() { return owner; }
        @Override public boolean isSync() { return sync; }
        @Override public boolean isCancelled() { return cancelled; }

        @Override
        public void cancel() {
            cancelled = true;
            byId.remove(id);
        }

        void run() {
            try {
                runnable.run();
            } catch (Throwable t) {
                server.log("[Server] Task #" + id + " for " + owner.getDescription().getFullName() + " generated an exception");
                server.trace(t);
            }
        }
    }

    private Task add(Plugin plugin, Runnable runnable, long delay, long period, boolean sync) {
        if (plugin == null) throw new IllegalArgumentException("Plugin cannot be null");
        if (runnable == null) throw new IllegalArgumentException("Task cannot be null");
        Task t = new Task(plugin, runnable, sync, currentTick + Math.max(0, delay), period == 0 ? 1 : Math.max(-1, period));
        // In this stub, scheduling for a disabled plugin only logs and returns a task that is
        // already cancelled, while Bukkit throws IllegalPluginAccessException.
        if (!plugin.isEnabled()) {
            server.log("[Server] " + plugin.getName() + " tried to schedule a task while disabled; ignored");
            t.cancelled = true;
            return t;
        }
        byId.put(t.id, t);
        pending.add(t);
        return t;
    }

    void heartbeat(long tick) {
        currentTick = tick;
        for (Task t; (t = pending.poll()) != null; ) active.add(t);
        List<Task> due = new ArrayList<>();
        for (Iterator<Task> it = active.iterator(); it.hasNext(); ) {
            Task t = it.next();
            if (t.cancelled) it.remove();
            else if (t.next <= tick) due.add(t);
        }
        due.sort(Comparator.comparingLong((Task t) -> t.next).thenComparingInt(t -> t.id));
        for (Task t : due) {
            if (t.cancelled) continue;
            if (t.period > 0) t.next = tick + t.period;
            else t.finished = true;
            if (t.finished) byId.remove(t.id);
            if (t.sync) t.run();
            else pool.execute(t::run);
        }
        active.removeIf(t -> t.cancelled || t.finished);
    }

    void shutdown() {
        for (Task t : byId.values()) t.cancel();
        pool.shutdownNow();
        try {
            pool.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override public BukkitTask runTask(Plugin p, Runnable r) { return add(p, r, 0, -1, true); }
    @Override public BukkitTask runTaskAsynchronously(Plugin p, Runnable r) { return add(p, r, 0, -1, false); }
    @Override public BukkitTask runTaskLater(Plugin p, Runnable r, long delay) { return add(p, r, delay, -1, true); }
    @Override public BukkitTask runTaskLaterAsynchronously(Plugin p, Runnable r, long delay) { return add(p, r, delay, -1, false); }
    @Override public BukkitTask runTaskTimer(Plugin p, Runnable r, long delay, long period) { return add(p, r, delay, period, true); }
    @Override public BukkitTask runTaskTimerAsynchronously(Plugin p, Runnable r, long delay, long period) { return add(p, r, delay, period, false); }

    @Override
    public void cancelTask(int taskId) {
        Task t = byId.get(taskId);
        if (t != null) t.cancel();
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        for (Task t : byId.values()) if (t.owner == plugin) t.cancel();
    }

}
