// Stand-in for the ACF command framework (PaperCommandManager), which no registry serves here.
package com.ralrolix.lib.aikar.commands;

import com.ralrolix.lib.aikar.commands.annotation.CommandAlias;
import com.ralrolix.lib.aikar.commands.annotation.CommandCompletion;
import com.ralrolix.lib.aikar.commands.annotation.CommandPermission;
import com.ralrolix.lib.aikar.commands.annotation.Default;
import com.ralrolix.lib.aikar.commands.annotation.Description;
import com.ralrolix.lib.aikar.commands.annotation.Subcommand;
import com.ralrolix.lib.aikar.commands.annotation.Syntax;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

/**
 * Reads the annotations of command classes and puts one server command per label into the server's CommandMap.
 * A class @CommandAlias names a root command (first alias) and its labels; @Subcommand/@Default methods run under
 * it; a method @CommandAlias adds standalone labels that run the method directly.
 */
public class PaperCommandManager {
    private final Plugin plugin;
    private final CommandReplacements replacements = new CommandReplacements();
    private final CommandCompletions completions = new CommandCompletions();
    // every label (lower case) to its root; the labels of one root share it
    private final Map<String, Root> roots = new HashMap<>();

    public PaperCommandManager(Plugin plugin) {
        this.plugin = plugin;
    }

    public CommandReplacements getCommandReplacements() {
        return this.replacements;
    }

    public CommandCompletions getCommandCompletions() {
        return this.completions;
    }

    /** Null if no command has that label. */
    public RootCommand getRootCommand(String name) {
        return this.roots.get(name.toLowerCase(Locale.ROOT));
    }

    public void registerCommand(BaseCommand command) {
        final Class<?> type = command.getClass();
        final CommandAlias classAlias = type.getAnnotation(CommandAlias.class);
        final Root classRoot = classAlias == null ? null : this.attach(classAlias.value(), command);
        for (Method method : type.getMethods()) {
            final Subcommand subcommand = method.getAnnotation(Subcommand.class);
            final CommandAlias methodAlias = method.getAnnotation(CommandAlias.class);
            final boolean isDefault = method.isAnnotationPresent(Default.class);
            if (subcommand == null && methodAlias == null && !isDefault) {
                continue;
            }
            final Set<String> permissions = new LinkedHashSet<>();
            this.addPermission(permissions, type.getAnnotation(CommandPermission.class));
            this.addPermission(permissions, method.getAnnotation(CommandPermission.class));
            final Syntax syntax = method.getAnnotation(Syntax.class);
            final String syntaxText = syntax == null ? "" : syntax.value();
            final Description description = method.getAnnotation(Description.class);
            final String help = description == null ? "" : this.replacements.replace(description.value());
            this.checkCompletions(method);
            if (subcommand != null || isDefault) {
                if (classRoot == null) {
                    throw new IllegalArgumentException(method + " has @Subcommand or @Default but its class has no @CommandAlias");
                }
                final String words = subcommand == null ? "" : String.join(" ",
                        this.replacements.replace(subcommand.value()).trim().toLowerCase(Locale.ROOT).split("\\s+"));
                final RegisteredCommand registered = new RegisteredCommand(command, method, words, permissions,
                        syntaxText, help);
                classRoot.commands.put(words, registered);
                command.registeredCommands.add(registered);
            }
            if (methodAlias != null) {
                final Root root = this.attach(methodAlias.value(), command);
                root.commands.put("", new RegisteredCommand(command, method, "", permissions, syntaxText, help));
            }
        }
    }

    // The root named by the first alias (created if new), with every alias as its label.
    private Root attach(String aliasValue, BaseCommand command) {
        final List<String> labels = new ArrayList<>();
        for (String alias : this.replacements.replace(aliasValue).split("\\|")) {
            if (!alias.isBlank()) {
                labels.add(alias.trim().toLowerCase(Locale.ROOT));
            }
        }
        if (labels.isEmpty()) {
            throw new IllegalArgumentException("Empty @CommandAlias in " + command.getClass().getName());
        }
        Root root = this.roots.get(labels.get(0));
        if (root == null) {
            root = new Root();
        }
        for (String label : labels) {
            if (this.roots.putIfAbsent(label, root) == null) {
                Bukkit.getServer().getCommandMap().register(this.plugin.getName().toLowerCase(Locale.ROOT), new LabelCommand(label, root));
            }
        }
        if (!root.children.contains(command)) {
            root.children.add(command);
        }
        return root;
    }

    private void addPermission(Set<String> permissions, CommandPermission permission) {
        if (permission != null && !permission.value().isEmpty()) {
            permissions.add(this.replacements.replace(permission.value()));
        }
    }

    // One entry per argument; `@id` entries must name a registered completion.
    private void checkCompletions(Method method) {
        // This is the only place this class uses the completion handlers: an `@id` with no
        // registered handler fails registration here, and no handler is ever asked for
        // suggestions. ACF, by contrast, calls these handlers to complete arguments while the
        // player types.
        final CommandCompletion completion = method.getAnnotation(CommandCompletion.class);
        if (completion == null) {
            return;
        }
        for (String id : completion.value().trim().split("\\s+")) {
            if (id.startsWith("@") && this.completions.getHandler(id.substring(1)) == null) {
                throw new IllegalStateException("Completion " + id + " of " + method + " is not registered");
            }
        }
    }

    private static final class Root implements RootCommand {
        private final List<BaseCommand> children = new ArrayList<>();
        // subcommand words ("" for the root's own handler) to the command
        private final Map<String, RegisteredCommand> commands = new TreeMap<>();

        @Override
        public List<BaseCommand> getChildren() {
            return Collections.unmodifiableList(this.children);
        }

        // The longest subcommand that the arguments start with wins.
        private void dispatch(CommandSender sender, String label, String[] rawArgs) {
            final String[] args = Arrays.stream(rawArgs).filter(arg -> !arg.isEmpty()).toArray(String[]::new);
            for (int words = args.length; words >= 0; words--) {
                final String key = String.join(" ", Arrays.copyOfRange(args, 0, words)).toLowerCase(Locale.ROOT);
                final RegisteredCommand command = this.commands.get(key);
                if (command != null) {
                    command.execute(sender, label, Arrays.copyOfRange(args, words, args.length));
                    return;
                }
            }
            sender.sendMessage(ChatColor.RED + "Unknown command. Commands of /" + label + ":");
            for (RegisteredCommand command : this.commands.values()) {
                if (command.hasPermission(sender)) {
                    sender.sendMessage(ChatColor.YELLOW + command.getUsage(label));
                }
            }
        }
    }

    // The server command of one label.
    private static final class LabelCommand extends Command {
        private final Root root;

        private LabelCommand(String label, Root root) {
            super(label);
            this.root = root;
        }

        @Override
        public boolean execute(CommandSender sender, String commandLabel, String[] args) {
            this.root.dispatch(sender, commandLabel, args);
            return true;
        }
    }
}
