// Stand-in server: the console as a command sender; its messages print as "[Console] text".
package org.bukkit.craftbukkit;

import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.ChatColor;
import org.bukkit.command.ConsoleCommandSender;

public final class CraftConsoleCommandSender implements ConsoleCommandSender {
    private final CraftServer server;
    private final Spigot spigot = new Spigot() {
        @Override
        public void sendMessage(BaseComponent... components) {
            CraftConsoleCommandSender.this.sendMessage(server.getChat().render(components, null));
        }
    };

    CraftConsoleCommandSender(CraftServer server) {
        this.server = server;
    }

    @Override
    public void sendMessage(String message) {
        for (String line : ChatColor.stripColor(message).split("\n", -1)) {
            server.print("[Console] " + line);
        }
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public Spigot spigot() {
        return spigot;
    }

    @Override
    public boolean hasPermission(String name) {
        return true;
    }

    @Override
    public boolean isOp() {
        return true;
    }
}
