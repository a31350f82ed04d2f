// Stand-in of the Bukkit API interface org.bukkit.entity.Damageable (only the members this project calls).
package org.bukkit.entity;

public interface Damageable extends Entity {
    double getHealth();

    void setHealth(double health);
}
