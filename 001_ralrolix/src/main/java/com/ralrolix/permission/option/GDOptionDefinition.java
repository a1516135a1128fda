package com.ralrolix.permission.option;

import com.ralrolix.api.gui.Icon;
import com.ralrolix.lib.kyori.adventure.text.Component;

/**
 * A preset entry of the option menu: one option, its contexts and the value a reset writes.
 */
public class GDOptionDefinition {

    private final String presetName;
    private final String name;
    private final String translatedName;
    private final Component description;
    private final Icon icon;
    private final boolean enabled;
    private final boolean admin;
    private final OptionData optionData;
    private final String defaultValue;

    public GDOptionDefinition(String presetName, String name, String translatedName, Component description, Icon icon, boolean enabled,
            boolean admin, OptionData optionData, String defaultValue) {
        this.presetName = presetName;
        this.name = name;
        this.translatedName = translatedName;
        this.description = description;
        this.icon = icon;
        this.enabled = enabled;
        this.admin = admin;
        this.optionData = optionData;
        this.defaultValue = defaultValue;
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

    public OptionData getOptionData() {
        return this.optionData;
    }

    public String getDefaultValue() {
        return this.defaultValue;
    }
}
