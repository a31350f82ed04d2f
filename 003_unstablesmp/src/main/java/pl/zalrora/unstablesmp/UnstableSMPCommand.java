/*
 * Handles the /unstablesmp command: a console sender may only reload the config, while a player
 * with no arguments gets a 54-slot menu whose item lore shows the current config values. With
 * arguments, a player can reload or use one of four subcommands, nick, skin, immortality and
 * deathbanbypass, and each one hands off to a manager passed into the constructor. The skin lookup
 * runs on an async task and then schedules its reply back on the main server thread. Immortality
 * and death-ban bypass are toggles: each call flips the target's current state.
 */
package pl.zalrora.unstablesmp;

import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import pl.zalrora.unstablesmp.nickname.NicknameManager;

public class UnstableSMPCommand implements CommandExecutor {
	
	/**
	 * Set once in the constructor; the menu reads only configManager, and each subcommand handler
	 * works through exactly one of these managers.
	 */
	private final ImmortalManager immortalManager;
	private final NicknameManager nicknameManager;
	private final DeathBanBypassManager deathBanBypassManager;
	private final ConfigManager configManager;
	
	public UnstableSMPCommand(ImmortalManager immortalManager, NicknameManager nicknameManager, DeathBanBypassManager deathBanBypassManager, ConfigManager configManager) {
		this.immortalManager = immortalManager;
		this.nicknameManager = nicknameManager;
		this.deathBanBypassManager = deathBanBypassManager;
		this.configManager = configManager;
	}
	
	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		
		// Non-player senders such as the console land here and can use only "reload"; any other
		// arguments get the players-only message.
		if (!(sender instanceof Player player)) {
			// Allow console to use reload command
			if (args.length > 0 && args[0].equalsIgnoreCase("reload")) {
				configManager.reloadConfig();
				sender.sendMessage(ChatColor.GREEN + "UnstableSMP config reloaded!");
				return true;
			}
			sender.sendMessage(ChatColor.RED + "Only players can use this command!");
			return true;
		}
		
		// Check reload permission before opening GUI
		if (args.length > 0 && args[0].equalsIgnoreCase("reload")) {
			if (!player.hasPermission("unstablesmp.reload")) {
				player.sendMessage(ChatColor.RED + "You don't have permission!");
				return true;
			}
			configManager.reloadConfig();
			player.sendMessage(ChatColor.GREEN + "UnstableSMP config reloaded!");
			return true;
		}
		
		if (args.length == 0) {
			openMainGUI(player);
			return true;
		}
		
		// Lowercasing makes subcommands case-insensitive, so "NICK" and "Nick" both match "nick";
		// the reload check above uses equalsIgnoreCase for the same effect.
		String subCommand = args[0].toLowerCase();
		
		switch (subCommand) {
			case "nick":
				// Only args[1] is passed on and any further words are ignored, so "/unstablesmp
				// nick Foo Bar" tries to set "Foo".
				if (args.length < 2) {
					player.sendMessage(ChatColor.RED + "Usage: /unstablesmp nick <nickname|off>");
					return true;
				}
				handleNick(player, args[1]);
				break;
				
			case "skin":
				if (args.length < 2) {
					player.sendMessage(ChatColor.RED + "Usage: /unstablesmp skin <playerName>");
					return true;
				}
				handleSkin(player, args[1]);
				break;
				
			case "immortality":
				if (args.length < 2) {
					player.sendMessage(ChatColor.RED + "Usage: /unstablesmp immortality <player>");
					return true;
				}
				handleImmortality(player, args[1]);
				break;
				
			case "deathbanbypass":
				if (args.length < 2) {
					player.sendMessage(ChatColor.RED + "Usage: /unstablesmp deathbanbypass <player>");
					return true;
				}
				handleDeathBanBypass(player, args[1]);
				break;
				
			// The method still returns true below, so Bukkit does not also print the plugin.yml
			// usage text for an unknown subcommand.
			default:
				player.sendMessage(ChatColor.RED + "Unknown subcommand!");
		}
		
		return true;
	}
	
	private void openMainGUI(Player player) {
		// A fresh 54-slot (6 rows of 9) inventory with no holder is built on every open, so the
		// status lines are a snapshot of the config at that moment and change only when the menu
		// is reopened.
		Inventory gui = Bukkit.createInventory(null, 54, ChatColor.DARK_PURPLE + "UnstableSMP Menu");
		
		// Main features
		ItemStack nickItem = new ItemStack(Material.NAME_TAG);
		ItemMeta nickMeta = nickItem.getItemMeta();
		nickMeta.setDisplayName(ChatColor.YELLOW + "Nickname");
		nickMeta.setLore(Arrays.asList(ChatColor.GRAY + "Left click: Change nickname", ChatColor.GRAY + "Right click: Reset nickname"));
		nickItem.setItemMeta(nickMeta);
		
		ItemStack skinItem = new ItemStack(Material.PLAYER_HEAD);
		ItemMeta skinMeta = skinItem.getItemMeta();
		skinMeta.setDisplayName(ChatColor.AQUA + "Skin");
		skinMeta.setLore(Arrays.asList(ChatColor.GRAY + "Left click: Change skin", ChatColor.GRAY + "Right click: Reset skin"));
		skinItem.setItemMeta(skinMeta);
		
		ItemStack immortalItem = new ItemStack(Material.TOTEM_OF_UNDYING);
		ItemMeta immortalMeta = immortalItem.getItemMeta();
		immortalMeta.setDisplayName(ChatColor.GOLD + "Immortality");
		immortalMeta.setLore(Arrays.asList(ChatColor.GRAY + "Left click: Toggle immortality", ChatColor.GRAY + "Right click: Manage player immortality"));
		immortalItem.setItemMeta(immortalMeta);
		
		ItemStack bypassItem = new ItemStack(Material.BARRIER);
		ItemMeta bypassMeta = bypassItem.getItemMeta();
		bypassMeta.setDisplayName(ChatColor.RED + "Death Ban Bypass");
		bypassMeta.setLore(Arrays.asList(ChatColor.GRAY + "Left click: Toggle bypass", ChatColor.GRAY + "Right click: Manage player bypass"));
		bypassItem.setItemMeta(bypassMeta);
		
		// Death sound
		ItemStack deathSoundItem = new ItemStack(Material.NOTE_BLOCK);
		ItemMeta deathSoundMeta = deathSoundItem.getItemMeta();
		// The status and distance are read here, while the lore is built, and are not refreshed if
		// the config changes while the menu is open.
		boolean soundEnabled = configManager.isWitherSoundEnabled();
		deathSoundMeta.setDisplayName(ChatColor.LIGHT_PURPLE + "Death Sound");
		deathSoundMeta.setLore(Arrays.asList(
			ChatColor.GRAY + "Status: " + (soundEnabled ? ChatColor.GREEN + "Enabled" : ChatColor.RED + "Disabled"),
			ChatColor.GRAY + "Distance: " + ChatColor.YELLOW + configManager.getWitherSoundDistance() + " blocks",
			"",
			ChatColor.GRAY + "Change sound in " + ChatColor.YELLOW + "config.yml",
			"",
			ChatColor.GRAY + "Click to toggle ON/OFF"
		));
		deathSoundItem.setItemMeta(deathSoundMeta);
		
		// Keep Inventory
		ItemStack keepInvItem = new ItemStack(Material.CHEST);
		ItemMeta keepInvMeta = keepInvItem.getItemMeta();
		boolean keepInvEnabled = configManager.isKeepInventoryEnabled();
		keepInvMeta.setDisplayName(ChatColor.GREEN + "Keep Inventory");
		keepInvMeta.setLore(Arrays.asList(
			ChatColor.GRAY + "Status: " + (keepInvEnabled ? ChatColor.GREEN + "Enabled" : ChatColor.RED + "Disabled"),
			"",
			ChatColor.GRAY + "Click to toggle"
		));
		keepInvItem.setItemMeta(keepInvMeta);
		
		// Proximity Messages
		ItemStack proximityItem = new ItemStack(Material.PAPER);
		ItemMeta proximityMeta = proximityItem.getItemMeta();
		boolean proximityEnabled = configManager.isProximityMessagesEnabled();
		proximityMeta.setDisplayName(ChatColor.AQUA + "Proximity Messages");
		proximityMeta.setLore(Arrays.asList(
			ChatColor.GRAY + "Status: " + (proximityEnabled ? ChatColor.GREEN + "Enabled" : ChatColor.RED + "Disabled"),
			ChatColor.GRAY + "Distance: " + ChatColor.YELLOW + configManager.getProximityDistance() + " blocks",
			"",
			ChatColor.GRAY + "Click to toggle"
		));
		proximityItem.setItemMeta(proximityMeta);

		// Resource Pack
		ItemStack resourcePackItem = new ItemStack(Material.PAINTING);
		ItemMeta resourcePackMeta = resourcePackItem.getItemMeta();
		boolean packEnabled = configManager.isResourcePackEnabled();
		boolean packRequired = configManager.isResourcePackRequired();
		resourcePackMeta.setDisplayName(ChatColor.GOLD + "Resource Pack");
		resourcePackMeta.setLore(Arrays.asList(
			ChatColor.GRAY + "Enabled: " + (packEnabled ? ChatColor.GREEN + "Yes" : ChatColor.RED + "No"),
			ChatColor.GRAY + "Required: " + (packRequired ? ChatColor.GREEN + "Yes" : ChatColor.RED + "No"),
			"",
			ChatColor.GRAY + "Left click: Toggle enabled",
			ChatColor.GRAY + "Right click: Toggle required"
		));
		resourcePackItem.setItemMeta(resourcePackMeta);
		
		// Death Ban toggle
		ItemStack deathBanItem = new ItemStack(Material.SKELETON_SKULL);
		ItemMeta deathBanMeta = deathBanItem.getItemMeta();
		boolean deathBanEnabled = configManager.isDeathBanEnabled();
		deathBanMeta.setDisplayName(ChatColor.DARK_RED + "Death Ban");
		deathBanMeta.setLore(Arrays.asList(
			ChatColor.GRAY + "Status: " + (deathBanEnabled ? ChatColor.GREEN + "Enabled" : ChatColor.RED + "Disabled"),
			"",
			ChatColor.GRAY + "Click to toggle"
		));
		deathBanItem.setItemMeta(deathBanMeta);
		
		// Slot index = row * 9 + column, so 10, 12, 14 and 16 are row 1, columns 1, 3, 5 and 7; 28
		// to 34 use the same columns on row 3; and 40 is row 4, column 4, the centre of that row.
		gui.setItem(10, nickItem);
		gui.setItem(12, skinItem);
		gui.setItem(14, immortalItem);
		gui.setItem(16, bypassItem);
		gui.setItem(28, deathSoundItem);
		gui.setItem(30, keepInvItem);
		gui.setItem(32, proximityItem);
		gui.setItem(34, resourcePackItem);
		gui.setItem(40, deathBanItem);    // Death Ban toggle
		
		player.openInventory(gui);
	}
	
	private void handleNick(Player player, String nickname) {
		// The reset words are matched case-insensitively before the length check, so "off" (3
		// characters, valid by the rules below) can never become a nickname.
		if (nickname.equalsIgnoreCase("off") || nickname.equalsIgnoreCase("reset")) {
			nicknameManager.resetNickname(player);
			player.sendMessage(ChatColor.GREEN + "Your nickname has been reset!");
			return;
		}
		
		// Both bounds are inclusive: "ab" (2) is rejected, "abc" (3) is accepted, and a
		// 17-character name is rejected.
		if (nickname.length() < 3 || nickname.length() > 16) {
			player.sendMessage(ChatColor.RED + "Nickname must be between 3 and 16 characters!");
			return;
		}
		
		// String.matches must match the whole string, so "a-b" fails because of the hyphen; spaces
		// cannot appear, since the command arguments are already split on them.
		if (!nickname.matches("[a-zA-Z0-9_]+")) {
			player.sendMessage(ChatColor.RED + "Nickname can only contain letters, numbers and underscores!");
			return;
		}
		
		nicknameManager.setNickname(player, nickname);
		player.sendMessage(ChatColor.GREEN + "Your nickname has been set to: " + ChatColor.YELLOW + nickname);
	}
	
	private void handleSkin(Player player, String targetName) {
		// Sent right away so the player gets feedback before the async lookup finishes.
		player.sendMessage(ChatColor.YELLOW + "Fetching skin for: " + targetName + "...");
		
		// The plugin instance is looked up by the name "UnstableSMP" for each scheduling call, and
		// setSkinFromPlayer runs off the main thread so the fetch does not stall the server tick.
		Bukkit.getScheduler().runTaskAsynchronously(Bukkit.getPluginManager().getPlugin("UnstableSMP"), () -> {
			// success is assigned once, which lets the inner lambda capture it.
			boolean success = nicknameManager.setSkinFromPlayer(player, targetName);
			
			// The result is reported through runTask so the messaging happens back on the main
			// server thread instead of the async worker.
			Bukkit.getScheduler().runTask(Bukkit.getPluginManager().getPlugin("UnstableSMP"), () -> {
				if (success) {
					player.sendMessage(ChatColor.GREEN + "Skin changed successfully!");
				} else {
					player.sendMessage(ChatColor.RED + "Failed to fetch skin data! Check console for details.");
				}
			});
		});
	}
	
	private void handleImmortality(Player player, String targetName) {
		// Only the sender's permission is checked; the target needs none, and the target may be
		// the sender itself.
		if (!player.hasPermission("unstablesmp.immortal")) {
			player.sendMessage(ChatColor.RED + "You don't have permission to use this!");
			return;
		}
		
		// Bukkit.getPlayer returns only online players, so an offline or unknown name gives null
		// and the toggle is not applied.
		Player target = Bukkit.getPlayer(targetName);
		if (target == null) {
			player.sendMessage(ChatColor.RED + "Player not found!");
			return;
		}
		
		// The current state decides the direction: an immortal target is removed and any other
		// target is added, so two calls in a row restore the original state.
		if (immortalManager.isImmortal(target)) {
			immortalManager.removeImmortal(target);
			player.sendMessage(ChatColor.GREEN + target.getName() + " is no longer immortal!");
			target.sendMessage(ChatColor.RED + "Your immortality has been disabled!");
		} else {
			immortalManager.addImmortal(target);
			player.sendMessage(ChatColor.GREEN + target.getName() + " is now immortal!");
			target.sendMessage(ChatColor.GOLD + "You are now immortal!");
		}
	}
	
	private void handleDeathBanBypass(Player player, String targetName) {
		if (!player.hasPermission("unstablesmp.deathbanbypass")) {
			player.sendMessage(ChatColor.RED + "You don't have permission to use this!");
			return;
		}
		
		// Target lookup works the same way as in handleImmortality: only online players can be
		// toggled.
		Player target = Bukkit.getPlayer(targetName);
		if (target == null) {
			player.sendMessage(ChatColor.RED + "Player not found!");
			return;
		}
		
		// The bypass is stored and checked by UUID rather than by Player, so it is tied to the
		// account and not to the current name or session.
		if (deathBanBypassManager.hasBypass(target.getUniqueId())) {
			deathBanBypassManager.removeBypass(target.getUniqueId());
			player.sendMessage(ChatColor.GREEN + target.getName() + " no longer has death ban bypass!");
			target.sendMessage(ChatColor.RED + "Your death ban bypass has been removed!");
		} else {
			deathBanBypassManager.addBypass(target.getUniqueId());
			player.sendMessage(ChatColor.GREEN + target.getName() + " now has death ban bypass!");
			target.sendMessage(ChatColor.GOLD + "You now have death ban bypass!");
		}
	}
}
