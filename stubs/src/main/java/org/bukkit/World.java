// Stand-in of the Bukkit API interface org.bukkit.World (only the members this project calls).
package org.bukkit;

import java.util.UUID;

public interface World {
    String getName();

    UUID getUID();

    Location getSpawnLocation();

    <T> T getGameRuleValue(GameRule<T> rule);

    <T> boolean setGameRule(GameRule<T> rule, T newValue);
}
