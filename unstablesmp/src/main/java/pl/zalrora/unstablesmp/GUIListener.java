/*
 * Turns clicks in the plugin's chest menus into feature toggles and chat hints. onInventoryClick
 * picks a handler by the exact view title, colour codes included, and each handler cancels the
 * click, reads the clicked item's display name and acts on it. Toggles change state on the
 * injected managers or ConfigManager, report the new state to the clicker and, for most sub-menus,
 * reopen the same menu through reopenSubmenu. Navigation between menus is delegated to the open
 * methods on UnstableSMPCommand, which build the menus these titles come from.
 */
package pl.zalrora.unstablesmp;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

import pl.zalrora.unstablesmp.nickname.NicknameManager;

/**
 * Holds no state of its own: every toggle it performs lives in the injected managers, so the menus
 * always show whatever those objects report when they are rebuilt.
 */
public class GUIListener implements Listener {
    
    private final ImmortalManager immortalManager;
    private final NicknameManager nicknameManager;
    private final DeathBanBypassManager deathBanBypassManager;
    private final ConfigManager configManager;
    private final UnstableSMPCommand command;
    private final FastRegenManager fastRegenManager;
    private final AntiArmorBreakManager antiArmorBreakManager;
    private final RecordModeManager recordModeManager;
    private final FreezeManager freezeManager;
    
    public GUIListener(ImmortalManager immortalManager, NicknameManager nicknameManager,
                      DeathBanBypassManager deathBanBypassManager, ConfigManager configManager,
                      UnstableSMPCommand command, FastRegenManager fastRegenManager,
                      AntiArmorBreakManager antiArmorBreakManager, RecordModeManager recordModeManager,
                      FreezeManager freezeManager) {
        this.immortalManager = immortalManager;
        this.nicknameManager = nicknameManager;
        this.deathBanBypassManager = deathBanBypassManager;
        this.configManager = configManager;
        this.command = command;
        this.fastRegenManager = fastRegenManager;
        this.antiArmorBreakManager = antiArmorBreakManager;
        this.recordModeManager = recordModeManager;
        this.freezeManager = freezeManager;
    }
    
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Only players can click in a menu view, so anything else that reaches this event is
        // ignored.
        if (!(event.getWhoClicked() instanceof Player player)) return;
        
        String title = event.getView().getTitle();
        ItemStack clicked = event.getCurrentItem();
        
        // Titles are matched exactly, section-sign colour prefix and all. Any other view,
        // including vanilla chests, falls through with no case and the click goes ahead untouched.
        switch (title) {
            case "§5UnstableSMP Menu" -> handleMainMenu(event, player, clicked);
            case "§5Player Settings" -> handlePlayerSettings(event, player, clicked);
            case "§5Combat & Survival" -> handleCombatSurvival(event, player, clicked);
            case "§5Recording & Chat" -> handleRecordingChat(event, player, clicked);
            case "§5Admin Tools" -> handleAdminTools(event, player, clicked);
        }
    }
    
    private void handleMainMenu(InventoryClickEvent event, Player player, ItemStack clicked) {
        // Cancelling happens before the null check, so clicks on empty slots or in the player's
        // own inventory below the menu are blocked too, and no item can be taken out of the menu.
        event.setCancelled(true);
        if (clicked == null || !clicked.hasItemMeta()) return;
        
        // Entries are matched with contains here, so a display name only has to include the menu
        // label. The sub-menu handlers below compare with equals and need the full coloured name.
        String itemName = clicked.getItemMeta().getDisplayName();
        
        // The inventory is closed before any branch is tested. A click on an item whose name
        // matches no entry still closes the menu without opening another.
        player.closeInventory();
        
        if (itemName.contains("Player Settings")) {
            command.openPlayerSettings(player);
        } else if (itemName.contains("Combat & Survival")) {
            command.openCombatSurvival(player);
        } else if (itemName.contains("Recording & Chat")) {
            command.openRecordingChat(player);
        } else if (itemName.contains("Admin Tools")) {
            command.openAdminTools(player);
        }
    }
    
    private void handlePlayerSettings(InventoryClickEvent event, Player player, ItemStack clicked) {
        event.setCancelled(true);
        if (clicked == null || !clicked.hasItemMeta()) return;
        
        String itemName = clicked.getItemMeta().getDisplayName();
        // Only plain LEFT and RIGHT clicks are handled below. Shift, middle or number-key clicks
        // on a known item close the menu and do nothing else.
        ClickType clickType = event.getClick();
        
        // The Back test runs before the item-specific branches and uses contains, so any item
        // whose name includes the word returns to the main menu.
        if (itemName.contains("Back")) {
            player.closeInventory();
            command.openMainGUI(player);
            return;
        }
        
        // None of the branches in this menu call reopenSubmenu, so the player is left with the
        // menu closed after every action here.
        player.closeInventory();
        
        if (itemName.equals("§eNickname")) {
            if (clickType == ClickType.LEFT) {
                player.sendMessage("§eType your new nickname in chat:");
                player.sendMessage("§7Use /unstablesmp nick <nickname>");
            } else if (clickType == ClickType.RIGHT) {
                nicknameManager.resetNickname(player);
                player.sendMessage("§aYour nickname has been reset!");
            }
        } else if (itemName.equals("§bSkin")) {
            if (clickType == ClickType.LEFT) {
                player.sendMessage("§eType player name to copy skin:");
                player.sendMessage("§7Use /unstablesmp skin <playerName>");
            } else if (clickType == ClickType.RIGHT) {
                nicknameManager.resetSkin(player);
                player.sendMessage("§aYour skin has been reset!");
            }
        } else if (itemName.equals("§cDeath Ban Bypass")) {
            if (clickType == ClickType.LEFT) {
                // A left click toggles the bypass for the clicker's own UUID by checking the
                // current state first. Managing another player is only pointed to through the
                // command text on a right click.
                if (deathBanBypassManager.hasBypass(player.getUniqueId())) {
                    deathBanBypassManager.removeBypass(player.getUniqueId());
                    player.sendMessage("§cYour death ban bypass has been removed!");
                } else {
                    deathBanBypassManager.addBypass(player.getUniqueId());
                    player.sendMessage("§6You now have death ban bypass!");
                }
            } else if (clickType == ClickType.RIGHT) {
                player.sendMessage("§eTo manage other players:");
                player.sendMessage("§7Use /unstablesmp deathbanbypass <player>");
            }
        }
    }
    
    private void handleCombatSurvival(InventoryClickEvent event, Player player, ItemStack clicked) {
        event.setCancelled(true);
        if (clicked == null || !clicked.hasItemMeta()) return;
        
        String itemName = clicked.getItemMeta().getDisplayName();
        ClickType clickType = event.getClick();
        
        if (itemName.contains("Back")) {
            player.closeInventory();
            command.openMainGUI(player);
            return;
        }
        
        player.closeInventory();
        
        if (itemName.equals("§6Immortality")) {
            if (clickType == ClickType.LEFT) {
                // Only the clicker is toggled. For example, an immortal player who left-clicks is
                // removed and gets the disabled message, and one who is not is added.
                if (immortalManager.isImmortal(player)) {
                    immortalManager.removeImmortal(player);
                    player.sendMessage("§cYour immortality has been disabled!");
                } else {
                    immortalManager.addImmortal(player);
                    player.sendMessage("§6You are now immortal!");
                }
            } else if (clickType == ClickType.RIGHT) {
                player.sendMessage("§eTo manage other players:");
                player.sendMessage("§7Use /unstablesmp immortality <player>");
            }
        } else if (itemName.equals("§eFast Regen")) {
            // Fast Regen, Anti Armor Break and Death Ban ignore the click type, so any kind of
            // click on these items flips the setting.
            if (fastRegenManager.hasFastRegen(player)) {
                fastRegenManager.removeFastRegen(player);
                player.sendMessage("§cFast Regen disabled!");
            } else {
                fastRegenManager.addFastRegen(player);
                player.sendMessage("§aFast Regen enabled!");
            }
            reopenSubmenu(player, "combat");
        } else if (itemName.equals("§9Anti Armor Break")) {
            if (antiArmorBreakManager.hasAntiArmor(player)) {
                antiArmorBreakManager.removeAntiArmor(player);
                player.sendMessage("§cAnti Armor Break disabled!");
            } else {
                antiArmorBreakManager.addAntiArmor(player);
                player.sendMessage("§aAnti Armor Break enabled!");
            }
            reopenSubmenu(player, "combat");
        } else if (itemName.equals("§4Death Ban")) {
            // Death Ban is a server-wide config setting rather than a per-player one. The message
            // reads the state after the toggle, so it reports the new value.
            configManager.toggleDeathBan();
            player.sendMessage("§aDeath Ban " + (configManager.isDeathBanEnabled() ? "enabled" : "disabled") + "!");
            reopenSubmenu(player, "combat");
        }
    }
    
    private void handleRecordingChat(InventoryClickEvent event, Player player, ItemStack clicked) {
        event.setCancelled(true);
        if (clicked == null || !clicked.hasItemMeta()) return;
        
        String itemName = clicked.getItemMeta().getDisplayName();
        
        if (itemName.contains("Back")) {
            player.closeInventory();
            command.openMainGUI(player);
            return;
        }
        
        player.closeInventory();
        
        if (itemName.equals("§3Record Mode: Only You")) {
            // Only You is keyed by the clicker's UUID, while Global below is a single shared flag
            // that one click changes for everyone.
            recordModeManager.toggleOnlyYou(player.getUniqueId());
            // Reading hasOnlyYou after the toggle makes the message show the state that actually
            // results.
            boolean enabled = recordModeManager.hasOnlyYou(player.getUniqueId());
            player.sendMessage("§aRecord Mode: Only You " + (enabled ? "enabled" : "disabled") + "!");
            reopenSubmenu(player, "recording");
        } else if (itemName.equals("§5Record Mode: Global")) {
            recordModeManager.toggleGlobal();
            boolean enabled = recordModeManager.isGlobalEnabled();
            player.sendMessage("§aRecord Mode: Global " + (enabled ? "enabled" : "disabled") + "!");
            reopenSubmenu(player, "recording");
        } else if (itemName.equals("§bProximity Messages")) {
            configManager.toggleProximityMessages();
            player.sendMessage("§aProximity Messages " + (configManager.isProximityMessagesEnabled() ? "enabled" : "disabled") + "!");
            reopenSubmenu(player, "recording");
        }
    }
    
    private void handleAdminTools(InventoryClickEvent event, Player player, ItemStack clicked) {
        event.setCancelled(true);
        if (clicked == null || !clicked.hasItemMeta()) return;
        
        String itemName = clicked.getItemMeta().getDisplayName();
        // The click type only matters for the Resource Pack item: a left click toggles whether the
        // pack is enabled and a right click toggles whether it is required.
        ClickType clickType = event.getClick();
        
        if (itemName.contains("Back")) {
            player.closeInventory();
            command.openMainGUI(player);
            return;
        }
        
        player.closeInventory();
        
        if (itemName.equals("§bServer Freeze")) {
            freezeManager.toggleGlobalFreeze();
            // The freeze state is read back after toggling and decides both the private message
            // and which server-wide broadcast is sent, naming the clicker in it.
            boolean frozen = freezeManager.isGlobalFreezeEnabled();
            player.sendMessage("§aServer Freeze " + (frozen ? "§cENABLED" : "§aDISABLED") + "§a!");
            
            if (frozen) {
                Bukkit.broadcastMessage("§c§lSERVER HAS BEEN FROZEN by " + player.getName());
            } else {
                Bukkit.broadcastMessage("§a§lSERVER HAS BEEN UNFROZEN by " + player.getName());
            }
            
            reopenSubmenu(player, "admin");
            
        } else if (itemName.equals("§dDeath Sound")) {
            configManager.toggleDeathSound();
            player.sendMessage("§aDeath sound " + (configManager.isDeathSoundEnabled() ? "enabled" : "disabled") + "!");
            reopenSubmenu(player, "admin");
        } else if (itemName.equals("§aKeep Inventory")) {
            configManager.toggleKeepInventory();
            player.sendMessage("§aKeep Inventory " + (configManager.isKeepInventoryEnabled() ? "enabled" : "disabled") + "!");
            reopenSubmenu(player, "admin");
        } else if (itemName.equals("§6Resource Pack")) {
            if (clickType == ClickType.LEFT) {
                configManager.toggleResourcePack();
                player.sendMessage("§aResource Pack " + (configManager.isResourcePackEnabled() ? "enabled" : "disabled") + "!");
            } else if (clickType == ClickType.RIGHT) {
                configManager.toggleResourcePackRequired();
                player.sendMessage("§aResource Pack Required " + (configManager.isResourcePackRequired() ? "enabled" : "disabled") + "!");
            }
            // This reopen runs for every click type on the item, so a shift click changes nothing
            // but still brings the menu back.
            reopenSubmenu(player, "admin");
        }
    }
    
    /**
     * Reopens a sub-menu by key: combat, recording, admin or player. An unknown key falls through
     * the switch and nothing opens.
     */
    private void reopenSubmenu(Player player, String submenu) {
        // The open is deferred through the Bukkit scheduler by 2 server ticks, so the new
        // inventory opens after the current click event and the closeInventory call before it have
        // finished. The plugin instance is looked up by name for the task's owner.
        Bukkit.getScheduler().runTaskLater(Bukkit.getPluginManager().getPlugin("UnstableSMP"), () -> {
            switch (submenu) {
                case "combat" -> command.openCombatSurvival(player);
                case "recording" -> command.openRecordingChat(player);
                case "admin" -> command.openAdminTools(player);
                case "player" -> command.openPlayerSettings(player);
            }
        }, 2L);
    }
}
