package com.ralrolix.gui.inventory;

import com.ralrolix.lib.kyori.adventure.text.Component;

import java.util.List;
import java.util.function.Consumer;

import org.bukkit.command.CommandSender;

/**
 * One option definition's entry in the option menu: the stored value it was built from, its
 * status line, its click hints and the action run when it is clicked.
 */
public class InventoryOptionData {

    private final String currentValue;
    private final Component value;
    private final List<Component> lore;
    private final Consumer<CommandSender> consumer;

    public InventoryOptionData(String currentValue, Component value, List<Component> lore, Consumer<CommandSender> consumer) {
        this.currentValue = currentValue;
        this.value = value;
        this.lore = lore;
        this.consumer = consumer;
    }

    public String getCurrentValue() {
        return this.currentValue;
    }

    public Component getValue() {
        return this.value;
    }

    public List<Component> getLore() {
        return this.lore;
    }

    public Consumer<CommandSender> getConsumer() {
        return this.consumer;
    }
}
