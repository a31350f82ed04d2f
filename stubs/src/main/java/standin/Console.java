// Stand-in server/console for this project's tests and console: starts the stand-in server with the plug-in(s) and
// runs one console line a step (see the verbs in execute). Used by `java -jar paper-standin.jar <plugin jars>` and,
// in-process, by the plug-in's tests.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import io.papermc.paper.event.player.AsyncChatEvent;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerItemDamageEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerResourcePackStatusEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.server.ServerCommandEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;

public final class Console {
    private final StandinServer server;
    private boolean stopped;

    private Console(StandinServer server) {
        this.server = server;
    }

    /**
     * Starts a server in the folder (plug-in data in folder/plugins/<name>), loads the given plug-in jars, or with
     * none the plug-in whose plugin.yml is on the context class path, and enables them. Output lines go to out.
     */
    public static Console start(File folder, Consumer<String> out, File... pluginJars) {
        StandinServer server = new StandinServer(folder, out);
        Bukkit.setServer(server);
        try {
            if (pluginJars.length == 0) server.loadFromClasspath();
            for (File jar : pluginJars) server.loadJar(jar);
        } catch (IOException | ReflectiveOperationException ex) {
            server.shutdown();
            Bukkit.setServer(null);
            throw new IllegalStateException("Could not load the plug-in: " + ex, ex);
        }
        server.enablePlugins();
        server.processKicks();
        return new Console(server);
    }

    /** Disables the plug-ins and stops the worker thread; a new server may then start in this JVM. */
    public void stop() {
        if (stopped) return;
        stopped = true;
        server.shutdown();
        if (Bukkit.getServer() == server) Bukkit.setServer(null);
    }

    /** Runs one console line: a verb below, or else a console command. Bad input prints "[error] <why>". */
    public void execute(String line) {
        if (stopped) throw new IllegalStateException("The stand-in server is stopped");
        String text = line.stripLeading();
        if (text.isBlank() || text.startsWith("#")) return;
        String[] words = text.strip().split("\\s+");
        String[] rest = text.split("\\s+", 3);
        try {
            switch (words[0]) {
                case "join" -> join(words);
                case "quit" -> server.quit(player(words, 1));
                case "cmd" -> playerCommand(player(words, 1), strip(arg(rest, 2)));
                case "chat" -> chat(player(words, 1), arg(rest, 2));
                case "click" -> click(player(words, 1), Integer.parseInt(arg(words, 2)), words.length > 3 && words[3].equalsIgnoreCase("right"));
                case "tab" -> tab(words[1].equalsIgnoreCase("console") ? server.console : player(words, 1), strip(rest.length > 2 ? rest[2] : ""));
                case "damage" -> damage(player(words, 1), Double.parseDouble(arg(words, 2)), attacker(words, 3));
                case "die" -> die(player(words, 1), attacker(words, 2));
                case "respawn" -> respawn(player(words, 1));
                case "armor" -> armor(player(words, 1), material(arg(words, 2)), Integer.parseInt(arg(words, 3)));
                case "eat" -> eat(player(words, 1), Integer.parseInt(arg(words, 2)));
                case "move" -> move(player(words, 1), words);
                case "give" -> player(words, 1).inventory.addItem(new ItemStack(material(arg(words, 2)), words.length > 3 ? Integer.parseInt(words[3]) : 1));
                case "pack" -> server.callEvent(new PlayerResourcePackStatusEvent(player(words, 1), PlayerResourcePackStatusEvent.Status.valueOf(arg(words, 2).toUpperCase(Locale.ROOT))));
                case "perm" -> player(words, 1).granted.add(arg(words, 2));
                case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
                case "show" -> show(player(words, 1));
                case "rules" -> rules();
                case "stop" -> stop();
                default -> consoleCommand(strip(text.strip()));
            }
        } catch (IllegalArgumentException | IllegalStateException ex) {
            server.output("[error] " + ex.getMessage());
        }
        if (!stopped) server.processKicks();
    }

    public static void main(String[] args) throws IOException {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%6$s%n");
        PrintStream stdout = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        Console console = start(new File("."), stdout::println, Arrays.stream(args).map(File::new).toArray(File[]::new));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; !console.stopped && (line = in.readLine()) != null; ) console.execute(line);
        console.stop();
        System.exit(0);
    }

    // ------------------------------------------------------------------ argument helpers

    private static String arg(String[] words, int index) {
        if (words.length <= index) throw new IllegalArgumentException("missing argument " + index + " of: " + String.join(" ", words));
        return words[index];
    }

    private static String strip(String commandLine) {
        return commandLine.startsWith("/") ? commandLine.substring(1) : commandLine;
    }

    private StandinPlayer player(String[] words, int index) {
        StandinPlayer player = server.find(arg(words, index));
        if (player == null) throw new IllegalArgumentException("no player " + words[index] + " online");
        return player;
    }

    /** "... by <player>" at the index, or null. */
    private StandinPlayer attacker(String[] words, int index) {
        return words.length > index + 1 && words[index].equals("by") ? player(words, index + 1) : null;
    }

    private static Material material(String name) {
        return Material.valueOf(name.toUpperCase(Locale.ROOT));
    }

    // ------------------------------------------------------------------ verbs

    /** join <name> [op] [locale]: pre-login event, ban list, join event, command list (StandinServer.join). */
    private void join(String[] words) {
        if (server.find(arg(words, 1)) != null) throw new IllegalArgumentException(words[1] + " is already online");
        boolean op = false;
        Locale locale = Locale.US;
        for (int i = 2; i < words.length; i++) {
            if (words[i].equalsIgnoreCase("op")) op = true;
            else locale = Locale.forLanguageTag(words[i].replace('_', '-'));
        }
        server.join(words[1], op, locale);
    }

    /** The console runs a command: ServerCommandEvent, then the command line as the event left it. */
    private void consoleCommand(String commandLine) {
        ServerCommandEvent event = new ServerCommandEvent(server.console, commandLine);
        server.callEvent(event);
        if (!event.isCancelled()) server.dispatchCommand(server.console, event.getCommand());
    }

    /** The player types /<line>: PlayerCommandPreprocessEvent, then the command line as the event left it. */
    private void playerCommand(StandinPlayer player, String commandLine) {
        PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, "/" + commandLine);
        server.callEvent(event);
        if (!event.isCancelled()) server.dispatchCommand(player, event.getMessage().substring(1));
    }

    /** AsyncChatEvent with every online player and the console as viewers; each remaining viewer gets "<display name> text". */
    private void chat(StandinPlayer player, String text) {
        Set<Audience> viewers = new LinkedHashSet<>(server.getOnlinePlayers());
        viewers.add(server.console);
        AsyncChatEvent event = new AsyncChatEvent(player, viewers, Component.text(text));
        server.callEvent(event);
        if (event.isCancelled()) return;
        // Paper fires AsyncChatEvent off the main thread and builds each viewer's line with the
        // event's renderer; here it runs on the console thread and any renderer a listener sets is
        // ignored, the line always being the display name and the plain message.
        String message = "<" + player.getDisplayName() + "> " + StandinServer.plain(event.message());
        for (Audience viewer : event.viewers()) viewer.sendMessage(Component.text(message));
    }

    private void click(StandinPlayer player, int slot, boolean right) {
        StandinInventoryView view = player.openView;
        if (view == null) throw new IllegalArgumentException(player.loginName + " has no inventory open");
        if (slot < 0 || slot >= view.getTopInventory().getSize() + 36) throw new IllegalArgumentException("slot " + slot + " is outside the open view");
        // The server moves items when a click is not cancelled; here only the event is fired, so
        // no slot changes either way.
        server.callEvent(new InventoryClickEvent(view, slot, right ? ClickType.RIGHT : ClickType.LEFT));
    }

    private void tab(CommandSender sender, String partialLine) {
        server.output(("[tab] " + String.join(", ", server.tabComplete(sender, partialLine))).stripTrailing());
    }

    /** EntityDamageEvent (by a player: EntityDamageByEntityEvent); health drops unless cancelled, and at 0 the player dies. */
    private void damage(StandinPlayer player, double amount, StandinPlayer attacker) {
        if (player.dead) throw new IllegalArgumentException(player.loginName + " is dead");
        EntityDamageEvent event = attacker == null
                ? new EntityDamageEvent(player, amount)
                : new EntityDamageByEntityEvent(attacker, player, amount);
        server.callEvent(event);
        if (event.isCancelled()) return;
        // The server takes off the final damage after armor and other modifiers; here the event's
        // base damage comes off as it is, so 5 damage on 20 health leaves 15 whatever is worn, and
        // health never goes below 0.
        player.setHealthQuietly(Math.max(0, player.getHealth() - event.getDamage()));
        if (player.getHealth() <= 0) server.die(player, attacker);
    }

    private void die(StandinPlayer player, StandinPlayer killer) {
        if (player.dead) throw new IllegalArgumentException(player.loginName + " is dead");
        server.die(player, killer);
    }

    /** Back at the world spawn with health 20, food 20, saturation 5; PlayerRespawnEvent may move the spot. */
    private void respawn(StandinPlayer player) {
        if (!player.dead) throw new IllegalArgumentException(player.loginName + " is not dead");
        player.dead = false;
        player.killer = null;
        player.setHealthQuietly(StandinPlayer.MAX_HEALTH);
        player.setFoodLevel(20);
        player.setSaturation(5);
        // The server respawns a player at their bed or anchor when one is set; here the spot is
        // always the first world's spawn, unless a listener moves it.
        PlayerRespawnEvent event = new PlayerRespawnEvent(player, server.getWorlds().get(0).getSpawnLocation());
        server.callEvent(event);
        player.location = event.getRespawnLocation().clone();
    }

    /** PlayerItemDamageEvent for the worn piece of that material (put on first if not worn); unless cancelled it wears. */
    private void armor(StandinPlayer player, Material material, int damage) {
        int slot = StandinPlayerInventory.armorSlot(material);
        if (slot < 0) throw new IllegalArgumentException(material + " is not armor");
        ItemStack item = player.inventory.getItem(slot);
        if (item == null || item.getType() != material) {
            player.inventory.setItem(slot, new ItemStack(material));
            item = player.inventory.getItem(slot);
        }
        PlayerItemDamageEvent event = new PlayerItemDamageEvent(player, item, damage);
        server.callEvent(event);
        if (event.isCancelled()) return;
        Damageable meta = (Damageable) item.getItemMeta();
        // The server breaks the piece once its damage reaches the material's durability; here
        // damage only adds up and the piece stays worn.
        meta.setDamage(meta.getDamage() + event.getDamage());
        item.setItemMeta(meta);
    }

    /** FoodLevelChangeEvent to the new level; unless cancelled, the level is set and saturation grows as eating does. */
    private void eat(StandinPlayer player, int level) {
        FoodLevelChangeEvent event = new FoodLevelChangeEvent(player, level);
        server.callEvent(event);
        if (event.isCancelled()) return;
        int gain = event.getFoodLevel() - player.getFoodLevel();
        player.setFoodLevel(event.getFoodLevel());
        if (gain > 0) player.setSaturation(Math.min(player.getSaturation() + gain * 1.2f, player.getFoodLevel()));
    }

    /** move <name> <x> <y> <z> [world]: PlayerMoveEvent; unless cancelled the player is there. */
    private void move(StandinPlayer player, String[] words) {
        World world = words.length > 5 ? server.getWorld(words[5]) : player.getWorld();
        if (world == null) throw new IllegalArgumentException("no world " + words[5]);
        Location to = new Location(world, Double.parseDouble(arg(words, 2)), Double.parseDouble(arg(words, 3)), Double.parseDouble(arg(words, 4)));
        PlayerMoveEvent event = new PlayerMoveEvent(player, player.getLocation(), to);
        server.callEvent(event);
        if (!event.isCancelled()) player.location = event.getTo().clone();
    }

    /** Waits for the async tasks, then runs n ticks. */
    private void tick(int ticks) {
        server.scheduler.waitForAsync();
        for (int i = 0; i < ticks; i++) {
            server.scheduler.tick();
            server.processKicks();
        }
    }

    private void show(StandinPlayer player) {
        String prefix = "[show " + player.loginName + "] ";
        Location at = player.getLocation();
        List<String> lines = new ArrayList<>(List.of(
                "name: " + player.getName(),
                "display name: " + player.getDisplayName(),
                "list name: " + player.getPlayerListName(),
                "custom name: " + (player.getCustomName() == null ? "none" : player.getCustomName()) + (player.customNameVisible ? " (visible)" : " (hidden)"),
                "op: " + player.isOp(),
                "health: " + player.getHealth() + (player.dead ? " (dead)" : ""),
                "food: " + player.getFoodLevel(),
                "saturation: " + player.getSaturation(),
                "location: " + at.getWorld().getName() + " " + at.getX() + " " + at.getY() + " " + at.getZ(),
                "game mode: " + player.getGameMode(),
                "distances: view " + player.getViewDistance() + ", send " + player.getSendViewDistance() + ", simulation " + player.getSimulationDistance(),
                "locale: " + player.locale(),
                "profile: " + player.profile.getName() + ", textures " + player.profile.getProperties().stream()
                        .filter(property -> property.getName().equals("textures")).map(property -> property.getValue()).findFirst().orElse("none")));
        ItemStack[] items = player.inventory.getContents();
        for (int slot = 0; slot < items.length; slot++) {
            if (items[slot] == null) continue;
            String item = "slot " + slot + ": " + items[slot].getType() + " x" + items[slot].getAmount();
            if (StandinPlayerInventory.armorSlot(items[slot].getType()) >= 0) item += ", damage " + ((Damageable) items[slot].getItemMeta()).getDamage();
            if (items[slot].hasItemMeta() && !items[slot].getItemMeta().getDisplayName().isEmpty()) item += ", name " + items[slot].getItemMeta().getDisplayName();
            lines.add(item);
        }
        lines.add("open inventory: " + (player.openView == null ? "none" : player.openView.getTitle()));
        lines.add("commands: " + String.join(", ", player.sentCommands));
        for (String line : lines) server.output(prefix + line);
    }

    private void rules() {
        for (World world : server.getWorlds()) {
            server.output("[rules " + world.getName() + "] " + ((StandinWorld) world).rules.entrySet().stream()
                    .map(rule -> rule.getKey().getName() + "=" + rule.getValue()).collect(Collectors.joining(" ")));
        }
    }
}
