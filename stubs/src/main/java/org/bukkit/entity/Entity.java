// Stand-in of the Bukkit API interface org.bukkit.entity.Entity (only the members this project calls).
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Nameable;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public interface Entity extends CommandSender, Nameable {
    Location getLocation();

    World getWorld();

    boolean teleport(Location location);

    UUID getUniqueId();

    void setCustomNameVisible(boolean flag);
}
