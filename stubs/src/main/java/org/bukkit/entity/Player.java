// Stand-in of the Paper API interface org.bukkit.entity.Player (only the members this project calls).
package org.bukkit.entity;

import java.util.Locale;

import com.destroystokyo.paper.profile.PlayerProfile;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.plugin.Plugin;

public interface Player extends HumanEntity, OfflinePlayer {
    String getDisplayName();

    void setDisplayName(String name);

    String getPlayerListName();

    void setPlayerListName(String name);

    void kickPlayer(String message);

    boolean performCommand(String command);

    void playSound(Location location, Sound sound, float volume, float pitch);

    void hidePlayer(Plugin plugin, Player player);

    void showPlayer(Plugin plugin, Player player);

    int getViewDistance();

    void setViewDistance(int viewDistance);

    int getSendViewDistance();

    void setSendViewDistance(int viewDistance);

    int getSimulationDistance();

    void setSimulationDistance(int simulationDistance);

    Locale locale();

    PlayerProfile getPlayerProfile();

    void setPlayerProfile(PlayerProfile profile);

    void setResourcePack(String url, byte[] hash, String prompt, boolean force);
}
