/*
 * Tracks global recording mode and each player's self-recording flag, and turns them into three
 * per-world game rules: command feedback, command-block output and advancement announcements.
 * Every change calls updateGameRules, which on the next tick decides what to hide, saves each
 * world's original values once before overriding them, and restores them when nothing needs
 * hiding. oldRules holds those originals by world UID and is shared with restore.
 */
package pl.zalrora.unstablesmp;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameRule;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class RecordModeManager {
    private final UnstableSMP plugin;
    private final PlayerDataManager dataManager;
    private final Map<UUID, RuleState> oldRules = new HashMap<>();
    private boolean globalEnabled;

    public RecordModeManager(UnstableSMP plugin, PlayerDataManager dataManager) {
        this.plugin = plugin;
        this.dataManager = dataManager;
        // Either config key turns global mode on; setGlobalEnabled writes both so they stay in
        // step.
        this.globalEnabled = plugin.getConfig().getBoolean("recording-mode.enabled", false)
                || plugin.getConfig().getBoolean("record-mode.global", false);
        updateGameRules();
    }

    public void setPlugin(JavaPlugin ignored) {}

    public boolean hasOnlyYou(UUID uuid) { return dataManager.get(uuid).selfRecording; }
    public void toggleOnlyYou(UUID uuid) { setOnlyYou(uuid, !hasOnlyYou(uuid)); }
    public void addOnlyYou(UUID uuid) { setOnlyYou(uuid, true); }
    public void removeOnlyYou(UUID uuid) { setOnlyYou(uuid, false); }
    public void setOnlyYou(UUID uuid, boolean enabled) {
        dataManager.get(uuid).selfRecording = enabled;
        dataManager.save(uuid);
        updateGameRules();
    }

    public boolean isGlobalEnabled() { return globalEnabled; }
    public void setGlobalEnabled(boolean enabled) {
        globalEnabled = enabled;
        plugin.getConfig().set("recording-mode.enabled", enabled);
        plugin.getConfig().set("record-mode.global", enabled);
        plugin.saveConfig();
        updateGameRules();
    }
    public void toggleGlobal() { setGlobalEnabled(!globalEnabled); }

    /**
     * A player with no stored data starts in self-recording mode when the default is on; otherwise
     * the rules are just recalculated.
     */
    public void reapplyOnJoin(Player player) {
        if (!dataManager.hasData(player.getUniqueId())
                && plugin.getConfig().getBoolean("self-recording-mode.enabled-by-default", false)) {
            setOnlyYou(player.getUniqueId(), true);
        } else updateGameRules();
    }

    /**
     * One tick later updateGameRules schedules its own task, so the rules are recalculated two
     * ticks after the quit.
     */
    public void handleQuit() {
        Bukkit.getScheduler().runTask(plugin, this::updateGameRules);
    }

    private void updateGameRules() {
        Bukkit.getScheduler().runTask(plugin, () -> {
            boolean selfRecordingActive = Bukkit.getOnlinePlayers().stream()
                    .anyMatch(player -> dataManager.get(player.getUniqueId()).selfRecording);
            boolean hideCommandFeedback = globalEnabled
                    && plugin.getConfig().getBoolean("recording-mode.commands.hide-command-feedback", true);
            // Game rules are per world, so one online player in self-recording mode hides feedback
            // for everyone.
            hideCommandFeedback |= selfRecordingActive
                    && plugin.getConfig().getBoolean("self-recording-mode.hide-command-feedback", true);
            boolean hideCommandBlockOutput = globalEnabled
                    && plugin.getConfig().getBoolean("recording-mode.commands.hide-admin-command-feedback", true);
            hideCommandBlockOutput |= selfRecordingActive
                    && plugin.getConfig().getBoolean("self-recording-mode.hide-admin-command-feedback", true);
            // Advancement messages are hidden only by global mode, unless the config says to show
            // them.
            boolean hideAdvancements = globalEnabled
                    && !plugin.getConfig().getBoolean("recording-mode.messages.show-advancement-messages", false);
            for (World world : Bukkit.getWorlds()) {
                // When nothing needs hiding, the saved originals are written back and forgotten.
                if (!hideCommandFeedback && !hideCommandBlockOutput && !hideAdvancements) {
                    restore(world);
                    continue;
                }
                // Originals are captured only the first time, so later updates never save values
                // that were already overridden to false.
                oldRules.computeIfAbsent(world.getUID(), ignored -> new RuleState(
                        world.getGameRuleValue(GameRule.SEND_COMMAND_FEEDBACK),
                        world.getGameRuleValue(GameRule.COMMAND_BLOCK_OUTPUT),
                        world.getGameRuleValue(GameRule.ANNOUNCE_ADVANCEMENTS)));
                RuleState state = oldRules.get(world.getUID());
                // A rule that is not hidden gets its saved original back; with only self-recording
                // active, feedback and block output become false while announcements keep their
                // original value.
                world.setGameRule(GameRule.SEND_COMMAND_FEEDBACK,
                        hideCommandFeedback ? false : state.commandFeedback);
                world.setGameRule(GameRule.COMMAND_BLOCK_OUTPUT,
                        hideCommandBlockOutput ? false : state.commandBlockOutput);
                world.setGameRule(GameRule.ANNOUNCE_ADVANCEMENTS,
                        hideAdvancements ? false : state.advancements);
            }
        });
    }

    private void restore(World world) {
        RuleState state = oldRules.remove(world.getUID());
        if (state == null) return;
        if (state.commandFeedback != null) world.setGameRule(GameRule.SEND_COMMAND_FEEDBACK, state.commandFeedback);
        if (state.commandBlockOutput != null) world.setGameRule(GameRule.COMMAND_BLOCK_OUTPUT, state.commandBlockOutput);
        if (state.advancements != null) world.setGameRule(GameRule.ANNOUNCE_ADVANCEMENTS, state.advancements);
    }

    /**
     * Unlike setGlobalEnabled, this neither saves the config nor recalculates, so self-recording
     * flags take effect again only at the next update.
     */
    public void clearAll() {
        globalEnabled = false;
        for (World world : Bukkit.getWorlds()) restore(world);
    }

    /**
     * Original rule values of one world; Boolean, so a value that could not be read may be null
     * and is then skipped by restore.
     */
    private record RuleState(Boolean commandFeedback, Boolean commandBlockOutput, Boolean advancements) {}
}
