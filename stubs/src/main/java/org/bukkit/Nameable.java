// Stand-in of the Bukkit API interface org.bukkit.Nameable.
package org.bukkit;

public interface Nameable {
    String getCustomName();

    void setCustomName(String name);
}
