// Stand-in for the Bukkit API (org.bukkit.plugin.InvalidDescriptionException), part of the host server that is not served here.
package org.bukkit.plugin;

public class InvalidDescriptionException extends Exception {
    public InvalidDescriptionException(String message) {
        super(message);
    }
}
