/*
 * Declares the preset flags, each a GDFlag built from its name, and finds one by name through a
 * private list; a constant left out of that list cannot be found.
 */
package com.ralrolix.api.permission.flag;

import com.ralrolix.permission.flag.GDFlag;

import java.util.Arrays;
import java.util.List;

/**
 * The flags the presets use.
 */
public final class Flags {

    public static final Flag BLOCK_BREAK = new GDFlag("block-break");
    public static final Flag BLOCK_PLACE = new GDFlag("block-place");
    public static final Flag INTERACT_BLOCK_SECONDARY = new GDFlag("interact-block-secondary");
    public static final Flag INTERACT_INVENTORY = new GDFlag("interact-inventory");
    public static final Flag EXPLOSION_BLOCK = new GDFlag("explosion-block");
    public static final Flag ENTER_CLAIM = new GDFlag("enter-claim");
    public static final Flag EXIT_CLAIM = new GDFlag("exit-claim");
    public static final Flag COMMAND_EXECUTE = new GDFlag("command-execute");
    public static final Flag ENTITY_TELEPORT_FROM = new GDFlag("entity-teleport-from");
    public static final Flag ENTITY_TELEPORT_TO = new GDFlag("entity-teleport-to");

    /**
     * Searched in this order; the names are distinct, so order does not change the result.
     */
    private static final List<Flag> ALL = Arrays.asList(BLOCK_BREAK, BLOCK_PLACE, INTERACT_BLOCK_SECONDARY, INTERACT_INVENTORY,
            EXPLOSION_BLOCK, ENTER_CLAIM, EXIT_CLAIM, COMMAND_EXECUTE, ENTITY_TELEPORT_FROM, ENTITY_TELEPORT_TO);

    /**
     * Private: the class only holds constants.
     */
    private Flags() {
    }

    /**
     * The flag of that name, or null.
     */
    public static Flag getFlag(String name) {
        for (Flag flag : ALL) {
            // Case is ignored, so "Block-Break" finds BLOCK_BREAK; a null name matches nothing.
            if (flag.getName().equalsIgnoreCase(name)) {
                return flag;
            }
        }
        // Unknown names give null rather than an exception, so callers must check.
        return null;
    }
}
