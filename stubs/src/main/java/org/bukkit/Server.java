// Stand-in of the Bukkit API interface org.bukkit.Server (only the members this project calls).
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    BukkitScheduler getScheduler();

    PluginManager getPluginManager();

    Collection<? extends Player> getOnlinePlayers();

    Player getPlayer(UUID id);

    Player getPlayer(String name);

    Player getPlayerExact(String name);

    OfflinePlayer getOfflinePlayer(UUID id);

    OfflinePlayer getOfflinePlayerIfCached(String name);

    List<World> getWorlds();

    World getWorld(String name);

    Inventory createInventory(InventoryHolder owner, int size, String title);

    int broadcastMessage(String message);

    <T extends BanList<?>> T getBanList(BanList.Type type);

    Logger getLogger();

    ConsoleCommandSender getConsoleSender();

    PluginCommand getPluginCommand(String name);
}
