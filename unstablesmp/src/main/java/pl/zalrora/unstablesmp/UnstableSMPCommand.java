/*
 * Handles the /unstablesmp command for server operators and builds the chest menus it opens.
 * onCommand checks the sender type and operator status, then hands the first argument to a private
 * handler. Each handler checks its own permission node, resolves a target when needed, and flips
 * or reads state held by the injected managers, replying in chat. Older subcommands build their
 * replies inline with colour codes. Newer ones go through send, which looks up keyed templates per
 * player and fills in placeholders. The four menu builders each lay out a 27-slot inventory whose
 * lore captures the current state at the moment it is built.
 */
package pl.zalrora.unstablesmp;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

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

/**
 * Keeps no state of its own between calls beyond the collaborators it was given; every invocation
 * reads and writes through them.
 */
public class UnstableSMPCommand implements CommandExecutor {

    /**
     * Fixed at construction and never reassigned, so the menus and handlers always act on the same
     * manager instances that were passed in.
     */
    private final UnstableSMP plugin;
    private final ImmortalManager immortalManager;
    private final NicknameManager nicknameManager;
    private final DeathBanBypassManager deathBanBypassManager;
    private final ConfigManager configManager;
    private final FastRegenManager fastRegenManager;
    private final AntiArmorBreakManager antiArmorBreakManager;
    private final RecordModeManager recordModeManager;
    private final FreezeManager freezeManager;

    /**
     * Stores the nine collaborators as given, with no checks, so a null one would surface only
     * when the subcommand or menu that uses it runs.
     */
    public UnstableSMPCommand(UnstableSMP plugin, ImmortalManager immortalManager,
                              NicknameManager nicknameManager, DeathBanBypassManager deathBanBypassManager,
                              ConfigManager configManager, FastRegenManager fastRegenManager,
                              AntiArmorBreakManager antiArmorBreakManager, RecordModeManager recordModeManager,
                              FreezeManager freezeManager) {
        this.plugin = plugin;
        this.immortalManager = immortalManager;
        this.nicknameManager = nicknameManager;
        this.deathBanBypassManager = deathBanBypassManager;
        this.configManager = configManager;
        this.fastRegenManager = fastRegenManager;
        this.antiArmorBreakManager = antiArmorBreakManager;
        this.recordModeManager = recordModeManager;
        this.freezeManager = freezeManager;
    }

    /**
     * Returns true on every path, so the server never prints the command's registered usage and
     * each error is reported by the code here. The order of checks is console reload, then
     * operator, then reload permission, then a bare command opening the main menu, then
     * subcommands. For example, /unstablesmp nick Steve_2 Alex reaches handleNickOther with target
     * Alex and nickname Steve_2, because the nickname comes before the player.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Allow console to use reload command
        if (!(sender instanceof Player player)) {
            // Console may only reload, and it goes through no operator or permission check because
            // those tests exist only for players; any other console input is refused.
            if (args.length > 0 && args[0].equalsIgnoreCase("reload")) {
                plugin.reloadPlugin();
                sender.sendMessage(ChatColor.GREEN + "UnstableSMP config reloaded!");
                return true;
            }
            sender.sendMessage(ChatColor.RED + "Only players can use this command!");
            return true;
        }

        // Check if player is opped for all commands
        if (!player.isOp()) {
            // Operator status is required for every player subcommand, and it is checked before
            // any handler looks at its own permission node.
            player.sendMessage(ChatColor.RED + "You don't have permission!");
            return true;
        }

        // Handle reload command
        if (args.length > 0 && args[0].equalsIgnoreCase("reload")) {
            // A player reload needs unstablesmp.reload on top of operator status, unlike the
            // console path above.
            if (!player.hasPermission("unstablesmp.reload")) {
                player.sendMessage(ChatColor.RED + "You don't have permission!");
                return true;
            }
            plugin.reloadPlugin();
            player.sendMessage(ChatColor.GREEN + "UnstableSMP config reloaded!");
            return true;
        }

        // With no arguments the main menu opens instead of a usage message.
        if (args.length == 0) {
            openMainGUI(player);
            return true;
        }

        // Lower-cased once so subcommand names match in any case; the remaining arguments keep
        // their original case and are passed on unchanged.
        String subCommand = args[0].toLowerCase();

        switch (subCommand) {
            case "nick":
                if (args.length < 2) {
                    player.sendMessage(ChatColor.RED + "Usage: /unstablesmp nick <nickname|off> [player]");
                    return true;
                }
                // With three or more arguments the order is nickname then player, so args[2] is
                // the target and args[1] the new name; anything after the third argument is
                // ignored.
                if (args.length >= 3) {
                    // Admin changing someone else's nickname
                    handleNickOther(player, args[2], args[1]);
                } else {
                    // Changing own nickname
                    handleNick(player, args[1]);
                }
                break;

            case "skin":
                if (args.length < 2) {
                    player.sendMessage(ChatColor.RED + "Usage: /unstablesmp skin <playerName|reset> [targetPlayer]");
                    return true;
                }
                // reset is checked before the argument count, so /unstablesmp skin reset Alex
                // resets the sender's own skin, not Alex's; resetskin is the path for someone
                // else.
                if (args[1].equalsIgnoreCase("reset")) {
                    nicknameManager.resetSkin(player);
                    player.sendMessage(ChatColor.GREEN + "Your skin has been reset!");
                } else if (args.length >= 3) {
                    // Admin changing someone else's skin
                    handleSkinOther(player, args[2], args[1]);
                } else {
                    // Changing own skin
                    handleSkin(player, args[1]);
                }
                break;

            case "resetnick":
                if (args.length < 2) {
                    player.sendMessage(ChatColor.RED + "Usage: /unstablesmp resetnick <player>");
                    return true;
                }
                handleResetNickOther(player, args[1]);
                break;

            case "resetskin":
                if (args.length < 2) {
                    player.sendMessage(ChatColor.RED + "Usage: /unstablesmp resetskin <player>");
                    return true;
                }
                handleResetSkinOther(player, args[1]);
                break;

            case "immortality":
                if (args.length < 2) {
                    player.sendMessage(ChatColor.RED + "Usage: /unstablesmp immortality <player>");
                    return true;
                }
                handleImmortality(player, args[1]);
                break;

            case "fastregen":
                if (args.length < 2) {
                    player.sendMessage(ChatColor.RED + "Usage: /unstablesmp fastregen <player>");
                    return true;
                }
                handleFastRegen(player, args[1]);
                break;

            case "antiarmor":
                if (args.length < 2) {
                    player.sendMessage(ChatColor.RED + "Usage: /unstablesmp antiarmor <player>");
                    return true;
                }
                handleAntiArmor(player, args[1]);
                break;

            case "recordmode":
                if (args.length < 2) {
                    player.sendMessage(ChatColor.RED + "Usage: /unstablesmp recordmode <onlyyou|global>");
                    return true;
                }
                handleRecordMode(player, args[1]);
                break;

            case "freeze":
                // Takes no argument; anything typed after freeze is ignored and the global freeze
                // is simply toggled.
                handleFreeze(player);
                break;

            case "deathbanbypass":
                if (args.length < 2) {
                    player.sendMessage(ChatColor.RED + "Usage: /unstablesmp deathbanbypass <player>");
                    return true;
                }
                handleDeathBanBypass(player, args[1]);
                break;

            case "admin":
                handleAdmin(player);
                break;

            case "status":
                // A null name, not an empty string, signals that no player was named, so
                // handleStatus falls back to the sender.
                handleStatus(player, args.length >= 2 ? args[1] : null);
                break;

            case "debug":
                // Only the form debug player <name> is accepted: args[1] must be the literal word
                // player and a name must follow.
                if (args.length < 3 || !args[1].equalsIgnoreCase("player")) {
                    send(player, "debug.usage", Map.of());
                    return true;
                }
                handleDebugPlayer(player, args[2]);
                break;

            case "recording":
                // A missing mode becomes the empty string, which matches none of on, off or status
                // and so gets the usage reply.
                handleRecording(player, args.length >= 2 ? args[1] : "");
                break;

            case "selfrecording":
                handleSelfRecording(player, args.length >= 2 ? args[1] : "");
                break;

            case "randomnick":
                if (args.length < 2) {
                    send(player, "randomnick.usage", Map.of());
                    return true;
                }
                // The whole argument array is passed because the clear form reads an optional
                // third argument.
                handleRandomNick(player, args);
                break;

            // Shares DeathBanCommand, so /deathban and /unstablesmp deathban answer alike.
            case "deathban":
                // A new instance is built for each call and receives only the arguments after
                // deathban, so its args[0] is whatever followed the subcommand.
                new DeathBanCommand(plugin).onCommand(player, command, label, Arrays.copyOfRange(args, 1, args.length));
                break;

            default:
                player.sendMessage(ChatColor.RED + "Unknown subcommand!");
                break;
        }

        // Reached after every handled subcommand, including ones whose failure was already
        // reported inside a handler.
        return true;
    }

    /**
     * Builds the top-level menu: a three-row, 27-slot chest with one category item in each of
     * slots 10, 12, 14 and 16. The inventory has no holder and each call creates a new one, so
     * nothing carries over between openings. The lore only names what each category contains; no
     * state is read here.
     */
    public void openMainGUI(Player player) {
        Inventory gui = Bukkit.createInventory(null, 27, ChatColor.DARK_PURPLE + "UnstableSMP Menu");

        // Player Settings
        ItemStack playerSettingsItem = new ItemStack(Material.NAME_TAG);
        // The meta is read, edited and written back with setItemMeta; edits to the meta object
        // alone do not reach the stack.
        ItemMeta psMeta = playerSettingsItem.getItemMeta();
        psMeta.setDisplayName(ChatColor.YELLOW + "✧ Player Settings");
        psMeta.setLore(Arrays.asList(
            ChatColor.GRAY + "Nickname, Skin, Death Ban Bypass",
            "",
            ChatColor.DARK_GRAY + "Click to open"
        ));
        playerSettingsItem.setItemMeta(psMeta);

        // Combat & Survival
        ItemStack combatItem = new ItemStack(Material.DIAMOND_SWORD);
        ItemMeta combatMeta = combatItem.getItemMeta();
        combatMeta.setDisplayName(ChatColor.RED + "⚔ Combat & Survival");
        combatMeta.setLore(Arrays.asList(
            ChatColor.GRAY + "Immortality, Fast Regen, Anti Armor, Death Ban",
            "",
            ChatColor.DARK_GRAY + "Click to open"
        ));
        combatItem.setItemMeta(combatMeta);

        // Recording & Chat
        ItemStack recordingItem = new ItemStack(Material.SPYGLASS);
        ItemMeta recordingMeta = recordingItem.getItemMeta();
        recordingMeta.setDisplayName(ChatColor.AQUA + "● Recording & Chat");
        recordingMeta.setLore(Arrays.asList(
            ChatColor.GRAY + "Record Mode, Proximity Messages",
            "",
            ChatColor.DARK_GRAY + "Click to open"
        ));
        recordingItem.setItemMeta(recordingMeta);

        // Admin Tools
        ItemStack adminItem = new ItemStack(Material.COMMAND_BLOCK);
        ItemMeta adminMeta = adminItem.getItemMeta();
        adminMeta.setDisplayName(ChatColor.GOLD + "⚙ Admin Tools");
        adminMeta.setLore(Arrays.asList(
            ChatColor.GRAY + "Freeze, Death Sound, Keep Inventory, Resource Pack",
            "",
            ChatColor.DARK_GRAY + "Click to open"
        ));
        adminItem.setItemMeta(adminMeta);

        // Slots count from 0 across rows of nine, so 10, 12, 14 and 16 sit in the middle row with
        // one empty slot between items.
        gui.setItem(10, playerSettingsItem);
        gui.setItem(12, combatItem);
        gui.setItem(14, recordingItem);
        gui.setItem(16, adminItem);

        player.openInventory(gui);
    }

    /**
     * Builds the player-settings submenu. Only the bypass item carries state, read for the
     * viewer's own UUID when the menu is built. The lore describes left- and right-click actions,
     * but no click is handled in this method.
     */
    public void openPlayerSettings(Player player) {
        Inventory gui = Bukkit.createInventory(null, 27, ChatColor.DARK_PURPLE + "Player Settings");

        // Nickname
        ItemStack nickItem = new ItemStack(Material.NAME_TAG);
        ItemMeta nickMeta = nickItem.getItemMeta();
        nickMeta.setDisplayName(ChatColor.YELLOW + "Nickname");
        nickMeta.setLore(Arrays.asList(
            ChatColor.GRAY + "Left click: Change nickname",
            ChatColor.GRAY + "Right click: Reset nickname"
        ));
        nickItem.setItemMeta(nickMeta);

        // Skin
        ItemStack skinItem = new ItemStack(Material.PLAYER_HEAD);
        ItemMeta skinMeta = skinItem.getItemMeta();
        skinMeta.setDisplayName(ChatColor.AQUA + "Skin");
        skinMeta.setLore(Arrays.asList(
            ChatColor.GRAY + "Left click: Change skin",
            ChatColor.GRAY + "Right click: Reset skin"
        ));
        skinItem.setItemMeta(skinMeta);

        // Death Ban Bypass
        ItemStack bypassItem = new ItemStack(Material.BARRIER);
        ItemMeta bypassMeta = bypassItem.getItemMeta();
        bypassMeta.setDisplayName(ChatColor.RED + "Death Ban Bypass");
        bypassMeta.setLore(Arrays.asList(
            ChatColor.GRAY + "Status: " + (deathBanBypassManager.hasBypass(player.getUniqueId()) ?
                ChatColor.GREEN + "Enabled" : ChatColor.RED + "Disabled"),
            "",
            ChatColor.GRAY + "Left click: Toggle bypass",
            ChatColor.GRAY + "Right click: Manage player bypass"
        ));
        bypassItem.setItemMeta(bypassMeta);

        // Back button
        ItemStack backItem = new ItemStack(Material.ARROW);
        ItemMeta backMeta = backItem.getItemMeta();
        backMeta.setDisplayName(ChatColor.GRAY + "← Back");
        backItem.setItemMeta(backMeta);

        // The three items sit at 11, 13 and 15 in the middle row, and the back arrow at 22, the
        // centre of the bottom row.
        gui.setItem(11, nickItem);
        gui.setItem(13, skinItem);
        gui.setItem(15, bypassItem);
        gui.setItem(22, backItem);

        player.openInventory(gui);
    }

    /**
     * Builds the combat submenu from four reads taken at build time: immortality, fast regen and
     * anti armor for the viewer, plus the server-wide death ban flag from config. Immortality and
     * death ban show Enabled/Disabled, while the other two show ON/OFF.
     */
    public void openCombatSurvival(Player player) {
        Inventory gui = Bukkit.createInventory(null, 27, ChatColor.DARK_PURPLE + "Combat & Survival");

        // Immortality
        ItemStack immortalItem = new ItemStack(Material.TOTEM_OF_UNDYING);
        ItemMeta immortalMeta = immortalItem.getItemMeta();
        immortalMeta.setDisplayName(ChatColor.GOLD + "Immortality");
        immortalMeta.setLore(Arrays.asList(
            ChatColor.GRAY + "Status: " + (immortalManager.isImmortal(player) ?
                ChatColor.GREEN + "Enabled" : ChatColor.RED + "Disabled"),
            "",
            ChatColor.GRAY + "Left click: Toggle immortality",
            ChatColor.GRAY + "Right click: Manage player immortality"
        ));
        immortalItem.setItemMeta(immortalMeta);

        // Fast Regen
        boolean frOn = fastRegenManager.hasFastRegen(player);
        ItemStack fastRegenItem = new ItemStack(Material.GOLDEN_APPLE);
        ItemMeta fastRegenMeta = fastRegenItem.getItemMeta();
        fastRegenMeta.setDisplayName(ChatColor.YELLOW + "Fast Regen");
        fastRegenMeta.setLore(Arrays.asList(
            ChatColor.GRAY + "Status: " + (frOn ? ChatColor.GREEN + "ON" : ChatColor.RED + "OFF"),
            "",
            ChatColor.GRAY + "2x saturation + accelerated HP regen",
            ChatColor.GRAY + "Click to toggle"
        ));
        fastRegenItem.setItemMeta(fastRegenMeta);

        // Anti Armor Break
        boolean aaOn = antiArmorBreakManager.hasAntiArmor(player);
        ItemStack antiArmorItem = new ItemStack(Material.NETHERITE_CHESTPLATE);
        ItemMeta antiArmorMeta = antiArmorItem.getItemMeta();
        antiArmorMeta.setDisplayName(ChatColor.BLUE + "Anti Armor Break");
        antiArmorMeta.setLore(Arrays.asList(
            ChatColor.GRAY + "Status: " + (aaOn ? ChatColor.GREEN + "ON" : ChatColor.RED + "OFF"),
            "",
            ChatColor.GRAY + "Prevents armor from breaking",
            ChatColor.GRAY + "Click to toggle"
        ));
        antiArmorItem.setItemMeta(antiArmorMeta);

        // Death Ban
        ItemStack deathBanItem = new ItemStack(Material.SKELETON_SKULL);
        ItemMeta deathBanMeta = deathBanItem.getItemMeta();
        // Unlike the other items here, this status is a global config value, not a per-player
        // flag, so every viewer sees the same result.
        boolean deathBanEnabled = configManager.isDeathBanEnabled();
        deathBanMeta.setDisplayName(ChatColor.DARK_RED + "Death Ban");
        deathBanMeta.setLore(Arrays.asList(
            ChatColor.GRAY + "Status: " + (deathBanEnabled ?
                ChatColor.GREEN + "Enabled" : ChatColor.RED + "Disabled"),
            "",
            ChatColor.GRAY + "Click to toggle"
        ));
        deathBanItem.setItemMeta(deathBanMeta);

        // Back button
        ItemStack backItem = new ItemStack(Material.ARROW);
        ItemMeta backMeta = backItem.getItemMeta();
        backMeta.setDisplayName(ChatColor.GRAY + "← Back");
        backItem.setItemMeta(backMeta);

        gui.setItem(10, immortalItem);
        gui.setItem(12, fastRegenItem);
        gui.setItem(14, antiArmorItem);
        gui.setItem(16, deathBanItem);
        gui.setItem(22, backItem);

        player.openInventory(gui);
    }

    /**
     * Builds the recording submenu. Only You is per player and read by UUID, while Global and
     * proximity are server-wide. The proximity distance is inserted as read from config, so a
     * value of 30 shows Distance: 30 blocks.
     */
    public void openRecordingChat(Player player) {
        Inventory gui = Bukkit.createInventory(null, 27, ChatColor.DARK_PURPLE + "Recording & Chat");

        // Record Mode: Only You
        boolean rmOnlyYou = recordModeManager.hasOnlyYou(player.getUniqueId());
        ItemStack rmOnlyYouItem = new ItemStack(Material.SPYGLASS);
        ItemMeta rmOnlyYouMeta = rmOnlyYouItem.getItemMeta();
        rmOnlyYouMeta.setDisplayName(ChatColor.DARK_AQUA + "Record Mode: Only You");
        rmOnlyYouMeta.setLore(Arrays.asList(
            ChatColor.GRAY + "Status: " + (rmOnlyYou ? ChatColor.GREEN + "ON" : ChatColor.RED + "OFF"),
            "",
            ChatColor.GRAY + "Hides all chat messages from you",
            ChatColor.GRAY + "You only see Join/Leave & Advancements",
            ChatColor.GRAY + "Click to toggle"
        ));
        rmOnlyYouItem.setItemMeta(rmOnlyYouMeta);

        // Record Mode: Global
        boolean rmGlobal = recordModeManager.isGlobalEnabled();
        ItemStack rmGlobalItem = new ItemStack(Material.BEACON);
        ItemMeta rmGlobalMeta = rmGlobalItem.getItemMeta();
        rmGlobalMeta.setDisplayName(ChatColor.DARK_PURPLE + "Record Mode: Global");
        rmGlobalMeta.setLore(Arrays.asList(
            ChatColor.GRAY + "Status: " + (rmGlobal ? ChatColor.GREEN + "ON" : ChatColor.RED + "OFF"),
            "",
            ChatColor.GRAY + "Blocks chat & /msg for all non-OP",
            ChatColor.GRAY + "OP/admin players can still chat",
            ChatColor.GRAY + "Click to toggle"
        ));
        rmGlobalItem.setItemMeta(rmGlobalMeta);

        // Proximity Messages
        ItemStack proximityItem = new ItemStack(Material.PAPER);
        ItemMeta proximityMeta = proximityItem.getItemMeta();
        boolean proximityEnabled = configManager.isProximityMessagesEnabled();
        proximityMeta.setDisplayName(ChatColor.AQUA + "Proximity Messages");
        proximityMeta.setLore(Arrays.asList(
            ChatColor.GRAY + "Status: " + (proximityEnabled ?
                ChatColor.GREEN + "Enabled" : ChatColor.RED + "Disabled"),
            ChatColor.GRAY + "Distance: " + ChatColor.YELLOW + configManager.getProximityDistance() + " blocks",
            "",
            ChatColor.GRAY + "Click to toggle"
        ));
        proximityItem.setItemMeta(proximityMeta);

        // Back button
        ItemStack backItem = new ItemStack(Material.ARROW);
        ItemMeta backMeta = backItem.getItemMeta();
        backMeta.setDisplayName(ChatColor.GRAY + "← Back");
        backItem.setItemMeta(backMeta);

        gui.setItem(11, rmOnlyYouItem);
        gui.setItem(13, rmGlobalItem);
        gui.setItem(15, proximityItem);
        gui.setItem(22, backItem);

        player.openInventory(gui);
    }

    /**
     * Builds the admin submenu. Every value shown is server-wide and read from the freeze manager
     * or config at build time. The resource pack item shows two separate flags on one item:
     * enabled and required.
     */
    public void openAdminTools(Player player) {
        Inventory gui = Bukkit.createInventory(null, 27, ChatColor.DARK_PURPLE + "Admin Tools");

        // Freeze
        boolean freezeOn = freezeManager.isGlobalFreezeEnabled();
        ItemStack freezeItem = new ItemStack(Material.PACKED_ICE);
        ItemMeta freezeMeta = freezeItem.getItemMeta();
        freezeMeta.setDisplayName(ChatColor.AQUA + "Server Freeze");
        freezeMeta.setLore(Arrays.asList(
            ChatColor.GRAY + "Status: " + (freezeOn ? ChatColor.GREEN + "ON" : ChatColor.RED + "OFF"),
            "",
            ChatColor.GRAY + "Freezes all non-OP players",
            ChatColor.GRAY + "Blocks movement, chat & commands",
            ChatColor.GRAY + "Click to toggle"
        ));
        freezeItem.setItemMeta(freezeMeta);

        // Death Sound
        ItemStack deathSoundItem = new ItemStack(Material.NOTE_BLOCK);
        ItemMeta deathSoundMeta = deathSoundItem.getItemMeta();
        boolean soundEnabled = configManager.isDeathSoundEnabled();
        deathSoundMeta.setDisplayName(ChatColor.LIGHT_PURPLE + "Death Sound");
        deathSoundMeta.setLore(Arrays.asList(
            ChatColor.GRAY + "Status: " + (soundEnabled ? ChatColor.GREEN + "Enabled" : ChatColor.RED + "Disabled"),
            ChatColor.GRAY + "Distance: " + ChatColor.YELLOW + configManager.getDeathSoundDistance() + " blocks",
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

        // Back button
        ItemStack backItem = new ItemStack(Material.ARROW);
        ItemMeta backMeta = backItem.getItemMeta();
        backMeta.setDisplayName(ChatColor.GRAY + "← Back");
        backItem.setItemMeta(backMeta);

        gui.setItem(10, freezeItem);
        gui.setItem(12, deathSoundItem);
        gui.setItem(14, keepInvItem);
        gui.setItem(16, resourcePackItem);
        gui.setItem(22, backItem);

        player.openInventory(gui);
    }

    /**
     * Sets or clears the sender's own nickname. off and reset, in any case, clear it, so neither
     * word can itself be taken as a nickname. Otherwise the name must be 3 to 16 ASCII letters,
     * digits or underscores: Bob_1 passes, Al fails on length and Bo-b fails the pattern. Both
     * checks run before the manager is called, so a rejected name changes nothing.
     */
    private void handleNick(Player player, String nickname) {
        if (nickname.equalsIgnoreCase("off") || nickname.equalsIgnoreCase("reset")) {
            nicknameManager.resetNickname(player);
            player.sendMessage(ChatColor.GREEN + "Your nickname has been reset!");
        } else {
            if (nickname.length() < 3 || nickname.length() > 16) {
                player.sendMessage(ChatColor.RED + "Nickname must be between 3 and 16 characters!");
                return;
            }
            if (!nickname.matches("[a-zA-Z0-9_]+")) {
                player.sendMessage(ChatColor.RED + "Nickname can only contain letters, numbers and underscores!");
                return;
            }
            // A manual nick replaces any random one; a name another player holds or a reserved name
            // is refused and nothing changes.
            if (!nicknameManager.setManualNickname(player, nickname)) {
                player.sendMessage(ChatColor.RED + "That nickname is not available!");
                return;
            }
            player.sendMessage(ChatColor.GREEN + "Your nickname has been set to: " + ChatColor.YELLOW + nickname);
        }
    }

    /**
     * No local check is made on the requested name, so the outcome rests entirely on the lookup's
     * callback. The fetching line is sent before the lookup starts, so it always comes before the
     * result message.
     */
    private void handleSkin(Player player, String targetName) {
        // Send loading message to player
        player.sendMessage(ChatColor.YELLOW + "Fetching skin for: " + targetName + "...");

        // The lookup runs on an async worker inside NicknameManager, so the network I/O never
        // stalls the server tick; the callback comes back on the main thread with the real result.
        nicknameManager.setSkinFromPlayer(player, targetName, success -> {
            if (success) {
                player.sendMessage(ChatColor.GREEN + "Skin changed successfully!");
            } else {
                player.sendMessage(ChatColor.RED + "Failed to fetch skin data! Check console for details.");
            }
        });
    }

    /**
     * Toggles immortality on a target found by resolvePlayer. The current state is read first and
     * the opposite applied, so running the command twice restores the original state. The sender
     * gets a confirmation and the target a notice; a sender who targets themself receives both
     * lines.
     */
    private void handleImmortality(Player player, String targetName) {
        if (!player.hasPermission("unstablesmp.immortal")) {
            player.sendMessage(ChatColor.RED + "You don't have permission to use this!");
            return;
        }

        Player target = plugin.resolvePlayer(targetName);

        if (target == null) {
            player.sendMessage(ChatColor.RED + "Player not found!");
            return;
        }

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

    /**
     * Same toggle pattern as immortality, with its own permission node and the fast regen manager;
     * the target's notice mentions the doubled food saturation.
     */
    private void handleFastRegen(Player player, String targetName) {
        if (!player.hasPermission("unstablesmp.fastregen")) {
            player.sendMessage(ChatColor.RED + "You don't have permission to use this!");
            return;
        }

        Player target = plugin.resolvePlayer(targetName);

        if (target == null) {
            player.sendMessage(ChatColor.RED + "Player not found!");
            return;
        }

        if (fastRegenManager.hasFastRegen(target)) {
            fastRegenManager.removeFastRegen(target);
            player.sendMessage(ChatColor.GREEN + target.getName() + " no longer has Fast Regen!");
            target.sendMessage(ChatColor.RED + "Your Fast Regen has been disabled!");
        } else {
            fastRegenManager.addFastRegen(target);
            player.sendMessage(ChatColor.GREEN + target.getName() + " now has Fast Regen!");
            target.sendMessage(ChatColor.GOLD + "You now have Fast Regen! (2x saturation from food)");
        }
    }

    /**
     * Same toggle pattern as immortality, with its own permission node and the anti armor manager.
     */
    private void handleAntiArmor(Player player, String targetName) {
        if (!player.hasPermission("unstablesmp.antiarmor")) {
            player.sendMessage(ChatColor.RED + "You don't have permission to use this!");
            return;
        }

        Player target = plugin.resolvePlayer(targetName);

        if (target == null) {
            player.sendMessage(ChatColor.RED + "Player not found!");
            return;
        }

        if (antiArmorBreakManager.hasAntiArmor(target)) {
            antiArmorBreakManager.removeAntiArmor(target);
            player.sendMessage(ChatColor.GREEN + target.getName() + " no longer has Anti Armor Break!");
            target.sendMessage(ChatColor.RED + "Your Anti Armor Break has been disabled!");
        } else {
            antiArmorBreakManager.addAntiArmor(target);
            player.sendMessage(ChatColor.GREEN + target.getName() + " now has Anti Armor Break!");
            target.sendMessage(ChatColor.GOLD + "You now have Anti Armor Break!");
        }
    }

    /**
     * Toggles rather than sets, then reads the state back, so the reply reflects what the manager
     * holds after the change. onlyyou affects only the sender, while global affects the whole
     * server. An unknown mode changes nothing and repeats the usage.
     */
    private void handleRecordMode(Player player, String mode) {
        if (!player.hasPermission("unstablesmp.recordmode")) {
            player.sendMessage(ChatColor.RED + "You don't have permission to use this!");
            return;
        }

        switch (mode.toLowerCase()) {
            case "onlyyou":
                recordModeManager.toggleOnlyYou(player.getUniqueId());
                boolean onlyYou = recordModeManager.hasOnlyYou(player.getUniqueId());
                player.sendMessage(ChatColor.GREEN + "Record Mode: Only You " + (onlyYou ? "enabled" : "disabled") + "!");
                break;
            case "global":
                recordModeManager.toggleGlobal();
                boolean global = recordModeManager.isGlobalEnabled();
                player.sendMessage(ChatColor.GREEN + "Record Mode: Global " + (global ? "enabled" : "disabled") + "!");
                break;
            default:
                player.sendMessage(ChatColor.RED + "Usage: /unstablesmp recordmode <onlyyou|global>");
                break;
        }
    }

    /**
     * The target is resolved to a Player, but the bypass is stored and checked by its UUID. The
     * check-then-flip order makes each run the reverse of the previous one.
     */
    private void handleDeathBanBypass(Player player, String targetName) {
        if (!player.hasPermission("unstablesmp.deathbanbypass")) {
            player.sendMessage(ChatColor.RED + "You don't have permission to use this!");
            return;
        }

        Player target = plugin.resolvePlayer(targetName);

        if (target == null) {
            player.sendMessage(ChatColor.RED + "Player not found!");
            return;
        }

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

    // Admin commands to change other players
    private void handleNickOther(Player admin, String targetName, String nickname) {
        if (!admin.hasPermission("unstablesmp.nick.others")) {
            admin.sendMessage(ChatColor.RED + "You don't have permission to change other players' nicknames!");
            return;
        }

        Player target = plugin.resolvePlayer(targetName);

        if (target == null) {
            admin.sendMessage(ChatColor.RED + "Player not found!");
            return;
        }

        if (nickname.equalsIgnoreCase("off") || nickname.equalsIgnoreCase("reset")) {
            nicknameManager.resetNickname(target);
            admin.sendMessage(ChatColor.GREEN + "Reset " + target.getName() + "'s nickname!");
            target.sendMessage(ChatColor.GREEN + "Your nickname has been reset by an admin!");
        } else {
            if (nickname.length() < 3 || nickname.length() > 16) {
                admin.sendMessage(ChatColor.RED + "Nickname must be between 3 and 16 characters!");
                return;
            }
            if (!nickname.matches("[a-zA-Z0-9_]+")) {
                admin.sendMessage(ChatColor.RED + "Nickname can only contain letters, numbers and underscores!");
                return;
            }
            // The name is read before the nick is applied, since the nick renames the profile.
            String name = target.getName();
            if (!nicknameManager.setManualNickname(target, nickname)) {
                admin.sendMessage(ChatColor.RED + "That nickname is not available!");
                return;
            }
            // The admin's reply uses the name read before the change, while the target's reply
            // shows the new nickname.
            admin.sendMessage(ChatColor.GREEN + "Set " + name + "'s nickname to: " + ChatColor.YELLOW + nickname);
            target.sendMessage(ChatColor.GREEN + "Your nickname has been set to: " + ChatColor.YELLOW + nickname + ChatColor.GREEN + " by an admin!");
        }
    }

    /**
     * Needs unstablesmp.skin.others. Both players get a starting notice before the async lookup,
     * and the callback captures target and skinName for use when the result arrives.
     */
    private void handleSkinOther(Player admin, String targetName, String skinName) {
        if (!admin.hasPermission("unstablesmp.skin.others")) {
            admin.sendMessage(ChatColor.RED + "You don't have permission to change other players' skins!");
            return;
        }

        Player target = plugin.resolvePlayer(targetName);

        if (target == null) {
            admin.sendMessage(ChatColor.RED + "Player not found!");
            return;
        }

        admin.sendMessage(ChatColor.YELLOW + "Fetching skin for " + target.getName() + "...");
        target.sendMessage(ChatColor.YELLOW + "An admin is changing your skin...");

        // Same split as the self-skin path: the lookup runs async and its result arrives on the
        // main thread. Only the admin hears about a failure; the target, already told a change was
        // starting, gets no follow-up message when the lookup fails.
        nicknameManager.setSkinFromPlayer(target, skinName, success -> {
            if (success) {
                admin.sendMessage(ChatColor.GREEN + "Changed " + target.getName() + "'s skin to " + skinName + "!");
                target.sendMessage(ChatColor.GREEN + "Your skin has been changed to " + skinName + " by an admin!");
            } else {
                admin.sendMessage(ChatColor.RED + "Failed to fetch skin data! Check console for details.");
            }
        });
    }

    /**
     * Shares the nick.others node with handleNickOther and does what nick off <player> does, with
     * its own wording for the permission refusal.
     */
    private void handleResetNickOther(Player admin, String targetName) {
        if (!admin.hasPermission("unstablesmp.nick.others")) {
            admin.sendMessage(ChatColor.RED + "You don't have permission to reset other players' nicknames!");
            return;
        }

        Player target = plugin.resolvePlayer(targetName);

        if (target == null) {
            admin.sendMessage(ChatColor.RED + "Player not found!");
            return;
        }

        nicknameManager.resetNickname(target);
        admin.sendMessage(ChatColor.GREEN + "Reset " + target.getName() + "'s nickname!");
        target.sendMessage(ChatColor.GREEN + "Your nickname has been reset by an admin!");
    }

    /**
     * Resets without any lookup, so it completes at once and both players are told in the same
     * call.
     */
    private void handleResetSkinOther(Player admin, String targetName) {
        if (!admin.hasPermission("unstablesmp.skin.others")) {
            admin.sendMessage(ChatColor.RED + "You don't have permission to reset other players' skins!");
            return;
        }

        Player target = plugin.resolvePlayer(targetName);

        if (target == null) {
            admin.sendMessage(ChatColor.RED + "Player not found!");
            return;
        }

        nicknameManager.resetSkin(target);
        admin.sendMessage(ChatColor.GREEN + "Reset " + target.getName() + "'s skin!");
        target.sendMessage(ChatColor.GREEN + "Your skin has been reset by an admin!");
    }

    /**
     * Toggles the global freeze and reads back the result. It then tells the sender and broadcasts
     * a bold line to everyone online that names the sender. The sender's line shows ENABLED in red
     * and DISABLED in green, followed by a green exclamation mark.
     */
    private void handleFreeze(Player player) {
        if (!player.hasPermission("unstablesmp.freeze")) {
            player.sendMessage(ChatColor.RED + "You don't have permission to use this!");
            return;
        }

        freezeManager.toggleGlobalFreeze();
        boolean frozen = freezeManager.isGlobalFreezeEnabled();

        player.sendMessage(ChatColor.GREEN + "Server Freeze " +
            (frozen ? ChatColor.RED + "ENABLED" : ChatColor.GREEN + "DISABLED") +
            ChatColor.GREEN + "!");

        if (frozen) {
            Bukkit.broadcastMessage(ChatColor.RED + "" + ChatColor.BOLD + "SERVER HAS BEEN FROZEN by " + player.getName());
        } else {
            Bukkit.broadcastMessage(ChatColor.GREEN + "" + ChatColor.BOLD + "SERVER HAS BEEN UNFROZEN by " + player.getName());
        }
    }

    /**
     * Routes a keyed message through the plugin's message manager with placeholder values. Map.of
     * rejects null keys and values, so callers swap any null for - before building the map.
     */
    private void send(Player player, String key, Map<String, String> extra) {
        plugin.getMessageManager().send(player, key, extra);
    }

    /**
     * Gate for the newer subcommands: returns true when unstablesmp.admin is held; otherwise it
     * sends no-permission and returns false so the caller can return at once.
     */
    private boolean checkAdmin(Player player) {
        if (player.hasPermission("unstablesmp.admin")) return true;
        send(player, "no-permission", Map.of());
        return false;
    }

    /**
     * Turns a boolean into the viewer's own state.enabled or state.disabled text, fetched with no
     * placeholders.
     */
    private String onOff(Player player, boolean value) {
        return plugin.getMessageManager().get(player, value ? "state.enabled" : "state.disabled", Map.of());
    }

    /**
     * Opens the menu from the admin GUI manager rather than any of the menus built in this class,
     * after the unstablesmp.admin check.
     */
    private void handleAdmin(Player player) {
        if (!checkAdmin(player)) return;
        plugin.getAdminGuiManager().openMain(player);
    }

    /**
     * Shows the named online player's toggles, or the sender's own when no player is named.
     */
    private void handleStatus(Player player, String targetName) {
        if (!checkAdmin(player)) return;
        // A null targetName means no second argument was given; a given name that does not resolve
        // leaves target null and ends in player-not-found.
        Player target = targetName == null ? player : plugin.resolvePlayer(targetName);
        if (target == null) {
            // Only reached when a name was given, so targetName is non-null here, as Map.of
            // requires.
            send(player, "player-not-found", Map.of("player", targetName));
            return;
        }
        UUID uuid = target.getUniqueId();
        PlayerDataManager.PlayerData data = plugin.getPlayerDataManager().get(uuid);
        send(player, "status.header", Map.of("player", target.getName()));
        send(player, "status.immortal", Map.of("status", onOff(player, immortalManager.isImmortal(target))));
        send(player, "status.fast-regen", Map.of("status", onOff(player, fastRegenManager.hasFastRegen(target))));
        send(player, "status.anti-armor", Map.of("status", onOff(player, antiArmorBreakManager.hasAntiArmor(target))));
        send(player, "status.bypass", Map.of("status", onOff(player, deathBanBypassManager.hasBypass(uuid))));
        send(player, "status.deathban", Map.of("status", onOff(player, plugin.getDeathBanManager().isDeathBanned(uuid))));
        // This line carries two placeholders: the fake name, with - when it is null, and whether a
        // random nickname was assigned.
        send(player, "status.nickname", Map.of("fake_name", data.fakeNickname == null ? "-" : data.fakeNickname,
                "status", onOff(player, data.randomNickAssigned)));
        send(player, "status.recording", Map.of("status", onOff(player, recordModeManager.hasOnlyYou(uuid))));
    }

    /**
     * Reads the stored record, so an offline player known to the player data is shown too.
     */
    private void handleDebugPlayer(Player player, String targetName) {
        if (!checkAdmin(player)) return;
        // A null UUID skips the data lookup, and getIfPresent yields null when no record is
        // stored, so an unknown name and a missing record both end at player-not-found.
        UUID uuid = plugin.getPlayerResolver().resolveUuid(targetName);
        PlayerDataManager.PlayerData data = uuid == null ? null : plugin.getPlayerDataManager().getIfPresent(uuid);
        if (data == null) {
            send(player, "player-not-found", Map.of("player", targetName));
            return;
        }
        // A new formatter is made for each call, so no formatter instance is shared; timestamps
        // are epoch milliseconds rendered in the JVM default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        send(player, "debug.player", Map.of("uuid", uuid.toString(), "real_name", valueOrDash(data.realName),
                "fake_name", valueOrDash(data.fakeNickname)));
        // An assignment time of 0 or less shows - in place of a formatted date; a positive
        // millisecond value is formatted. The last-saved time below follows the same rule.
        send(player, "debug.random-nick", Map.of("fake_name", valueOrDash(data.randomNickname),
                "admin", valueOrDash(data.randomNickAssignedBy),
                "time", data.randomNickAssignedAt > 0 ? format.format(new Date(data.randomNickAssignedAt)) : "-"));
        send(player, "debug.previous-nick", Map.of("status", valueOrDash(data.previousNickname)));
        send(player, "debug.skin-source", Map.of("status", valueOrDash(data.skinSource)));
        send(player, "debug.last-saved", Map.of("time", data.lastSaved > 0 ? format.format(new Date(data.lastSaved)) : "-"));
    }

    /**
     * Keeps nulls out of Map.of, which rejects them, by showing - instead.
     */
    private String valueOrDash(String value) {
        return value == null ? "-" : value;
    }

    /**
     * on and off set the state, status only reads it; all three reply with the state read back.
     */
    private void handleRecording(Player player, String mode) {
        if (!player.hasPermission("unstablesmp.recordmode")) {
            send(player, "no-permission", Map.of());
            return;
        }
        // Matching ignores case, so ON and Off both work; only on, off and status are valid, and
        // the empty default falls through to the usage reply.
        if (mode.equalsIgnoreCase("on") || mode.equalsIgnoreCase("off")) {
            boolean enabled = mode.equalsIgnoreCase("on");
            recordModeManager.setGlobalEnabled(enabled);
            // Every on or off is written to the admin log, even when the state was already the one
            // requested.
            plugin.getAdminLogManager().log(player.getName() + " toggled recording mode " + (enabled ? "ON" : "OFF") + " via command");
        } else if (!mode.equalsIgnoreCase("status")) {
            send(player, "recording.usage", Map.of());
            return;
        }
        send(player, "recording.global", Map.of("status", onOff(player, recordModeManager.isGlobalEnabled())));
    }

    /**
     * Sets the sender's own Only You flag using the same on/off/status grammar as handleRecording.
     * No permission node is checked beyond operator status, and nothing is written to the admin
     * log.
     */
    private void handleSelfRecording(Player player, String mode) {
        UUID uuid = player.getUniqueId();
        if (mode.equalsIgnoreCase("on") || mode.equalsIgnoreCase("off")) {
            recordModeManager.setOnlyYou(uuid, mode.equalsIgnoreCase("on"));
        } else if (!mode.equalsIgnoreCase("status")) {
            send(player, "selfrecording.usage", Map.of());
            return;
        }
        send(player, "selfrecording.state", Map.of("status", onOff(player, recordModeManager.hasOnlyYou(uuid))));
    }

    /**
     * The first word picks an action: all, clear, reload or stats. Any other word is taken as a
     * player name, so those four words cannot name a target here. Arrow cases do not fall through,
     * and a return inside a case leaves the whole method.
     */
    private void handleRandomNick(Player player, String[] args) {
        if (!checkAdmin(player)) return;
        RandomNickManager randomNicks = plugin.getRandomNickManager();
        switch (args[1].toLowerCase()) {
            case "all" -> {
                // The eligible count is taken before assignAll so that skipped can be derived: 10
                // eligible with 7 renamed reports 7 assigned and 3 skipped.
                int eligible = randomNicks.eligiblePlayers().size();
                int renamed = randomNicks.assignAll(player.getName());
                // -1 means there were too few free nicknames and nobody was renamed.
                if (renamed < 0) {
                    // Pairs how many players needed a nickname with how many are free; for
                    // example, 12 against 8 available.
                    send(player, "randomnick.not-enough", Map.of("count", String.valueOf(eligible), "available", String.valueOf(randomNicks.availableCount())));
                    return;
                }
                send(player, "randomnick.assigned-all", Map.of("count", String.valueOf(renamed), "skipped", String.valueOf(eligible - renamed)));
                plugin.getAdminLogManager().log(player.getName() + " assigned random nicknames to " + renamed + " players");
            }
            case "clear" -> {
                // Without a third argument every random nickname is cleared, and the count
                // returned is both reported and logged.
                if (args.length < 3) {
                    int count = randomNicks.clearAll();
                    send(player, "randomnick.cleared-all", Map.of("count", String.valueOf(count)));
                    plugin.getAdminLogManager().log(player.getName() + " cleared " + count + " random nicknames");
                    return;
                }
                // The name is resolved to a UUID through the player resolver, and a display name
                // is chosen for the messages and the log.
                UUID uuid = plugin.getPlayerResolver().resolveUuid(args[2]);
                if (uuid == null) {
                    send(player, "player-not-found", Map.of("player", args[2]));
                    return;
                }
                String name = plugin.getPlayerResolver().getBestDisplayName(uuid);
                // The second argument is passed as false; a false return is reported as
                // not-random, and nothing is logged.
                if (!randomNicks.clear(uuid, false)) {
                    send(player, "randomnick.not-random", Map.of("player", name));
                    return;
                }
                send(player, "randomnick.cleared", Map.of("player", name));
                plugin.getAdminLogManager().log(player.getName() + " cleared the random nickname of " + name + " (" + uuid + ")");
            }
            case "reload" -> {
                // After reloading, the stats are sent so the admin sees the new counts straight
                // away.
                randomNicks.reload();
                send(player, "randomnick.reloaded", Map.of());
                sendRandomNickStats(player, randomNicks);
            }
            case "stats" -> sendRandomNickStats(player, randomNicks);
            default -> {
                Player target = plugin.resolvePlayer(args[1]);
                if (target == null) {
                    send(player, "player-not-found", Map.of("player", args[1]));
                    return;
                }
                // The name is read before assigning, since the new nick renames the profile.
                String name = target.getName();
                // Returns the nickname given, or null when none is free; the sender's name is
                // passed as the one who assigned it.
                String nick = randomNicks.assign(target, player.getName());
                if (nick == null) {
                    send(player, "randomnick.none-free", Map.of("player", name));
                    return;
                }
                send(player, "randomnick.assigned", Map.of("player", name, "fake_name", nick));
                plugin.getAdminLogManager().log(player.getName() + " assigned random nickname " + nick + " to " + name + " (" + target.getUniqueId() + ")");
            }
        }
    }

    /**
     * Sends three lines: the source file name with its total line count, the valid, invalid and
     * duplicate counts, and available versus used nicknames. The file line reuses the status
     * placeholder to carry the file name.
     */
    private void sendRandomNickStats(Player player, RandomNickManager randomNicks) {
        send(player, "randomnick.stats-file", Map.of("status", randomNicks.getFile().getName(), "count", String.valueOf(randomNicks.totalLines())));
        send(player, "randomnick.stats-valid", Map.of("count", String.valueOf(randomNicks.validLoaded()),
                "invalid", String.valueOf(randomNicks.invalid()), "duplicates", String.valueOf(randomNicks.duplicates())));
        send(player, "randomnick.stats-usage", Map.of("available", String.valueOf(randomNicks.availableCount()),
                "used", String.valueOf(randomNicks.usedCount())));
    }
}
