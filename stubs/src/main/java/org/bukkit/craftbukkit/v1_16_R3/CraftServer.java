// Stand-in server: the server (main thread ticking 20 times a second, worlds, players, plugins, commands, console lines).
package org.bukkit.craftbukkit.v1_16_R3;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;
import org.bukkit.plugin.java.PluginClassLoader;

public final class CraftServer implements Server {
    private static final String[][] HOSTS = {{"Vault", "net.milkbowl.vault.Vault"}, {"WorldGuard", "com.sk89q.worldguard.bukkit.WorldGuardPlugin"},
            {"HolographicDisplays", "com.gmail.filoghost.holographicdisplays.HolographicDisplays"}};
    private final File folder;
    private final PrintStream out;
    private final Set<String> without = new HashSet<>();
    private final Map<String, CraftWorld> worlds = new LinkedHashMap<>();
    private final Map<String, CraftPlayer> players = new ConcurrentHashMap<>();
    private final List<CraftPlayer> online = new CopyOnWriteArrayList<>();
    private final Map<UUID, String> known = new ConcurrentHashMap<>();
    private final Map<String, PluginCommand> commands = new ConcurrentHashMap<>();
    private final List<PluginClassLoader> loaders = new ArrayList<>();
    private final CraftScheduler scheduler = new CraftScheduler(this);
    private final CraftPluginManager pluginManager = new CraftPluginManager(this);
    private final CraftServicesManager services = new CraftServicesManager();
    private final ConsoleSender console = new ConsoleSender();
    private final ExecutorService chatPool = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "Async Chat Thread");
        t.setDaemon(true);
        return t;
    });
    private final BlockingQueue<Runnable> lines = new LinkedBlockingQueue<>();
    private final CountDownLatch booted = new CountDownLatch(1);
    private final Object tickLock = new Object();
    /**
     * This system property changes the tick length here; the real server always aims for 50 ms a
     * tick.
     */
    private final long tickNanos = TimeUnit.MILLISECONDS.toNanos(Long.getLong("standin.tickMillis", 50L));
    private final Thread main;
    private volatile boolean running = true, stopped;
    private volatile long tick;

    private CraftServer(File folder, Collection<String> without, PrintStream out) {
        this.folder = folder.getAbsoluteFile();
        this.out = out;
        if (without != null) for (String w : without) this.without.add(w.trim().toLowerCase(Locale.ROOT));
        main = new Thread(this::run, "Server thread");
    }

    public static CraftServer start(File folder, Collection<String> without, PrintStream out) {
        CraftServer s = new CraftServer(folder, without, out);
        Bukkit.setServer(s);
        s.main.start();
        try {
            s.booted.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return s;
    }

    public void console(String line) {
        if (stopped || line == null) return;
        if (Thread.currentThread() == main) {
            runLine(line);
            return;
        }
        FutureTask<Long> job = new FutureTask<>(() -> runLine(line));
        lines.add(job);
        long until = 0;
        try {
            until = job.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return;
        } catch (ExecutionException | CancellationException e) {
            return;
        }
        synchronized (tickLock) {
            while (tick < until && !stopped) {
                try {
                    tickLock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
        if (!running) awaitStop();
    }

    public void shutdown() {
        running = false;
        if (Thread.currentThread() != main) awaitStop();
    }

    public boolean isStopped() { return stopped; }


    private void awaitStop() {
        try {
            main.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private long runLine(String line) {
        try {
            long wait = ConsoleLines.run(this, line);
            return wait > 0 ? tick + wait : 0;
        } catch (Throwable t) {
            log("[Server] The console line \"" + line + "\" failed");
            trace(t);
            return 0;
        }
    }

    void requestStop() { running = false; }

    private void run() {
        try {
            boot();
        } catch (Throwable t) {
            trace(t);
        } finally {
            booted.countDown();
        }
        long next = System.nanoTime();
        while (running) {
            tickOnce();
            for (Runnable job; running && (job = lines.poll()) != null; ) job.run();
            next += tickNanos;
            long now;
            while (running && (now = System.nanoTime()) < next) {
                try {
                    Runnable job = lines.poll(next - now, TimeUnit.NANOSECONDS);
                    if (job != null) job.run();
                } catch (InterruptedException ignored) {
                }
            }
            if (System.nanoTime() - next > 20 * tickNanos) next = System.nanoTime();
        }
        finish();
    }

    private void tickOnce() {
        long t = tick + 1;
        try {
            scheduler.heartbeat(t);
        } catch (Throwable e) {
            trace(e);
        }
        for (CraftWorld w : worlds.values()) w.tick();
        synchronized (tickLock) {
            tick = t;
            tickLock.notifyAll();
        }
    }

    private void boot() {
        File plugins = new File(folder, "plugins");
        plugins.mkdirs();
        loadKnown();
        log("[Server] Starting the stand-in server (MC: 1.16.5) in " + folder);
        worlds.put("world", new CraftWorld(this, "world", World.Environment.NORMAL));
        worlds.put("world_nether", new CraftWorld(this, "world_nether", World.Environment.NETHER));
        worlds.put("world_the_end", new CraftWorld(this, "world_the_end", World.Environment.THE_END));
        log("[Server] Worlds: world, world_nether, world_the_end");
        for (String[] host : HOSTS) {
            if (without.contains(host[0].toLowerCase(Locale.ROOT))) {
                log("[Server] Leaving out " + host[0]);
                continue;
            }
            try {
                Class<? extends JavaPlugin> c = Class.forName(host[1]).asSubclass(JavaPlugin.class);
                JavaPlugin p = JavaPluginLoader.create(c, this, new PluginDescriptionFile(host[0], "1.0", host[1]), new File(plugins, host[0]), null);
                pluginManager.plugins.add(p);
                p.onLoad();
                pluginManager.enablePlugin(p);
            } catch (ClassNotFoundException e) {
                log("[Server] Host plugin " + host[0] + " (" + host[1] + ") not found; skipped");
            } catch (Throwable t) {
                log("[Server] Could not load host plugin " + host[0]);
                trace(t);
            }
        }
        File[] jars = plugins.listFiles((d, n) -> n.endsWith(".jar"));
        List<JavaPlugin> loaded = new ArrayList<>();
        if (jars != null) {
            // In this stub, jars are enabled in file-name order and plugin.yml depend, softdepend
            // and loadbefore are never consulted, unlike Bukkit, which orders loading by them.
            Arrays.sort(jars);
            for (File jar : jars) {
                try {
                    JavaPlugin p = loadJar(jar);
                    if (p != null) loaded.add(p);
                } catch (Throwable t) {
                    log("[Server] Could not load '" + jar.getPath() + "' in folder '" + plugins.getPath() + "'");
                    trace(t);
                }
            }
        }
        for (JavaPlugin p : loaded) pluginManager.enablePlugin(p);
        log("[Server] Done! For help, type \"help\"");
    }

    private JavaPlugin loadJar(File jar) throws Exception {
        PluginDescriptionFile d;
        try (JarFile jf = new JarFile(jar)) {
            JarEntry e = jf.getJarEntry("plugin.yml");
            if (e == null) {
                log("[Server] Could not load '" + jar.getPath() + "': the jar has no plugin.yml");
                return null;
            }
            d = new PluginDescriptionFile(jf.getInputStream(e));
        }
        if (pluginManager.getPlugin(d.getName()) != null) {
            log("[Server] Ambiguous plugin name '" + d.getName() + "' in '" + jar.getPath() + "'; skipped");
            return null;
        }
        PluginClassLoader loader = new PluginClassLoader(jar, CraftServer.class.getClassLoader());
        loaders.add(loader);
        Class<? extends JavaPlugin> c = Class.forName(d.getMain(), true, loader).asSubclass(JavaPlugin.class);
        JavaPlugin p = JavaPluginLoader.create(c, this, d, new File(jar.getParentFile(), d.getName()), jar);
        pluginManager.plugins.add(p);
        for (Map.Entry<String, Map<String, Object>> e : d.getCommands().entrySet()) {
            PluginCommand cmd = new PluginCommand(e.getKey(), p);
            Map<String, Object> m = e.getValue();
            if (m.get("description") != null) cmd.setDescription(m.get("description").toString());
            if (m.get("usage") != null) cmd.setUsage(m.get("usage").toString());
            if (m.get("permission") != null) cmd.setPermission(m.get("permission").toString());
            if (m.get("permission-message") != null) cmd.setPermissionMessage(m.get("permission-message").toString());
            List<String> labels = new ArrayList<>(Collections.singletonList(e.getKey()));
            Object aliases = m.get("aliases");
            if (aliases instanceof List) for (Object a : (List<?>) aliases) labels.add(a.toString());
            else if (aliases != null) labels.add(aliases.toString());
            for (String label : labels) {
                commands.putIfAbsent(label.toLowerCase(Locale.ROOT), cmd);
                commands.putIfAbsent(d.getName().toLowerCase(Locale.ROOT) + ":" + label.toLowerCase(Locale.ROOT), cmd);
            }
        }
        for (Permission perm : d.getPermissions()) {
            try {
                pluginManager.addPermission(perm);
            } catch (IllegalArgumentException ex) {
                log("[Server] Plugin " + d.getFullName() + " tried to register permission '" + perm.getName() + "' but it's already registered");
            }
        }
        p.onLoad();
        return p;
    }

    private void finish() {
        log("[Server] Stopping the server");
        List<Plugin> ps = new ArrayList<>(pluginManager.plugins);
        Collections.reverse(ps);
        for (Plugin p : ps) pluginManager.disablePlugin(p);
        for (CraftPlayer p : online) p.setOnline(false);
        online.clear();
        saveKnown();
        scheduler.shutdown();
        chatPool.shutdownNow();
        for (PluginClassLoader l : loaders) {
            try {
                l.close();
            } catch (IOException ignored) {
            }
        }
        for (Runnable job; (job = lines.poll()) != null; ) if (job instanceof Future) ((Future<?>) job).cancel(false);
        synchronized (Bukkit.class) {
            if (Bukkit.getServer() == this) Bukkit.setServer(null);
        }
        stopped = true;
        synchronized (tickLock) {
            tickLock.notifyAll();
        }
        log("[Server] Stopped");
        out.flush();
    }

    /**
     * Section signs are printed as '&' here, while CraftBukkit's console turns colour codes into
     * terminal colours or strips them.
     */
    void print(String text) { out.println(text.replace('\u00a7', '&')); }
    void log(String text) { print(text); }
    void trace(Throwable t) { t.printStackTrace(out); }

    void removeMetadataOf(Plugin plugin) {
        for (CraftWorld w : worlds.values()) w.removeMetadataOf(plugin);
    }

    private File knownFile() { return new File(folder, "usercache.txt"); }

    private void loadKnown() {
        try {
            if (knownFile().isFile())
                for (String l : Files.readAllLines(knownFile().toPath(), StandardCharsets.UTF_8)) {
                    String[] p = l.trim().split(" ", 2);
                    if (p.length == 2) known.put(UUID.fromString(p[0]), p[1]);
                }
        } catch (IOException | IllegalArgumentException e) {
            log("[Server] Could not read " + knownFile() + ": " + e);
        }
    }

    private synchronized void saveKnown() {
        List<String> l = new ArrayList<>();
        for (Map.Entry<UUID, String> e : known.entrySet()) l.add(e.getKey() + " " + e.getValue());
        Collections.sort(l);
        try {
            Files.write(knownFile().toPath(), l, StandardCharsets.UTF_8);
        } catch (IOException e) {
            log("[Server] Could not write " + knownFile() + ": " + e);
        }
    }

    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    CraftPlayer player(String name, boolean create) {
        String k = name.toLowerCase(Locale.ROOT);
        if (!create) return players.get(k);
        return players.computeIfAbsent(k, x -> new CraftPlayer(this, name, offlineUuid(name), worlds.get("world").getSpawnLocation()));
    }

    List<CraftPlayer> online() { return online; }

    CraftWorld world(String name) { return worlds.get(name); }

    /**
     * This stub fires only PlayerJoinEvent; a real login fires AsyncPlayerPreLoginEvent and
     * PlayerLoginEvent first, and either can refuse the player.
     */
    void join(String name) {
        CraftPlayer p = player(name, true);
        if (p.isOnline()) {
            log(p.getName() + " is already online");
            return;
        }
        Location spawn = worlds.get("world").getSpawnLocation();
        p.place(spawn);
        known.put(p.getUniqueId(), p.getName());
        saveKnown();
        p.setOnline(true);
        online.add(p);
        ((CraftWorld) spawn.getWorld()).entities.add(p);
        PlayerJoinEvent e = new PlayerJoinEvent(p, "\u00a7e" + p.getName() + " joined the game");
        pluginManager.callEvent(e);
        if (e.getJoinMessage() != null) broadcast(e.getJoinMessage());
        p.getWorld().loadChunksAround(p.getLocation());
    }

    void quit(CraftPlayer p) {
        p.closeInventory();
        PlayerQuitEvent e = new PlayerQuitEvent(p, "\u00a7e" + p.getName() + " left the game");
        pluginManager.callEvent(e);
        p.setOnline(false);
        online.remove(p);
        p.getWorld().entities.remove(p);
        if (e.getQuitMessage() != null) broadcast(e.getQuitMessage());
    }

    void broadcast(String message) {
        print(message);
        for (CraftPlayer p : online) p.sendMessage(message);
    }

    void chat(CraftPlayer p, String message) {
        if (message.startsWith("/")) {
            log(p.getName() + " issued server command: " + message);
            dispatchCommand(p, message.substring(1));
            return;
        }
        Future<?> f = chatPool.submit(() -> {
            AsyncPlayerChatEvent e = new AsyncPlayerChatEvent(true, p, message, new LinkedHashSet<Player>(online));
            pluginManager.callEvent(e);
            if (e.isCancelled()) return;
            String text = String.format(e.getFormat(), p.getDisplayName(), e.getMessage());
            print(text);
            for (Player r : e.getRecipients()) r.sendMessage(text);
        });
        try {
            f.get(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            trace(e.getCause());
        } catch (TimeoutException e) {
            log("[Server] Chat of " + p.getName() + " still running after 30 s");
        }
    }

    boolean permissionDefault(String name, Permission fallback) {
        Permission reg = pluginManager.getPermission(name);
        Permission use = reg != null ? reg : fallback;
        return use != null && use.getDefault().getValue(false);
    }

    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] parts = line.startsWith("/") ? line.substring(1).split(" ") : line.split(" ");
        String label = parts[0].toLowerCase(Locale.ROOT);
        // Only commands declared in a plugin.yml are known here; the built-in Bukkit commands such
        // as version or plugins are not registered.
        PluginCommand cmd = commands.get(label);
        if (cmd == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        try {
            cmd.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        } catch (Throwable t) {
            log("[Server] Unhandled exception executing command '" + line + "' in plugin " + cmd.getPlugin().getDescription().getFullName());
            trace(t);
            sender.sendMessage("\u00a7cAn internal error occurred while attempting to perform this command");
        }
        return true;
    }

    @Override public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase(Locale.ROOT)); }
    /**
     * In this stub each call returns a snapshot copy, while CraftBukkit returns a live read-only
     * view of the player list.
     */
    @Override public Collection<? extends Player> getOnlinePlayers() { return Collections.unmodifiableList(new ArrayList<>(online)); }

    @Override
    public Player getPlayer(UUID id) {
        for (CraftPlayer p : online) if (p.getUniqueId().equals(id)) return p;
        return null;
    }

    Player getPlayerExact(String name) {
        for (CraftPlayer p : online) if (p.getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    @Override
    public Player getPlayer(String name) {
        Player exact = getPlayerExact(name);
        if (exact != null) return exact;
        String lower = name.toLowerCase(Locale.ROOT);
        Player found = null;
        int delta = Integer.MAX_VALUE;
        for (CraftPlayer p : online) {
            if (p.getName().toLowerCase(Locale.ROOT).startsWith(lower) && p.getName().length() - lower.length() < delta) {
                found = p;
                delta = p.getName().length() - lower.length();
            }
        }
        return found;
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player p = getPlayer(id);
        return p != null ? p : new Offline(id, known.get(id));
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        Player p = getPlayerExact(name);
        if (p != null) return p;
        for (Map.Entry<UUID, String> e : known.entrySet()) if (e.getValue().equalsIgnoreCase(name)) return new Offline(e.getKey(), e.getValue());
        // An unknown name gets the offline-mode UUID with no profile lookup, as on an offline-mode
        // server; an online-mode server asks the profile service instead.
        return new Offline(offlineUuid(name), name);
    }

    @Override public World getWorld(String name) { return worlds.get(name); }
    @Override public CraftScheduler getScheduler() { return scheduler; }
    @Override public CraftPluginManager getPluginManager() { return pluginManager; }
    @Override public CraftServicesManager getServicesManager() { return services; }
    @Override public ConsoleCommandSender getConsoleSender() { return console; }
    @Override public File getWorldContainer() { return folder; }
    @Override public Inventory createInventory(InventoryHolder owner, int size) { return createInventory(owner, size, "Chest"); }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        if (size <= 0 || size > 54 || size % 9 != 0) throw new IllegalArgumentException("Chests must have a size that is a multiple of 9 between 9 and 54; got " + size);
        return new CraftInventory(owner, size, title == null ? "Chest" : title);
    }

    @Override
    public String toString() { return "CraftServer{" + folder + "}"; }

    private final class ConsoleSender implements ConsoleCommandSender {
        @Override public void sendMessage(String message) { if (message != null) print(message); }
        @Override public void sendMessage(String[] messages) { for (String m : messages) sendMessage(m); }
        @Override public Server getServer() { return CraftServer.this; }
        @Override public String getName() { return "CONSOLE"; }
        @Override public boolean isOp() { return true; }
        @Override public void setOp(boolean op) { throw new UnsupportedOperationException("Cannot change the operator status of the console"); }
        /**
         * The console holds every permission in this stub, even one whose default is FALSE; in
         * Bukkit the console is an operator and follows the normal permission defaults.
         */
        @Override public boolean hasPermission(String name) { return true; }
        @Override public boolean hasPermission(Permission perm) { return true; }
    }

    private final class Offline implements OfflinePlayer {
        private final UUID id;
        private final String name;

        Offline(UUID id, String name) {
            this.id = id;
            this.name = name;
        }

        @Override public String getName() { return name; }
        @Override public UUID getUniqueId() { return id; }
        @Override public boolean isOnline() { return getPlayer() != null; }
        @Override public Player getPlayer() { return CraftServer.this.getPlayer(id); }

        @Override public boolean equals(Object o) { return o instanceof OfflinePlayer && ((OfflinePlayer) o).getUniqueId().equals(id); }
        @Override public int hashCode() { return id.hashCode(); }
        @Override public String toString() { return "CraftOfflinePlayer[UUID=" + id + "]"; }
    }
}
