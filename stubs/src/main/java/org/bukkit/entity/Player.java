// Stand-in for the Bukkit API (org.bukkit.entity.Player), part of the host server that is not served here.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.WeatherType;
import org.bukkit.block.data.BlockData;

public interface Player extends HumanEntity, OfflinePlayer {
    @Override
    String getName();

    String getDisplayName();

    Location getEyeLocation();

    @Override
    boolean isOnline();

    @Override
    boolean isOp();

    void updateInventory();

    boolean performCommand(String command);

    void sendBlockChange(Location location, BlockData block);

    void setPlayerWeather(WeatherType type);

    WeatherType getPlayerWeather();

    void resetPlayerWeather();

    @Override
    Spigot spigot();

    abstract class Spigot extends Entity.Spigot {
    }
}
