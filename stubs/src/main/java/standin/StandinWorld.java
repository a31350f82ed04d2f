// Stand-in server/console for this project's tests and console: a world with a name, a spawn and game rules.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.GameRule;
import org.bukkit.Location;
import org.bukkit.World;

final class StandinWorld implements World {
    private final String name;
    private final UUID uid;
    final Map<GameRule<?>, Object> rules = new LinkedHashMap<>();

    StandinWorld(String name) {
        this.name = name;
        this.uid = UUID.nameUUIDFromBytes(("world:" + name).getBytes(StandardCharsets.UTF_8));
        rules.put(GameRule.SEND_COMMAND_FEEDBACK, true);
        rules.put(GameRule.COMMAND_BLOCK_OUTPUT, true);
        rules.put(GameRule.ANNOUNCE_ADVANCEMENTS, true);
        rules.put(GameRule.KEEP_INVENTORY, false);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUID() {
        return uid;
    }

    @Override
    public Location getSpawnLocation() {
        return new Location(this, 0, 64, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getGameRuleValue(GameRule<T> rule) {
        // Null for any rule but the four set above, unlike a real world, which has a value for
        // every rule.
        return (T) rules.get(rule);
    }

    @Override
    public <T> boolean setGameRule(GameRule<T> rule, T newValue) {
        rules.put(rule, newValue);
        return true;
    }
}
