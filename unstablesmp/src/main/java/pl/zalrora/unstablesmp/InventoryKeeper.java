package pl.zalrora.unstablesmp;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Holds a copy of a player's inventory, armor and off-hand included, from death until respawn.
 * Kept in memory only.
 */
public final class InventoryKeeper {
    /**
     * Keyed by UUID, so each player holds at most one saved inventory.
     */
    private final Map<UUID, ItemStack[]> saved = new HashMap<>();

    public void saveInventory(Player player) {
        ItemStack[] contents = player.getInventory().getContents();
        ItemStack[] copy = new ItemStack[contents.length];
        // Each stack is cloned so that later changes to the live inventory leave the saved copy as
        // it was; empty slots stay null.
        for (int i = 0; i < contents.length; i++) copy[i] = contents[i] == null ? null : contents[i].clone();
        // Saving again before a restore replaces the earlier copy.
        saved.put(player.getUniqueId(), copy);
    }

    public boolean hasSavedInventory(UUID uuid) {
        return saved.containsKey(uuid);
    }

    public void restoreInventory(Player player) {
        // Removed while restoring, so a save is used at most once. With nothing saved, the
        // inventory is left unchanged.
        ItemStack[] contents = saved.remove(player.getUniqueId());
        if (contents != null) player.getInventory().setContents(contents);
    }
}
