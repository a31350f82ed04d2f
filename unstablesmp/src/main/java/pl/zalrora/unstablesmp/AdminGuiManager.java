/*
 * Builds three chest menus for admins (a main menu, a paged player list and a per-player settings
 * screen) and handles clicks in them. Each inventory carries a MenuHolder that records which menu
 * it is, the page, the edited player and which slot maps to which player. onClick uses that holder
 * to tell these menus apart from any other inventory and to route the click. Toggles on the player
 * screen change the shared PlayerData, save it, write an admin log line and reopen the screen so
 * it shows the new state.
 */
package pl.zalrora.unstablesmp;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public final class AdminGuiManager implements Listener {
    /**
     * Which of the three menus an inventory shows; onClick branches on this value.
     */
    private enum MenuType { MAIN, PLAYERS, PLAYER }

    /**
     * Attached to each inventory built here. Its presence is how onClick recognises these menus,
     * and it carries the context a click needs, since Bukkit hands back only the inventory.
     */
    private static final class MenuHolder implements InventoryHolder {
        private final MenuType type;
        /**
         * Player being edited; set only for PLAYER menus and null for the others.
         */
        private final UUID target;
        /**
         * Zero-based page of the PLAYERS list, already clamped by openPlayers before the holder is
         * built.
         */
        private final int page;
        /**
         * Set right after Bukkit.createInventory, because the inventory needs the holder before
         * the inventory itself exists.
         */
        private Inventory inventory;
        /**
         * Slot-to-player map filled by openPlayers, so a click on a head can be turned back into a
         * UUID.
         */
        private final Map<Integer, UUID> targets = new HashMap<>();

        private MenuHolder(MenuType type, UUID target, int page) {
            this.type = type;
            this.target = target;
            this.page = page;
        }

        @Override
        public Inventory getInventory() {
            return inventory;
        }
    }

    private final UnstableSMP plugin;
    private final PlayerDataManager data;
    private final PlayerResolver resolver;
    private final AdminLogManager logs;

    public AdminGuiManager(UnstableSMP plugin, PlayerDataManager data, PlayerResolver resolver, AdminLogManager logs) {
        this.plugin = plugin;
        this.data = data;
        this.resolver = resolver;
        this.logs = logs;
    }

    /**
     * Puts three buttons at slots 10, 16 and 22, which must match the checks in onClick's MAIN
     * branch. The lore shows the global recording state and the random nickname count as they are
     * at open time.
     */
    public void openMain(Player player) {
        MenuHolder holder = new MenuHolder(MenuType.MAIN, null, 0);
        Inventory inv = Bukkit.createInventory(holder, 27, ChatColor.DARK_PURPLE + "UnstableSMP Admin");
        holder.inventory = inv;
        inv.setItem(10, item(Material.PLAYER_HEAD, "&ePlayers", "&7Manage online and stored players"));
        inv.setItem(16, item(Material.SPYGLASS, "&bRecording Mode", "&7Global: " + onOff(plugin.getRecordModeManager().isGlobalEnabled())));
        inv.setItem(22, item(Material.NAME_TAG, "&dRandom Nicknames", "&7Available: " + plugin.getRandomNickManager().availableCount()));
        player.openInventory(inv);
    }

    /**
     * Lists every player with stored data plus any online player not yet stored, sorted
     * case-insensitively by display name. Heads fill slots 0-44, 45 per page, with navigation in
     * the bottom row.
     */
    public void openPlayers(Player player, int page) {
        if (!player.hasPermission("unstablesmp.admin")) return;
        List<UUID> uuids = new ArrayList<>();
        for (Map.Entry<UUID, PlayerDataManager.PlayerData> e : data.entries()) uuids.add(e.getKey());
        // Adds online players missing from stored data; contains on a list is a linear scan for
        // each online player.
        for (Player p : Bukkit.getOnlinePlayers()) if (!uuids.contains(p.getUniqueId())) uuids.add(p.getUniqueId());
        uuids.sort(Comparator.comparing(resolver::getBestDisplayName, String.CASE_INSENSITIVE_ORDER));
        // Each page holds 45 heads. For example, 46 players give (46-1)/45 = 1, so pages 0 and 1;
        // with no players the result stays 0.
        int maxPage = Math.max(0, (uuids.size() - 1) / 45);
        // Clamps the requested page, so onClick can pass page-1 or page+1 without its own bounds
        // checks.
        page = Math.max(0, Math.min(page, maxPage));
        MenuHolder holder = new MenuHolder(MenuType.PLAYERS, null, page);
        Inventory inv = Bukkit.createInventory(holder, 54, ChatColor.DARK_PURPLE + "Players " + (page + 1) + "/" + (maxPage + 1));
        holder.inventory = inv;
        for (int i = page * 45; i < Math.min(uuids.size(), page * 45 + 45); i++) {
            UUID uuid = uuids.get(i);
            OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(uuid);
            ItemStack skull = new ItemStack(Material.PLAYER_HEAD);
            SkullMeta meta = (SkullMeta) skull.getItemMeta();
            meta.setOwningPlayer(offlinePlayer);
            PlayerDataManager.PlayerData d = data.get(uuid);
            meta.setDisplayName(ChatColor.YELLOW + resolver.getBestDisplayName(uuid));
            meta.setLore(List.of(ChatColor.GRAY + "Real: " + ChatColor.WHITE + (d.realName == null ? "unknown" : d.realName),
                    ChatColor.GRAY + "Nick: " + ChatColor.WHITE + (d.fakeNickname == null ? "none" : d.fakeNickname),
                    ChatColor.DARK_GRAY + uuid.toString(), ChatColor.GREEN + "Click to manage"));
            skull.setItemMeta(meta);
            // Slot is the index within the page; for example, entry 50 on page 1 goes to slot 5.
            int slot = i - page * 45;
            inv.setItem(slot, skull);
            holder.targets.put(slot, uuid);
        }
        // Previous and Next appear only when such a page exists, and Back sits at slot 49. These
        // slots must match onClick's PLAYERS branch.
        if (page > 0) inv.setItem(45, item(Material.ARROW, "&ePrevious", ""));
        inv.setItem(49, item(Material.BARRIER, "&cBack", ""));
        if (page < maxPage) inv.setItem(53, item(Material.ARROW, "&eNext", ""));
        player.openInventory(inv);
    }

    /**
     * Shows the target's four toggles and nickname info in slots 10-14 and a Back button at 22,
     * matching onClick's PLAYER branch. All states are read from PlayerData at open time.
     */
    public void openPlayer(Player admin, UUID target) {
        if (!admin.hasPermission("unstablesmp.admin")) return;
        MenuHolder holder = new MenuHolder(MenuType.PLAYER, target, 0);
        Inventory inv = Bukkit.createInventory(holder, 27, ChatColor.DARK_PURPLE + "Admin Player Settings");
        holder.inventory = inv;
        PlayerDataManager.PlayerData d = data.get(target);
        inv.setItem(10, item(Material.TOTEM_OF_UNDYING, "&6Immortal", "&7Status: " + onOff(d.immortal)));
        inv.setItem(11, item(Material.GOLDEN_APPLE, "&eFast Regen", "&7Status: " + onOff(d.fastRegen)));
        inv.setItem(12, item(Material.NETHERITE_CHESTPLATE, "&9Anti Armor Break", "&7Status: " + onOff(d.antiArmorBreak)));
        inv.setItem(13, item(Material.BARRIER, "&cDeathban Bypass", "&7Status: " + onOff(d.deathBanBypass)));
        inv.setItem(14, item(Material.NAME_TAG, "&dNickname", "&7Real: &f" + (d.realName == null ? "unknown" : d.realName), "&7Nick: &f" + (d.fakeNickname == null ? "none" : d.fakeNickname), "&7Random: " + onOff(d.randomNickAssigned)));
        inv.setItem(22, item(Material.ARROW, "&eBack", ""));
        admin.openInventory(inv);
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        // Ignores any inventory not built by this class.
        if (!(event.getInventory().getHolder() instanceof MenuHolder holder)) return;
        if (!(event.getWhoClicked() instanceof Player player)) return;
        // Cancels every click in these menus so their items cannot be taken or moved.
        event.setCancelled(true);
        // Raw slots number the top inventory from 0, so clicks in the player's own inventory get
        // higher numbers that match no button.
        int slot = event.getRawSlot();
        if (holder.type == MenuType.MAIN) {
            if (slot == 10) openPlayers(player, 0);
            else if (slot == 16) {
                // Toggles first, then reopens the menu so its lore shows the new state; the log
                // reads the state after the toggle.
                plugin.getRecordModeManager().toggleGlobal();
                openMain(player);
                logs.log(player.getName() + " toggled recording mode " + (plugin.getRecordModeManager().isGlobalEnabled() ? "ON" : "OFF") + " via GUI");
            } else if (slot == 22) player.performCommand("smp randomnick stats");
            return;
        }
        if (holder.type == MenuType.PLAYERS) {
            // Relies on openPlayers clamping. A click on the empty slot 45 on page 0 asks for page
            // -1, which just reopens page 0.
            if (slot == 45) openPlayers(player, holder.page - 1);
            else if (slot == 49) plugin.getUnstableSMPCommand().openAdminTools(player);
            else if (slot == 53) openPlayers(player, holder.page + 1);
            else if (holder.targets.containsKey(slot)) openPlayer(player, holder.targets.get(slot));
            return;
        }
        if (holder.type == MenuType.PLAYER) {
            // Back returns to the first page of the player list, not to the page the admin came
            // from.
            if (slot == 22) { openPlayers(player, 0); return; }
            UUID uuid = holder.target;
            PlayerDataManager.PlayerData d = data.get(uuid);
            // Stays null when the click hit no action, so nothing is saved, logged or reopened.
            String action = null;
            if (slot == 10) { d.immortal = !d.immortal; action = "immortal " + onOff(d.immortal); }
            else if (slot == 11) { d.fastRegen = !d.fastRegen; action = "fast regen " + onOff(d.fastRegen); }
            else if (slot == 12) { d.antiArmorBreak = !d.antiArmorBreak; action = "anti armor " + onOff(d.antiArmorBreak); }
            else if (slot == 13) { d.deathBanBypass = !d.deathBanBypass; action = "deathban bypass " + onOff(d.deathBanBypass); }
            else if (slot == 14 && d.randomNickAssigned) {
                // Clearing is offered only while a random nickname is assigned. An online player
                // goes through the nickname manager; for an offline one the nickname fields are
                // reset directly in stored data.
                Player online = Bukkit.getPlayer(uuid);
                if (online != null) plugin.getRandomNickManager().clear(online, false);
                else {
                    d.fakeNickname = null; d.randomNickAssigned = false; d.randomNickname = null; d.randomNickAssignedBy = null; d.randomNickAssignedAt = 0L;
                }
                action = "cleared random nickname";
            }
            // Saves, logs with the colour codes stripped from the ON/OFF text, and reopens the
            // screen to show the new values.
            if (action != null) {
                data.save(uuid);
                logs.log(player.getName() + " set " + ChatColor.stripColor(action) + " for " + resolver.getBestDisplayName(uuid) + " (" + uuid + ") via GUI");
                openPlayer(player, uuid);
            }
        }
    }

    /**
     * Makes a button with '&' colour codes translated in the name and in each lore line; an empty
     * string yields one empty lore line.
     */
    private ItemStack item(Material material, String name, String... lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(color(name));
        List<String> lines = new ArrayList<>();
        for (String line : lore) lines.add(color(line));
        meta.setLore(lines);
        item.setItemMeta(meta);
        return item;
    }

    private String color(String s) { return ChatColor.translateAlternateColorCodes('&', s); }
    /**
     * Coloured ON/OFF label used in lore and in action text; its colour is stripped before
     * logging.
     */
    private String onOff(boolean b) { return b ? (ChatColor.GREEN + "ON") : (ChatColor.RED + "OFF"); }
}
