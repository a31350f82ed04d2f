// Stand-in of the Bukkit API interface org.bukkit.inventory.PlayerInventory (only the members this project calls).
// Slots as in the real API: 0-8 hotbar, 9-35 storage, 36 boots, 37 leggings, 38 chestplate, 39 helmet, 40 off-hand.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public interface PlayerInventory extends Inventory {
    ItemStack[] getArmorContents();

    ItemStack getHelmet();

    ItemStack getChestplate();

    ItemStack getLeggings();

    ItemStack getBoots();

    ItemStack getItemInOffHand();

    @Override
    HumanEntity getHolder();
}
