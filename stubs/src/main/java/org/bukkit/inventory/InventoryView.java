// Stand-in of the Bukkit API interface org.bukkit.inventory.InventoryView (an interface in 1.21.1; only the members used here).
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public interface InventoryView {
    Inventory getTopInventory();

    HumanEntity getPlayer();

    ItemStack getItem(int slot);

    int convertSlot(int rawSlot);

    String getTitle();
}
