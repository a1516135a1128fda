package com.ralrolix.gui.inventory;

import com.ralrolix.lib.kyori.adventure.text.Component;

import java.util.function.Consumer;

import org.bukkit.command.CommandSender;

/**
 * One flag definition's entry in the flag menu: its status line, its hover text and the action
 * run when it is clicked.
 */
public class InventoryFlagData {

    private final Component value;
    private final Component lore;
    private final Consumer<CommandSender> consumer;

    public InventoryFlagData(Component value, Component lore, Consumer<CommandSender> consumer) {
        this.value = value;
        this.lore = lore;
        this.consumer = consumer;
    }

    public Component getValue() {
        return this.value;
    }

    public Component getLore() {
        return this.lore;
    }

    public Consumer<CommandSender> getConsumer() {
        return this.consumer;
    }
}
