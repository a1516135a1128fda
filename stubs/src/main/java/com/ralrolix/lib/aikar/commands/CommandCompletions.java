// Stand-in for the ACF command framework (CommandCompletions and its completion handler), which no registry serves here.
package com.ralrolix.lib.aikar.commands;

import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** Named completions, referred to as `@id` in @CommandCompletion. */
public class CommandCompletions {
    private final Map<String, CommandCompletionHandler> handlers = new HashMap<>();

    CommandCompletions() {
    }

    public void registerCompletion(String id, CommandCompletionHandler handler) {
        this.handlers.put(id.toLowerCase(Locale.ROOT), handler);
    }

    CommandCompletionHandler getHandler(String id) {
        return this.handlers.get(id.toLowerCase(Locale.ROOT));
    }

    @FunctionalInterface
    public interface CommandCompletionHandler {
        Collection<String> getCompletions(CommandCompletionContext context);
    }
}
