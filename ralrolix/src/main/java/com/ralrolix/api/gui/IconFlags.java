/*
 * Icon display flags; getName gives the lower-case constant, e.g. "hide_enchants".
 */
package com.ralrolix.api.gui;

public enum IconFlags implements IconFlag {
    HIDE_ATTRIBUTES,
    HIDE_ENCHANTS;

    @Override
    public String getName() {
        return this.name().toLowerCase();
    }
}
