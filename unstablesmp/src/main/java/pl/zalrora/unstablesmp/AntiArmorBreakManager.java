/*
 * Reads and writes a boolean on each player's record in PlayerDataManager, saving that record to
 * storage every time it changes. When any item takes damage, the listener cancels the event if the
 * item is armor and the player's record has the flag on. The material test runs first, so player
 * data is looked up only for armor items.
 */
package pl.zalrora.unstablesmp;

import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerItemDamageEvent;

/**
 * Stores each player's anti armor break flag in their player data; a player who has it takes no
 * durability loss on worn armor.
 */
public final class AntiArmorBreakManager implements Listener {
    private final PlayerDataManager dataManager;

    public AntiArmorBreakManager(PlayerDataManager dataManager) {
        this.dataManager = dataManager;
    }

    public boolean hasAntiArmor(Player player) {
        return dataManager.get(player.getUniqueId()).antiArmorBreak;
    }

    public void addAntiArmor(Player player) {
        set(player.getUniqueId(), true);
    }

    public void removeAntiArmor(Player player) {
        set(player.getUniqueId(), false);
    }

    public void set(UUID uuid, boolean value) {
        dataManager.get(uuid).antiArmorBreak = value;
        dataManager.save(uuid);
    }

    public static boolean isArmor(Material material) {
        // Goes by the suffix of the enum constant's name, so every helmet, chestplate, leggings
        // and boots material matches, while ELYTRA, which is also worn, does not.
        String name = material.name();
        return name.endsWith("_HELMET") || name.endsWith("_CHESTPLATE") || name.endsWith("_LEGGINGS") || name.endsWith("_BOOTS");
    }

    @EventHandler(ignoreCancelled = true)
    public void onItemDamage(PlayerItemDamageEvent event) {
        if (isArmor(event.getItem().getType()) && hasAntiArmor(event.getPlayer())) {
            event.setCancelled(true);
        }
    }
}
