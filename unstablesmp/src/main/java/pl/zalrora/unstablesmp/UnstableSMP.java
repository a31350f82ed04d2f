/*
 * Starts the plugin in a fixed order: it loads the config, backs up, builds each manager, applies
 * startup state from config, then attaches commands and event listeners to those same instances.
 * Constructors receive managers built on earlier lines, so reordering the assignments in onEnable
 * would pass null into a constructor. Any class handed this plugin can reach the shared instances
 * through the getters. onDisable writes the freeze state and data back, and reloadPlugin re-reads
 * config without rebuilding any manager.
 */
package pl.zalrora.unstablesmp;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

import pl.zalrora.unstablesmp.nickname.NicknameManager;

public final class UnstableSMP extends JavaPlugin {
    /**
     * Printed in the enable log message at the end of onEnable.
     */
    public static final String VERSION = "5.1";

    /**
     * Each field stays null until onEnable assigns it, which is why onDisable checks every one
     * before use.
     */
    private ConfigManager configManager;
    private PlayerDataManager playerDataManager;
    private PlayerResolver playerResolver;
    private PlaceholderManager placeholderManager;
    private MessageManager messageManager;
    private AdminLogManager adminLogManager;
    private NicknameManager nicknameManager;
    private ImmortalManager immortalManager;
    private FastRegenManager fastRegenManager;
    private AntiArmorBreakManager antiArmorBreakManager;
    private DeathBanBypassManager deathBanBypassManager;
    private DeathBanManager deathBanManager;
    private RecordModeManager recordModeManager;
    private RandomNickManager randomNickManager;
    private RandomizerManager randomizerManager;
    private AdminGuiManager adminGuiManager;
    private UnstableSMPCommand unstableSMPCommand;
    private FreezeManager freezeManager;
    private InventoryKeeper inventoryKeeper;
    private ResourcePackListener resourcePackListener;
    private OptimizationManager optimizationManager;

    @Override
    public void onEnable() {
        configManager = new ConfigManager(this);
        // Config must be loaded before the backup and before the freeze, randomizer and
        // optimization checks below read it.
        configManager.loadConfig();
        new BackupManager(this).backupOnStart();

        // Dependency chain: the data manager feeds the resolver, both feed placeholders, and
        // placeholders feed messages, so these lines cannot be reordered.
        playerDataManager = new PlayerDataManager(this);
        playerResolver = new PlayerResolver(playerDataManager);
        placeholderManager = new PlaceholderManager(playerResolver, playerDataManager);
        messageManager = new MessageManager(this, placeholderManager);
        adminLogManager = new AdminLogManager(this);
        nicknameManager = new NicknameManager(this, playerDataManager, playerResolver);
        immortalManager = new ImmortalManager(playerDataManager);
        fastRegenManager = new FastRegenManager(this, playerDataManager);
        antiArmorBreakManager = new AntiArmorBreakManager(playerDataManager);
        deathBanBypassManager = new DeathBanBypassManager(playerDataManager);
        deathBanManager = new DeathBanManager(this, playerDataManager);
        recordModeManager = new RecordModeManager(this, playerDataManager);
        randomNickManager = new RandomNickManager(this, playerDataManager, nicknameManager);
        randomizerManager = new RandomizerManager(this, nicknameManager, configManager);
        adminGuiManager = new AdminGuiManager(this, playerDataManager, playerResolver, adminLogManager);
        freezeManager = new FreezeManager(this);
        inventoryKeeper = new InventoryKeeper();
        optimizationManager = new OptimizationManager(this, configManager);

        // Pairs with onDisable, which passes the live global-freeze state to setFreezeEnabled
        // before shutdown.
        if (configManager.isFreezeEnabled()) freezeManager.setGlobalFreeze(true);
        // The regen task is started unconditionally, unlike the randomizer, which starts only when
        // config enables it.
        fastRegenManager.startRegenTask();
        if (configManager.isRandomizerEnabled()) randomizerManager.startRandomizer();

        // Built after every manager it takes; GUIListener below also receives this instance, so it
        // must exist before that registration.
        unstableSMPCommand = new UnstableSMPCommand(this, immortalManager, nicknameManager, deathBanBypassManager, configManager, fastRegenManager, antiArmorBreakManager, recordModeManager, freezeManager);
        PluginCommand smp = getCommand("unstablesmp");
        // getCommand returns null when the name is not declared in plugin.yml; skipping then keeps
        // enable from failing.
        if (smp != null) {
            smp.setExecutor(unstableSMPCommand);
            smp.setTabCompleter(new UnstableSMPTabCompleter(this));
        }
        setExecutor("immortal", new ImmortalCommand(this));
        setExecutor("fastregen", new FastRegenCommand(fastRegenManager));
        setExecutor("antiarmor", new AntiArmorCommand(this));
        // One object serves as both executor and tab completer for deathban.
        DeathBanCommand deathBanCommand = new DeathBanCommand(this);
        setExecutor("deathban", deathBanCommand);
        setTabCompleter("deathban", deathBanCommand);

        register(new ImmortalListener(immortalManager));
        register(new DeathListener(this, configManager, deathBanBypassManager, deathBanManager, inventoryKeeper));
        // These managers are also listeners, so the same instance both holds state and handles
        // events.
        register(deathBanManager);
        register(freezeManager);
        register(new DeathBanPardonListener(this));

        register(new JoinLeaveListener(this, configManager, nicknameManager, recordModeManager));
        register(new CommandHideListener());
        register(new CommandPreprocessListener(this, recordModeManager, playerResolver));
        register(new ChatListener(configManager, recordModeManager, freezeManager));
        register(new RespawnListener(this, inventoryKeeper, nicknameManager));
        register(fastRegenManager);
        register(antiArmorBreakManager);
        register(new ArmorDamageManager(this, antiArmorBreakManager));
        register(adminGuiManager);
        register(new GUIListener(immortalManager, nicknameManager, deathBanBypassManager, configManager, unstableSMPCommand, fastRegenManager, antiArmorBreakManager, recordModeManager, freezeManager));
        register(optimizationManager);
        resourcePackListener = new ResourcePackListener(this, configManager);
        register(resourcePackListener);

        if (configManager.isOptimizationEnabled()) {
            // Scheduled only when optimization is enabled, and delayed 40 ticks (about two seconds
            // at 20 ticks per second) instead of running at once.
            Bukkit.getScheduler().runTaskLater(this, optimizationManager::applyOptimizationToAll, 40L);
        }

        getLogger().info("UnstableSMP " + VERSION + " enabled with UUID player storage.");
    }

    /**
     * A command not declared by this plugin is skipped quietly instead of throwing.
     */
    private void setExecutor(String command, CommandExecutor executor) {
        PluginCommand pluginCommand = getCommand(command);
        if (pluginCommand != null) pluginCommand.setExecutor(executor);
    }

    private void setTabCompleter(String command, TabCompleter completer) {
        PluginCommand pluginCommand = getCommand(command);
        if (pluginCommand != null) pluginCommand.setTabCompleter(completer);
    }

    /**
     * Registers the listener's event handlers with this plugin as owner.
     */
    private void register(Listener listener) {
        getServer().getPluginManager().registerEvents(listener, this);
    }

    @Override
    public void onDisable() {
        // Both managers must exist; the live freeze flag is copied into config so the next
        // onEnable can restore it at the isFreezeEnabled check.
        if (configManager != null && freezeManager != null) configManager.setFreezeEnabled(freezeManager.isGlobalFreezeEnabled());
        // Null checks cover an onEnable that threw partway and left later fields unassigned.
        if (playerDataManager != null) playerDataManager.saveAll();
        if (nicknameManager != null) nicknameManager.saveData();
        if (randomizerManager != null) randomizerManager.stopRandomizer();
        if (recordModeManager != null) recordModeManager.clearAll();
        if (resourcePackListener != null) resourcePackListener.shutdown();
        getLogger().info("UnstableSMP disabled; player data saved.");
    }

    /**
     * Has no null checks, so it must run only after onEnable completes. Player data is saved
     * before config is re-read. The randomizer is always stopped and restarted only if the
     * reloaded config still enables it, so switching it off in config takes effect here.
     */
    public void reloadPlugin() {
        playerDataManager.saveAll();
        reloadConfig();
        configManager.reloadConfig();
        messageManager.reload();
        randomNickManager.reload();
        randomizerManager.stopRandomizer();
        if (configManager.isRandomizerEnabled()) randomizerManager.startRandomizer();
    }

    /**
     * Pass-through so callers holding only the plugin can resolve a name without fetching the
     * resolver.
     */
    public Player resolvePlayer(String name) { return playerResolver.resolveOnlinePlayer(name); }

    // Getters
    public ConfigManager getConfigManager(){return configManager;}
    /**
     * Like the one above, these return null if called before onEnable has run.
     */
    public PlayerDataManager getPlayerDataManager(){return playerDataManager;}
    public PlayerResolver getPlayerResolver(){return playerResolver;}
    public PlaceholderManager getPlaceholderManager(){return placeholderManager;}
    public MessageManager getMessageManager(){return messageManager;}
    public AdminLogManager getAdminLogManager(){return adminLogManager;}
    public NicknameManager getNicknameManager(){return nicknameManager;}
    public ImmortalManager getImmortalManager(){return immortalManager;}
    public FastRegenManager getFastRegenManager(){return fastRegenManager;}
    public AntiArmorBreakManager getAntiArmorBreakManager(){return antiArmorBreakManager;}
    public DeathBanBypassManager getDeathBanBypassManager(){return deathBanBypassManager;}
    public DeathBanManager getDeathBanManager(){return deathBanManager;}
    public RecordModeManager getRecordModeManager(){return recordModeManager;}
    public RandomNickManager getRandomNickManager(){return randomNickManager;}
    public RandomizerManager getRandomizerManager(){return randomizerManager;}
    public AdminGuiManager getAdminGuiManager(){return adminGuiManager;}
    public UnstableSMPCommand getUnstableSMPCommand(){return unstableSMPCommand;}
    public FreezeManager getFreezeManager(){return freezeManager;}
    public OptimizationManager getOptimizationManager(){return optimizationManager;}
}
