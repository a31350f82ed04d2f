// Stand-in of the Bukkit API interface org.bukkit.inventory.meta.Damageable (only the members used here).
package org.bukkit.inventory.meta;

public interface Damageable extends ItemMeta {
    int getDamage();

    void setDamage(int damage);
}
