// Stand-in for the ACF command framework (RootCommand), which no registry serves here.
package com.ralrolix.lib.aikar.commands;

import java.util.List;

/** A top-level command (e.g. "gd") and the command classes that add to it. */
public interface RootCommand {
    List<BaseCommand> getChildren();
}
