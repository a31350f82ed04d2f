// Stand-in of the Bukkit API interface org.bukkit.plugin.PluginManager (only the members used here).
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

public interface PluginManager {
    Plugin getPlugin(String name);

    void callEvent(Event event);

    void registerEvents(Listener listener, Plugin plugin);
}
