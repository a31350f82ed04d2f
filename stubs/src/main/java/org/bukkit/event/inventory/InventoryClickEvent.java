// Stand-in of the Bukkit API class org.bukkit.event.inventory.InventoryClickEvent (only the members used here).
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryInteractEvent {
    private final ClickType click;
    private final int rawSlot;
    private final int whichSlot;

    public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click) {
        super(view);
        this.rawSlot = rawSlot;
        this.whichSlot = view.convertSlot(rawSlot);
        this.click = click;
    }

    public ClickType getClick() {
        return click;
    }

    public int getRawSlot() {
        return rawSlot;
    }

    public int getSlot() {
        return whichSlot;
    }

    public ItemStack getCurrentItem() {
        return getView().getItem(rawSlot);
    }
}
