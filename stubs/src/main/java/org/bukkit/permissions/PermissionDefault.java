// Stand-in for the Bukkit API (org.bukkit.permissions.PermissionDefault), part of the host server that is not served here.
package org.bukkit.permissions;

import java.util.Locale;

public enum PermissionDefault {
    TRUE, FALSE, OP, NOT_OP;

    public boolean getValue(boolean op) {
        switch (this) {
            case TRUE:
                return true;
            case OP:
                return op;
            case NOT_OP:
                return !op;
            default:
                return false;
        }
    }

    /** Parses a plugin.yml "default:" value (true, false, op, not op and their usual spellings); null if unknown. */
    public static PermissionDefault getByName(String name) {
        switch (name.toLowerCase(Locale.ROOT).replaceAll("[^a-z!]", "")) {
            case "true":
                return TRUE;
            case "false":
                return FALSE;
            case "op":
            case "isop":
            case "operator":
            case "isoperator":
                return OP;
            case "notop":
            case "!op":
            case "notoperator":
            case "!operator":
                return NOT_OP;
            default:
                return null;
        }
    }
}
