// Stand-in for the ACF command framework (completion handler), which no registry serves here.
package com.ralrolix.lib.aikar.commands;

import java.util.Collection;

@FunctionalInterface
public interface CommandCompletionHandler {
    Collection<String> getCompletions(CommandCompletionContext context);
}
