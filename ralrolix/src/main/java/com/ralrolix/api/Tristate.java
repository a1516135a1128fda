/*
 * Three-valued truth; fromBoolean never yields UNDEFINED.
 */
package com.ralrolix.api;

public enum Tristate {
    TRUE,
    FALSE,
    UNDEFINED;

    public static Tristate fromBoolean(boolean value) {
        return value ? TRUE : FALSE;
    }
}
