// Stand-in for the Bukkit API (org.bukkit.WeatherType), part of the host server that is not served here.
package org.bukkit;

public enum WeatherType {
    DOWNFALL, CLEAR
}
