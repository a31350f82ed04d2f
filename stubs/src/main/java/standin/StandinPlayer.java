// Stand-in server/console for this project's tests and console: an online player. The console and the output name
// a player by the name they joined with (loginName); getName() follows the profile, as on a real server.
package standin;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import com.destroystokyo.paper.profile.PlayerProfile;

import net.kyori.adventure.text.Component;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;

final class StandinPlayer implements Player {
    static final double MAX_HEALTH = 20;

    private final StandinServer server;
    final String loginName;
    private final UUID id;
    private final Locale locale;
    final StandinPlayerInventory inventory = new StandinPlayerInventory(this);
    private final StandinInventory crafting = new StandinInventory(this, 5, "Crafting");
    final Set<String> granted = new HashSet<>();
    Set<String> sentCommands = Set.of();
    StandinInventoryView openView;
    StandinProfile profile;
    Location location;
    boolean online = true;
    boolean dead;
    Player killer;
    private boolean op;
    private double health = MAX_HEALTH;
    private int food = 20;
    private float saturation = 5;
    private GameMode gameMode = GameMode.SURVIVAL;
    private String displayName;
    private String listName;
    private String customName;
    boolean customNameVisible;
    private int viewDistance;
    private int sendViewDistance;
    private int simulationDistance;

    StandinPlayer(StandinServer server, String name, UUID id, boolean op, Locale locale) {
        this.server = server;
        this.loginName = name;
        this.id = id;
        this.op = op;
        this.locale = locale;
        this.profile = new StandinProfile(id, name, Set.of());
        this.location = server.getWorlds().get(0).getSpawnLocation();
        this.viewDistance = this.sendViewDistance = this.simulationDistance = StandinServer.DEFAULT_DISTANCE;
    }

    /** What a real server keeps in the player's data file between visits. */
    void restoreState(StandinPlayer previous) {
        inventory.setContents(previous.inventory.getContents());
        location = previous.location;
        dead = previous.dead;
        health = previous.health;
        food = previous.food;
        saturation = previous.saturation;
        gameMode = previous.gameMode;
    }

    @Override
    public void sendMessage(String message) {
        if (online) server.output("[to " + loginName + "] " + message);
    }

    @Override
    public void sendMessage(Component message) {
        sendMessage(StandinServer.plain(message));
    }

    @Override
    public String getName() {
        return profile.getName();
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    @Override
    public void setOp(boolean value) {
        op = value;
    }

    @Override
    public boolean hasPermission(String name) {
        return server.hasPermission(this, name);
    }

    @Override
    public String getDisplayName() {
        return displayName == null ? getName() : displayName;
    }

    @Override
    public void setDisplayName(String name) {
        displayName = name;
    }

    @Override
    public String getPlayerListName() {
        return listName == null ? getName() : listName;
    }

    @Override
    public void setPlayerListName(String name) {
        listName = name;
    }

    @Override
    public String getCustomName() {
        return customName;
    }

    @Override
    public void setCustomName(String name) {
        customName = name;
    }

    @Override
    public void setCustomNameVisible(boolean flag) {
        customNameVisible = flag;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public org.bukkit.World getWorld() {
        return location.getWorld();
    }

    @Override
    public boolean teleport(Location target) {
        // Moves the player at once and always returns true; a real server fires
        // PlayerTeleportEvent first and returns false if a plugin cancels it.
        location = target.clone();
        return true;
    }

    @Override
    public double getHealth() {
        return health;
    }

    /** As on a real server, a value outside 0..max health is refused, and 0 kills the player. */
    @Override
    public void setHealth(double value) {
        if (value < 0 || value > MAX_HEALTH) throw new IllegalArgumentException("Health value (" + value + ") must be between 0 and " + MAX_HEALTH);
        health = value;
        if (value == 0) server.die(this, null);
    }

    void setHealthQuietly(double value) {
        health = value;
    }

    @Override
    public AttributeInstance getAttribute(Attribute attribute) {
        // Only max health has an instance here, a fixed 20 with no modifiers; a real player also
        // has instances for other attributes such as movement speed.
        return attribute == Attribute.GENERIC_MAX_HEALTH ? () -> MAX_HEALTH : null;
    }

    @Override
    public Player getKiller() {
        return killer;
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public InventoryView getOpenInventory() {
        return openView != null ? openView : new StandinInventoryView(this, crafting);
    }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        openView = new StandinInventoryView(this, (StandinInventory) inventory);
        server.showInventory(this, openView);
        return openView;
    }

    @Override
    public void closeInventory() {
        // Only forgets the view; a real server also fires InventoryCloseEvent and closes the
        // window on the client.
        openView = null;
    }

    @Override
    public GameMode getGameMode() {
        return gameMode;
    }

    @Override
    public void setGameMode(GameMode mode) {
        // Set without an event; a real server fires PlayerGameModeChangeEvent, which can cancel
        // the change.
        gameMode = mode;
    }

    @Override
    public int getFoodLevel() {
        return food;
    }

    @Override
    public void setFoodLevel(int value) {
        food = value;
    }

    @Override
    public float getSaturation() {
        return saturation;
    }

    @Override
    public void setSaturation(float value) {
        saturation = value;
    }

    @Override
    public void kickPlayer(String message) {
        server.kick(this, message);
    }

    @Override
    public boolean performCommand(String command) {
        return server.dispatchCommand(this, command);
    }

    @Override
    public void playSound(Location at, Sound sound, float volume, float pitch) {
        if (online) server.output("[sound " + loginName + "] " + sound.name());
    }

    /**
     * Does nothing here; on a real server the given player is hidden from this one.
     */
    @Override
    public void hidePlayer(Plugin plugin, Player player) {
    }

    /**
     * Does nothing here; on a real server the given player becomes visible to this one again.
     */
    @Override
    public void showPlayer(Plugin plugin, Player player) {
    }

    @Override
    public int getViewDistance() {
        return viewDistance;
    }

    /** -1 goes back to the server's distance, as in Paper. */
    @Override
    public void setViewDistance(int distance) {
        viewDistance = distance < 0 ? StandinServer.DEFAULT_DISTANCE : distance;
    }

    @Override
    public int getSendViewDistance() {
        return sendViewDistance;
    }

    @Override
    public void setSendViewDistance(int distance) {
        sendViewDistance = distance < 0 ? StandinServer.DEFAULT_DISTANCE : distance;
    }

    @Override
    public int getSimulationDistance() {
        return simulationDistance;
    }

    @Override
    public void setSimulationDistance(int distance) {
        simulationDistance = distance < 0 ? StandinServer.DEFAULT_DISTANCE : distance;
    }

    @Override
    public Locale locale() {
        return locale;
    }

    /** A copy; changes count once it is handed back through setPlayerProfile. */
    @Override
    public PlayerProfile getPlayerProfile() {
        return StandinProfile.copyOf(profile);
    }

    @Override
    public void setPlayerProfile(PlayerProfile newProfile) {
        profile = StandinProfile.copyOf(newProfile);
    }

    @Override
    public void setResourcePack(String url, byte[] hash, String prompt, boolean force) {
        if (online) server.output("[pack " + loginName + "] " + url + " " + prompt + " " + force);
    }
}
