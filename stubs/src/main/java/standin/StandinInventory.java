// Stand-in server/console for this project's tests and console: a chest inventory with holder and title.
package standin;

import java.util.Arrays;
import java.util.HashMap;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

class StandinInventory implements Inventory {
    final ItemStack[] items;
    final String title;
    private final InventoryHolder holder;

    StandinInventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
    }

    @Override
    public int getSize() {
        return items.length;
    }

    /** The stored stack itself, so changes to it show in the inventory (as the real API's mirrors do). */
    @Override
    public ItemStack getItem(int index) {
        return items[index];
    }

    /** Stores a copy, as the real server does; air empties the slot. */
    @Override
    public void setItem(int index, ItemStack item) {
        items[index] = item == null || item.getType() == Material.AIR ? null : item.clone();
    }

    /** Fills stacks of the same plain item up to 64 first, then empty slots; returns what did not fit. */
    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < add.length; i++) {
            int left = add[i].getAmount();
            while (left > 0) {
                int slot = firstPartial(add[i]);
                if (slot < 0) slot = firstEmpty();
                if (slot < 0) break;
                if (items[slot] == null) {
                    items[slot] = add[i].clone();
                    items[slot].setAmount(0);
                }
                // All items stack to 64 here; the real server stops at each item's maximum stack
                // size, 16 for ender pearls.
                int moved = Math.min(left, 64 - items[slot].getAmount());
                items[slot].setAmount(items[slot].getAmount() + moved);
                left -= moved;
            }
            if (left > 0) {
                ItemStack rest = add[i].clone();
                rest.setAmount(left);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }

    private int firstPartial(ItemStack item) {
        for (int slot = 0; slot < storageSize(); slot++) {
            ItemStack here = items[slot];
            // Stacks with meta never merge here, unlike real ones that are similar.
            if (here != null && here.getType() == item.getType() && !here.hasItemMeta() && !item.hasItemMeta() && here.getAmount() < 64) return slot;
        }
        return -1;
    }

    private int firstEmpty() {
        for (int slot = 0; slot < storageSize(); slot++) if (items[slot] == null) return slot;
        return -1;
    }

    /** Slots addItem may fill: all of a chest. */
    int storageSize() {
        return items.length;
    }

    @Override
    public ItemStack[] getContents() {
        return items.clone();
    }

    @Override
    public void setContents(ItemStack[] contents) {
        if (contents.length > items.length) {
            throw new IllegalArgumentException("Invalid inventory size (" + contents.length + "); expected " + items.length + " or less");
        }
        for (int i = 0; i < items.length; i++) setItem(i, i < contents.length ? contents[i] : null);
    }

    @Override
    public void clear() {
        Arrays.fill(items, null);
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }
}
