// Stand-in of the Bukkit API class org.bukkit.GameRule (only the rules this project uses).
package org.bukkit;

public final class GameRule<T> {
    public static final GameRule<Boolean> ANNOUNCE_ADVANCEMENTS = new GameRule<>("announceAdvancements");
    public static final GameRule<Boolean> COMMAND_BLOCK_OUTPUT = new GameRule<>("commandBlockOutput");
    public static final GameRule<Boolean> KEEP_INVENTORY = new GameRule<>("keepInventory");
    public static final GameRule<Boolean> SEND_COMMAND_FEEDBACK = new GameRule<>("sendCommandFeedback");

    private final String name;

    private GameRule(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
