/*
 * Holds the fields that flag and option definitions share; each value is set once by a subclass
 * constructor and only read afterwards, with no checks or defaults.
 */
package com.ralrolix.permission;

import com.ralrolix.api.gui.Icon;
import com.ralrolix.lib.kyori.adventure.text.Component;

/**
 * What flag and option definitions of a preset have in common: their names, description, icon and
 * whether they are enabled and for admins only.
 */
public abstract class GDDefinition {

    /**
     * Name of the preset the definition belongs to.
     */
    private final String presetName;
    private final String name;
    private final String translatedName;
    private final Component description;
    private final Icon icon;
    /**
     * Enabled and admin-only flags are stored as given; nothing in this class acts on them.
     */
    private final boolean enabled;
    private final boolean admin;

    /**
     * Protected, so only subclasses build instances; every argument, null included, is stored
     * unchanged.
     */
    protected GDDefinition(String presetName, String name, String translatedName, Component description, Icon icon, boolean enabled, boolean admin) {
        this.presetName = presetName;
        this.name = name;
        this.translatedName = translatedName;
        this.description = description;
        this.icon = icon;
        this.enabled = enabled;
        this.admin = admin;
    }

    public String getPresetName() {
        return this.presetName;
    }

    public String getName() {
        return this.name;
    }

    public String getTranslatedName() {
        return this.translatedName;
    }

    public Component getDescription() {
        return this.description;
    }

    public Icon getIcon() {
        return this.icon;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isAdmin() {
        return this.admin;
    }
}
