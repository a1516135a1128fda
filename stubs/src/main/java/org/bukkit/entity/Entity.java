// Stand-in for the Bukkit API (org.bukkit.entity.Entity), part of the host server that is not served here.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public interface Entity extends CommandSender {
    UUID getUniqueId();

    Location getLocation();

    World getWorld();

    boolean teleport(Location location);

    @Override
    Spigot spigot();

    abstract class Spigot extends CommandSender.Spigot {
    }
}
