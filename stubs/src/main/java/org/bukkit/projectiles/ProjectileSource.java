// Stand-in of the Bukkit API interface org.bukkit.projectiles.ProjectileSource (no member is called here).
package org.bukkit.projectiles;

public interface ProjectileSource {
}
