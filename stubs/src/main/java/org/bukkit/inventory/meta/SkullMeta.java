// Stand-in of the Bukkit API interface org.bukkit.inventory.meta.SkullMeta (only the members this project calls).
package org.bukkit.inventory.meta;

import org.bukkit.OfflinePlayer;

public interface SkullMeta extends ItemMeta {
    boolean setOwningPlayer(OfflinePlayer owner);
}
