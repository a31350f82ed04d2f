// Stand-in of the Bukkit API interface org.bukkit.event.Listener.
package org.bukkit.event;

public interface Listener {
}
