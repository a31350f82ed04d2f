// Stand-in of the Bukkit API enum org.bukkit.event.EventPriority.
package org.bukkit.event;

public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
