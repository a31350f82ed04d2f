// Stand-in of the Bukkit API enum org.bukkit.event.inventory.ClickType (only the click types used here).
package org.bukkit.event.inventory;

public enum ClickType {
    LEFT, RIGHT
}
