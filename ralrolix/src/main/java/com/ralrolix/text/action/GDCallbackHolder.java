package com.ralrolix.text.action;

import com.ralrolix.RalroLixPlugin;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/**
 * Keeps the actions behind clickable chat text. Each action gets an id, and clicking the text runs
 * "/<root> callback <id>", which CommandCallback hands to {@link #runCallback}.
 */
public class GDCallbackHolder {

    private static final GDCallbackHolder instance = new GDCallbackHolder();

    private final Map<UUID, Callback> callbacks = new ConcurrentHashMap<>();

    public static GDCallbackHolder getInstance() {
        return instance;
    }

    /**
     * An action anyone may run, as often as they click.
     */
    public String createCallbackRunCommand(Consumer<CommandSender> consumer) {
        return this.createCallbackRunCommand(null, consumer, false);
    }

    /**
     * An action only the given sender may run; with oneTime it is dropped after its first run.
     */
    public String createCallbackRunCommand(CommandSender sender, Consumer<CommandSender> consumer, boolean oneTime) {
        final UUID id = UUID.randomUUID();
        this.callbacks.put(id, new Callback(sender == null ? null : senderKey(sender), consumer, oneTime));
        final String rootAlias = RalroLixPlugin.getGlobalConfig().getData().command.rootCommandAliases.split("\\|")[0].trim();
        return "/" + rootAlias + " callback " + id;
    }

    /**
     * Runs the action with that id for the sender. Returns false when the id is unknown or used up,
     * or the action belongs to someone else.
     */
    public boolean runCallback(CommandSender sender, UUID id) {
        final Callback callback = this.callbacks.get(id);
        if (callback == null || (callback.owner != null && !callback.owner.equals(senderKey(sender)))) {
            return false;
        }
        // remove() decides a race between two clicks on a one-time action.
        if (callback.oneTime && this.callbacks.remove(id) == null) {
            return false;
        }
        callback.consumer.accept(sender);
        return true;
    }

    private static String senderKey(CommandSender sender) {
        return sender instanceof Entity ? ((Entity) sender).getUniqueId().toString() : sender.getName();
    }

    private static final class Callback {

        private final String owner;
        private final Consumer<CommandSender> consumer;
        private final boolean oneTime;

        private Callback(String owner, Consumer<CommandSender> consumer, boolean oneTime) {
            this.owner = owner;
            this.consumer = consumer;
            this.oneTime = oneTime;
        }
    }
}
