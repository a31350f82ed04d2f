/*
 * Plugin entry point: onEnable creates ConfigManager and loads the config first, because the death
 * and join/quit listeners read their settings through it. It then links the immortal command and
 * ImmortalListener to one shared ImmortalManager and registers the remaining listeners. onDisable
 * clears all immortal state.
 */
package pl.zalrora.unstablesmp;

import org.bukkit.plugin.java.JavaPlugin;

public final class UnstableSMP extends JavaPlugin {

    private ImmortalManager immortalManager;
    private ConfigManager configManager;

    @Override
    public void onEnable() {
        // CONFIG
        configManager = new ConfigManager(this);
        configManager.loadConfig();

        // IMMORTAL
        immortalManager = new ImmortalManager();
        // getCommand returns null unless "immortal" is declared in the plugin descriptor.
        getCommand("immortal").setExecutor(new ImmortalCommand(immortalManager));
        getServer().getPluginManager().registerEvents(new ImmortalListener(immortalManager), this);

        // DEATH LISTENER
        getServer().getPluginManager().registerEvents(new DeathListener(this, configManager), this);

        // JOIN / QUIT LISTENER
        getServer().getPluginManager().registerEvents(new JoinLeaveListener(configManager), this);

        getLogger().info("UnstableSMP enabled!");
    }

    @Override
    public void onDisable() {
        // Guards the case where onEnable stopped before immortalManager was assigned.
        if (immortalManager != null) {
            immortalManager.clearAll();
        }
        getLogger().info("UnstableSMP disabled!");
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }
}
