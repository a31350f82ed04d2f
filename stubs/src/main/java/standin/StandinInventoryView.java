// Stand-in server/console for this project's tests and console: an open inventory (top) over the player's own (bottom).
package standin;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

final class StandinInventoryView implements InventoryView {
    private final HumanEntity player;
    private final StandinInventory top;

    StandinInventoryView(HumanEntity player, StandinInventory top) {
        this.player = player;
        this.top = top;
    }

    @Override
    public Inventory getTopInventory() {
        return top;
    }

    @Override
    public HumanEntity getPlayer() {
        return player;
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot < top.getSize() ? top.getItem(slot) : player.getInventory().getItem(convertSlot(slot));
    }

    /** Raw slots past the top inventory map to the player's storage (rows 9-35), then the hotbar (0-8). */
    @Override
    public int convertSlot(int rawSlot) {
        // Crafting views too, though real raw slots 5-8 there are armor.
        if (rawSlot < top.getSize()) return rawSlot;
        int slot = rawSlot - top.getSize();
        return slot < 27 ? slot + 9 : slot - 27;
    }

    @Override
    public String getTitle() {
        return top.title;
    }
}
