// Stand-in of the Bukkit API interface org.bukkit.entity.LivingEntity (only the members this project calls).
package org.bukkit.entity;

import org.bukkit.attribute.Attributable;
import org.bukkit.projectiles.ProjectileSource;

public interface LivingEntity extends Attributable, Damageable, ProjectileSource {
    Player getKiller();
}
