// Stand-in for the ACF command framework (BaseCommand), which no registry serves here.
package com.ralrolix.lib.aikar.commands;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Superclass of annotated command classes; PaperCommandManager.registerCommand reads their annotations. */
public abstract class BaseCommand {
    // Filled by the manager: one entry per method reachable under the class's root command.
    final List<RegisteredCommand> registeredCommands = new ArrayList<>();

    public List<RegisteredCommand> getRegisteredCommands() {
        return Collections.unmodifiableList(this.registeredCommands);
    }
}
