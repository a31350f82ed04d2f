// Stand-in server/console for this project's tests and console: hosts the plug-ins (loading, plugin.yml, commands,
// permissions), the players, worlds, ban list and scheduler, and prints what players and the console receive.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;

import org.bukkit.BanEntry;
import org.bukkit.BanList;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerCommandSendEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

final class StandinServer implements Server {
    static final int DEFAULT_DISTANCE = 10;
    private static final List<String> VANILLA_COMMANDS = List.of("ban", "gamemode", "give", "help", "kick", "list", "msg", "pardon", "tell", "tp");

    /** A permission declared in plugin.yml: its default (true, false, op, not op) and its children. */
    private record Permission(String defaultValue, Map<String, Boolean> children) {
    }

    final File folder;
    private final Consumer<String> out;
    private final Logger logger = Logger.getLogger("Minecraft");
    final StandinPluginManager pluginManager = new StandinPluginManager(logger);
    final StandinScheduler scheduler = new StandinScheduler(logger);
    final StandinConsoleSender console = new StandinConsoleSender(this);
    /**
     * A fixed pair of worlds; a real server loads its worlds from its settings and saved world
     * folders.
     */
    private final List<World> worlds = List.of(new StandinWorld("world"), new StandinWorld("world_nether"));
    private final Map<UUID, StandinPlayer> players = new LinkedHashMap<>();
    private final Map<UUID, StandinPlayer> leftPlayers = new HashMap<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final Map<String, Permission> permissions = new HashMap<>();
    private final List<StandinPlayer> pendingQuits = new ArrayList<>();
    private final List<URLClassLoader> loaders = new ArrayList<>();
    private final StandinBanList nameBans;
    private final StandinBanList ipBans;
    private final File userCacheFile;
    private final Map<String, UUID> userCache = new LinkedHashMap<>();

    StandinServer(File folder, Consumer<String> out) {
        this.folder = folder;
        this.out = out;
        folder.mkdirs();
        nameBans = new StandinBanList(new File(folder, "banned-players.json"), logger);
        ipBans = new StandinBanList(new File(folder, "banned-ips.json"), logger);
        userCacheFile = new File(folder, "usercache.json");
        if (userCacheFile.exists()) {
            try (Reader reader = Files.newBufferedReader(userCacheFile.toPath(), StandardCharsets.UTF_8)) {
                Map<String, UUID> cached = new Gson().fromJson(reader, new TypeToken<LinkedHashMap<String, UUID>>() { }.getType());
                if (cached != null) userCache.putAll(cached);
            } catch (IOException | RuntimeException ex) {
                logger.log(Level.WARNING, "Could not load " + userCacheFile, ex);
            }
        }
    }

    // ------------------------------------------------------------------ output

    /** Every output line goes through here, colour codes stripped; callable from any thread. */
    void output(String line) {
        synchronized (out) {
            out.accept(ChatColor.stripColor(line));
        }
    }

    /** The plain text of a component: text contents, children included. */
    static String plain(Component component) {
        StringBuilder text = new StringBuilder(component instanceof TextComponent textComponent ? textComponent.content() : "");
        for (Component child : component.children()) text.append(plain(child));
        return text.toString();
    }

    void showInventory(StandinPlayer player, StandinInventoryView view) {
        output("[inventory " + player.loginName + "] " + view.getTitle());
        ItemStack[] items = ((StandinInventory) view.getTopInventory()).items;
        for (int slot = 0; slot < items.length; slot++) {
            if (items[slot] == null) continue;
            StringBuilder line = new StringBuilder("  " + slot + " " + items[slot].getType());
            if (items[slot].hasItemMeta()) {
                ItemMeta meta = items[slot].getItemMeta();
                if (!meta.getDisplayName().isEmpty()) line.append(' ').append(meta.getDisplayName());
                if (meta.getLore() != null) for (String lore : meta.getLore()) line.append(" | ").append(lore);
            }
            output(line.toString());
        }
    }

    // ------------------------------------------------------------------ plug-ins

    /** Loads the plug-in whose plugin.yml is on the context class path (tests). */
    void loadFromClasspath() throws IOException, ReflectiveOperationException {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        URL descriptor = loader.getResource("plugin.yml");
        if (descriptor == null) throw new IOException("No plugin.yml on the class path");
        try (InputStream in = descriptor.openStream()) {
            load(loader, new Yaml().load(in));
        }
    }

    void loadJar(File jar) throws IOException, ReflectiveOperationException {
        URLClassLoader loader = new URLClassLoader(new URL[]{jar.toURI().toURL()}, StandinServer.class.getClassLoader());
        loaders.add(loader);
        URL descriptor = loader.findResource("plugin.yml");
        if (descriptor == null) throw new IOException(jar + " does not contain plugin.yml");
        try (InputStream in = descriptor.openStream()) {
            load(loader, new Yaml().load(in));
        }
    }

    @SuppressWarnings("unchecked")
    private void load(ClassLoader loader, Map<String, Object> description) throws ReflectiveOperationException {
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader).getDeclaredConstructor().newInstance();
        invoke(plugin, "init", new Class<?>[]{Server.class, String.class, File.class, ClassLoader.class},
                this, name, new File(folder, "plugins/" + name), loader);
        // No onLoad call is made here, unlike the real server, which calls onLoad on each plug-in
        // after loading it and before any plug-in is enabled.
        pluginManager.plugins.put(name, plugin);

        Constructor<PluginCommand> constructor = PluginCommand.class.getDeclaredConstructor(String.class, Plugin.class);
        constructor.setAccessible(true);
        String prefix = name.toLowerCase(Locale.ROOT);
        Map<String, Object> declared = (Map<String, Object>) description.getOrDefault("commands", Map.of());
        for (Map.Entry<String, Object> entry : declared.entrySet()) {
            Map<String, Object> settings = entry.getValue() instanceof Map ? (Map<String, Object>) entry.getValue() : Map.of();
            PluginCommand command = constructor.newInstance(entry.getKey(), plugin);
            if (settings.get("usage") != null) command.setUsage(String.valueOf(settings.get("usage")));
            if (settings.get("permission") != null) command.setPermission(String.valueOf(settings.get("permission")));
            // Commands go into the map as soon as the plug-in loads; the real server registers a
            // plug-in's commands only when that plug-in is enabled.
            register(entry.getKey(), prefix, command);
            for (String alias : list(settings.get("aliases"))) register(alias, prefix, command);
        }
        Map<String, Object> perms = (Map<String, Object>) description.getOrDefault("permissions", Map.of());
        for (Map.Entry<String, Object> entry : perms.entrySet()) {
            Map<String, Object> settings = entry.getValue() instanceof Map ? (Map<String, Object>) entry.getValue() : Map.of();
            Map<String, Boolean> children = new LinkedHashMap<>();
            Object declaredChildren = settings.get("children");
            if (declaredChildren instanceof Map<?, ?> map) map.forEach((child, value) -> children.put(String.valueOf(child).toLowerCase(Locale.ROOT), Boolean.TRUE.equals(value)));
            else for (String child : list(declaredChildren)) children.put(child.toLowerCase(Locale.ROOT), true);
            permissions.put(entry.getKey().toLowerCase(Locale.ROOT), new Permission(String.valueOf(settings.getOrDefault("default", "op")).toLowerCase(Locale.ROOT), children));
        }
    }

    private static List<String> list(Object value) {
        if (value == null) return List.of();
        if (value instanceof Collection<?> collection) return collection.stream().map(String::valueOf).toList();
        return List.of(String.valueOf(value));
    }

    /** As Bukkit's command map: the plain label unless already taken, and always "<plugin>:<label>". */
    private void register(String label, String prefix, PluginCommand command) {
        commands.putIfAbsent(label.toLowerCase(Locale.ROOT), command);
        commands.put(prefix + ":" + label.toLowerCase(Locale.ROOT), command);
    }

    void enablePlugins() {
        for (JavaPlugin plugin : pluginManager.plugins.values()) {
            logger.info("Enabling " + plugin.getName());
            try {
                invoke(plugin, "setEnabled", new Class<?>[]{boolean.class}, true);
            } catch (Throwable ex) {
                logger.log(Level.SEVERE, "Error occurred while enabling " + plugin.getName() + " (Is it up to date?)", ex);
                disable(plugin);
            }
        }
    }

    private void disable(JavaPlugin plugin) {
        if (plugin.isEnabled()) {
            logger.info("Disabling " + plugin.getName());
            try {
                invoke(plugin, "setEnabled", new Class<?>[]{boolean.class}, false);
            } catch (Throwable ex) {
                logger.log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), ex);
            }
        }
        scheduler.cancelTasks(plugin);
        pluginManager.unregister(plugin);
    }

    /** Disables the plug-ins (last loaded first), stops the worker thread and releases the jars. */
    void shutdown() {
        List<JavaPlugin> loaded = new ArrayList<>(pluginManager.plugins.values());
        for (int i = loaded.size() - 1; i >= 0; i--) disable(loaded.get(i));
        scheduler.shutdown();
        for (URLClassLoader loader : loaders) {
            try {
                loader.close();
            } catch (IOException ignored) {
                // Nothing left to release.
            }
        }
    }

    /** Calls JavaPlugin's package-private init / protected setEnabled, as the real plug-in loader does from its package. */
    private static void invoke(JavaPlugin plugin, String name, Class<?>[] types, Object... args) throws ReflectiveOperationException {
        Method method = JavaPlugin.class.getDeclaredMethod(name, types);
        method.setAccessible(true);
        try {
            method.invoke(plugin, args);
        } catch (InvocationTargetException ex) {
            if (ex.getCause() instanceof RuntimeException runtime) throw runtime;
            if (ex.getCause() instanceof Error error) throw error;
            throw ex;
        }
    }

    // ------------------------------------------------------------------ permissions and commands

    /** Granted nodes and plugin.yml defaults (with children) decide; an undeclared node defaults to op, as in Bukkit. */
    boolean hasPermission(StandinPlayer player, String node) {
        Map<String, Boolean> effective = new HashMap<>();
        for (Map.Entry<String, Permission> entry : permissions.entrySet()) {
            String value = entry.getValue().defaultValue;
            boolean applies = value.equals("true") || (player.isOp() ? value.equals("op") : value.equals("not op") || value.equals("notop"));
            if (applies) setWithChildren(effective, entry.getKey(), true);
        }
        for (String granted : player.granted) setWithChildren(effective, granted.toLowerCase(Locale.ROOT), true);
        String key = node.toLowerCase(Locale.ROOT);
        if (effective.containsKey(key)) return effective.get(key);
        return !permissions.containsKey(key) && player.isOp();
    }

    private void setWithChildren(Map<String, Boolean> effective, String node, boolean value) {
        effective.put(node, value);
        Permission permission = permissions.get(node);
        if (permission != null) permission.children.forEach((child, childValue) -> setWithChildren(effective, child, childValue == value));
    }

    /** Runs a command line (no slash) through its PluginCommand; a label nothing takes prints "Unknown command: <line>". */
    boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ");
        String label = parts[0].toLowerCase(Locale.ENGLISH);
        // Only plug-in commands are looked up, so vanilla labels such as give or tp count as
        // unknown here, unlike a real server, which runs them.
        PluginCommand command = commands.get(label);
        if (command == null) {
            // The unknown-command line goes straight to the output, where a real server sends its
            // unknown-command message to the sender.
            output("Unknown command: " + commandLine);
            return false;
        }
        try {
            command.execute(sender, label, Arrays.copyOfRange(parts, 1, parts.length));
        } catch (RuntimeException ex) {
            logger.log(Level.SEVERE, "Unhandled exception executing command '" + label + "' in plugin " + command.getPlugin().getName(), ex);
            sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
        }
        return true;
    }

    /** Completions for a partial command line (no slash): labels for the first word, else the command's tab completion. */
    List<String> tabComplete(CommandSender sender, String line) {
        int space = line.indexOf(' ');
        if (space < 0) {
            String start = line.toLowerCase(Locale.ROOT);
            return commands.keySet().stream().filter(label -> label.startsWith(start)).sorted().toList();
        }
        PluginCommand command = commands.get(line.substring(0, space).toLowerCase(Locale.ROOT));
        if (command == null) return List.of();
        try {
            return command.tabComplete(sender, line.substring(0, space).toLowerCase(Locale.ROOT), line.substring(space + 1).split(" ", -1));
        } catch (RuntimeException ex) {
            logger.log(Level.SEVERE, "Exception when " + sender.getName() + " attempted to tab complete " + line, ex);
            return List.of();
        }
    }

    void callEvent(Event event) {
        pluginManager.callEvent(event);
    }

    // ------------------------------------------------------------------ players

    /**
     * Pre-login event, ban list, then the player is in: join event (message broadcast) and the command list. A player
     * who left earlier in this run comes back with the inventory, health, food, location and death state they left with.
     */
    StandinPlayer join(String name, boolean op, Locale locale) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        AsyncPlayerPreLoginEvent preLogin = new AsyncPlayerPreLoginEvent(name, InetAddress.getLoopbackAddress(), id);
        callEvent(preLogin);
        if (preLogin.getLoginResult() != AsyncPlayerPreLoginEvent.Result.ALLOWED) {
            output("[kick " + name + "] " + preLogin.getKickMessage());
            return null;
        }
        // Only the name ban list is checked here; a real server also refuses a player whose
        // address is on the IP ban list.
        BanEntry<?> ban = nameBans.getBanEntry(name);
        if (ban != null) {
            output("[kick " + name + "] You are banned from this server.\nReason: " + (ban.getReason() == null ? "Banned by an operator." : ban.getReason()));
            return null;
        }
        StandinPlayer player = new StandinPlayer(this, name, id, op, locale);
        // Left players are kept only in memory, while a real server restores players from its
        // saved player data files, across restarts too.
        if (leftPlayers.containsKey(id)) player.restoreState(leftPlayers.remove(id));
        players.put(id, player);
        userCache.keySet().removeIf(known -> known.equalsIgnoreCase(name));
        userCache.put(name, id);
        saveUserCache();
        PlayerJoinEvent join = new PlayerJoinEvent(player, ChatColor.YELLOW + name + " joined the game");
        callEvent(join);
        if (join.getJoinMessage() != null) broadcastMessage(join.getJoinMessage());
        Set<String> labels = new TreeSet<>(commands.keySet());
        labels.addAll(VANILLA_COMMANDS);
        callEvent(new PlayerCommandSendEvent(player, labels));
        player.sentCommands = labels;
        return player;
    }

    private void saveUserCache() {
        try (Writer writer = Files.newBufferedWriter(userCacheFile.toPath(), StandardCharsets.UTF_8)) {
            new Gson().toJson(userCache, writer);
        } catch (IOException ex) {
            logger.log(Level.WARNING, "Could not save " + userCacheFile, ex);
        }
    }

    void quit(StandinPlayer player) {
        if (!player.online) return;
        player.closeInventory();
        PlayerQuitEvent quit = new PlayerQuitEvent(player, ChatColor.YELLOW + player.getName() + " left the game");
        callEvent(quit);
        players.remove(player.getUniqueId());
        leftPlayers.put(player.getUniqueId(), player);
        player.online = false;
        if (quit.getQuitMessage() != null) broadcastMessage(quit.getQuitMessage());
    }

    /** Prints the kick now; the player leaves when the current console step (or tick) ends. */
    void kick(StandinPlayer player, String message) {
        if (!player.online || pendingQuits.contains(player)) return;
        output("[kick " + player.loginName + "] " + message);
        pendingQuits.add(player);
    }

    void processKicks() {
        while (!pendingQuits.isEmpty()) quit(pendingQuits.remove(0));
    }

    /** The death event (drops = the inventory), then the message, the inventory cleared unless kept, and the drops. */
    void die(StandinPlayer player, StandinPlayer killer) {
        if (player.dead) return;
        double healthBefore = player.getHealth();
        player.dead = true;
        player.killer = killer;
        player.setHealthQuietly(0);
        List<ItemStack> drops = new ArrayList<>();
        for (ItemStack item : player.inventory.getContents()) if (item != null) drops.add(item.clone());
        String message = killer == null ? player.getName() + " died" : player.getName() + " was slain by " + killer.getName();
        PlayerDeathEvent event = new PlayerDeathEvent(player, drops, message);
        callEvent(event);
        if (event.isCancelled()) {
            player.dead = false;
            player.setHealthQuietly(Math.max(1, healthBefore));
            return;
        }
        if (event.getDeathMessage() != null) broadcastMessage(event.getDeathMessage());
        if (!event.getKeepInventory()) player.inventory.clear();
        // Drops are only counted in the output and are never placed in a world, as a real server's
        // death drops would be.
        output("[drops " + player.loginName + "] " + event.getDrops().size() + " items");
    }

    /** The console's handle on a player: the name joined with, else the current name. */
    StandinPlayer find(String name) {
        for (StandinPlayer player : players.values()) if (player.loginName.equalsIgnoreCase(name)) return player;
        for (StandinPlayer player : players.values()) if (player.getName().equalsIgnoreCase(name)) return player;
        return null;
    }

    // ------------------------------------------------------------------ Server

    @Override
    public StandinScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public StandinPluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(players.values());
    }

    @Override
    public Player getPlayer(UUID id) {
        return players.get(id);
    }

    /** Exact (login) name first, else the online name with that prefix and the closest length, as in Bukkit. */
    @Override
    public Player getPlayer(String name) {
        Player found = getPlayerExact(name);
        if (found != null) return found;
        String lower = name.toLowerCase(Locale.ROOT);
        int delta = Integer.MAX_VALUE;
        for (Player player : players.values()) {
            if (player.getName().toLowerCase(Locale.ROOT).startsWith(lower) && player.getName().length() - lower.length() < delta) {
                found = player;
                delta = player.getName().length() - lower.length();
            }
        }
        return found;
    }

    /** By the name the player logged in with, as the real server's player list does. */
    @Override
    public Player getPlayerExact(String name) {
        for (StandinPlayer player : players.values()) if (player.loginName.equalsIgnoreCase(name)) return player;
        return null;
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player online = getPlayer(id);
        if (online != null) return online;
        String name = userCache.entrySet().stream().filter(entry -> entry.getValue().equals(id)).map(Map.Entry::getKey).findFirst().orElse(null);
        return new StandinOfflinePlayer(id, name);
    }

    /** Online players and players who have joined before (usercache.json), else null. */
    @Override
    public OfflinePlayer getOfflinePlayerIfCached(String name) {
        Player online = getPlayerExact(name);
        if (online != null) return online;
        return userCache.entrySet().stream().filter(entry -> entry.getKey().equalsIgnoreCase(name))
                .map(entry -> (OfflinePlayer) new StandinOfflinePlayer(entry.getValue(), entry.getKey())).findFirst().orElse(null);
    }

    @Override
    public List<World> getWorlds() {
        return worlds;
    }

    @Override
    public World getWorld(String name) {
        // Matches the name case-sensitively, unlike the real server, which finds a world by its
        // name in any case.
        return worlds.stream().filter(world -> world.getName().equals(name)).findFirst().orElse(null);
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        if (size < 9 || size > 54 || size % 9 != 0) throw new IllegalArgumentException("Chests must have a size that is a multiple of 9, between 9 and 54 slots (got " + size + ")");
        return new StandinInventory(owner, size, title);
    }

    /** To every online player and the console; returns the number of players. */
    @Override
    public int broadcastMessage(String message) {
        // Sends to each online player with no permission check and without firing
        // BroadcastMessageEvent, both of which the real server applies.
        Collection<? extends Player> online = getOnlinePlayers();
        for (Player player : online) player.sendMessage(message);
        console.sendMessage(message);
        return online.size();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends BanList<?>> T getBanList(BanList.Type type) {
        return (T) (type == BanList.Type.IP ? ipBans : nameBans);
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }
}
