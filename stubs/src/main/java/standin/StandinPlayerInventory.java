// Stand-in server/console for this project's tests and console: a player's 41-slot inventory
// (0-8 hotbar, 9-35 storage, 36 boots, 37 leggings, 38 chestplate, 39 helmet, 40 off-hand, as in the real API).
package standin;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

final class StandinPlayerInventory extends StandinInventory implements PlayerInventory {
    private final HumanEntity owner;

    StandinPlayerInventory(HumanEntity owner) {
        super(owner, 41, "Inventory");
        this.owner = owner;
    }

    @Override
    int storageSize() {
        return 36;
    }

    /** The armor slot a material is worn in, or -1. */
    static int armorSlot(Material material) {
        String name = material.name();
        if (name.endsWith("_BOOTS")) return 36;
        if (name.endsWith("_LEGGINGS")) return 37;
        if (name.endsWith("_CHESTPLATE") || material == Material.ELYTRA) return 38;
        if (name.endsWith("_HELMET")) return 39;
        return -1;
    }

    @Override
    public ItemStack[] getArmorContents() {
        return new ItemStack[]{items[36], items[37], items[38], items[39]};
    }

    @Override
    public ItemStack getHelmet() {
        return items[39];
    }

    @Override
    public ItemStack getChestplate() {
        return items[38];
    }

    @Override
    public ItemStack getLeggings() {
        return items[37];
    }

    @Override
    public ItemStack getBoots() {
        return items[36];
    }

    /** Never null: an empty hand is air, as in the real API. */
    @Override
    public ItemStack getItemInOffHand() {
        return items[40] == null ? new ItemStack(Material.AIR, 0) : items[40];
    }

    @Override
    public HumanEntity getHolder() {
        return owner;
    }
}
