// Stand-in of the Bukkit API interface org.bukkit.permissions.Permissible (only the members this project calls).
package org.bukkit.permissions;

public interface Permissible extends ServerOperator {
    boolean hasPermission(String name);
}
