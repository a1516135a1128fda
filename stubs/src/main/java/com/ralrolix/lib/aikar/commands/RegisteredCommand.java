// Stand-in for the ACF command framework (RegisteredCommand), which no registry serves here.
package com.ralrolix.lib.aikar.commands;

import com.ralrolix.lib.aikar.commands.annotation.Optional;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

/** One command method as reached from one root command: parses the arguments and invokes the method. */
public class RegisteredCommand {
    private static final List<Class<?>> ARGUMENT_TYPES = Arrays.asList(String.class, int.class, Integer.class,
            double.class, Double.class, boolean.class, Boolean.class);

    private final BaseCommand owner;
    private final Method method;
    private final String prefSubCommand;
    private final Set<String> permissions;
    private final String syntax;
    private final String help;

    RegisteredCommand(BaseCommand owner, Method method, String prefSubCommand, Set<String> permissions, String syntax,
            String help) {
        // Only String, int, double and boolean parameters (boxed or not) and a leading
        // CommandSender are accepted; any other type throws here, unlike ACF, which resolves many
        // more types, such as players, through its context resolvers.
        final Parameter[] parameters = method.getParameters();
        for (int i = 0; i < parameters.length; i++) {
            final Class<?> type = parameters[i].getType();
            if (!ARGUMENT_TYPES.contains(type) && !(i == 0 && CommandSender.class.isAssignableFrom(type))) {
                throw new IllegalArgumentException("Unsupported parameter " + type.getName() + " in " + method);
            }
        }
        method.setAccessible(true);
        this.owner = owner;
        this.method = method;
        this.prefSubCommand = prefSubCommand;
        this.permissions = Collections.unmodifiableSet(permissions);
        this.syntax = syntax;
        this.help = help;
    }

    /** The subcommand words, e.g. "plot create"; "" for a root's own handler. */
    public String getPrefSubCommand() {
        return this.prefSubCommand;
    }

    public Set<String> getRequiredPermissions() {
        return this.permissions;
    }

    public String getSyntaxText() {
        return this.syntax;
    }

    public String getHelpText() {
        return this.help;
    }

    boolean hasPermission(CommandSender sender) {
        for (String permission : this.permissions) {
            if (!sender.hasPermission(permission)) {
                return false;
            }
        }
        return true;
    }

    String getUsage(String label) {
        final String subCommand = this.prefSubCommand.isEmpty() ? "" : " " + this.prefSubCommand;
        return "/" + label + subCommand + (this.syntax.isEmpty() ? "" : " " + this.syntax);
    }

    /** Runs the method for the arguments after the subcommand words. */
    void execute(CommandSender sender, String label, String[] args) {
        if (!this.hasPermission(sender)) {
            sender.sendMessage(ChatColor.RED + "I'm sorry, but you do not have permission to perform this command.");
            return;
        }
        final Parameter[] parameters = this.method.getParameters();
        final Object[] values = new Object[parameters.length];
        int first = 0;
        if (parameters.length > 0 && CommandSender.class.isAssignableFrom(parameters[0].getType())) {
            if (!parameters[0].getType().isInstance(sender)) {
                sender.sendMessage(ChatColor.RED + "This command can only be used by players.");
                return;
            }
            values[0] = sender;
            first = 1;
        }
        int next = 0;
        for (int i = first; i < parameters.length; i++) {
            final Class<?> type = parameters[i].getType();
            if (next >= args.length) {
                if (!parameters[i].isAnnotationPresent(Optional.class)) {
                    sender.sendMessage(ChatColor.RED + "Usage: " + this.getUsage(label));
                    return;
                }
                // null, or the zero value of a primitive
                values[i] = type.isPrimitive() ? Array.get(Array.newInstance(type, 1), 0) : null;
            } else if (type == String.class && i == parameters.length - 1) {
                // the last String takes the rest of the line
                values[i] = String.join(" ", Arrays.copyOfRange(args, next, args.length));
                next = args.length;
            } else {
                try {
                    values[i] = parse(type, args[next++]);
                } catch (IllegalArgumentException e) {
                    sender.sendMessage(ChatColor.RED + (type == boolean.class || type == Boolean.class
                            ? "Please specify true or false." : "Please specify a valid number."));
                    sender.sendMessage(ChatColor.RED + "Usage: " + this.getUsage(label));
                    return;
                }
            }
        }
        try {
            this.method.invoke(this.owner, values);
        } catch (ReflectiveOperationException e) {
            (e instanceof InvocationTargetException ? e.getCause() : e).printStackTrace();
            sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command.");
        }
    }

    private static Object parse(Class<?> type, String arg) {
        if (type == int.class || type == Integer.class) {
            return Integer.parseInt(arg);
        }
        if (type == double.class || type == Double.class) {
            return Double.parseDouble(arg);
        }
        if (type == boolean.class || type == Boolean.class) {
            if (!arg.equalsIgnoreCase("true") && !arg.equalsIgnoreCase("false")) {
                throw new IllegalArgumentException(arg);
            }
            return Boolean.parseBoolean(arg);
        }
        return arg;
    }
}
