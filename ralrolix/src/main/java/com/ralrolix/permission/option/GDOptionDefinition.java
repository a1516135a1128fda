/*
 * Adds to the shared definition fields the option and contexts an entry edits, held together in an
 * OptionData, and a default value kept as a string.
 */
package com.ralrolix.permission.option;

import com.ralrolix.api.gui.Icon;
import com.ralrolix.lib.kyori.adventure.text.Component;
import com.ralrolix.permission.GDDefinition;

/**
 * A preset entry of the option menu: one option, its contexts and the value a reset writes.
 */
public class GDOptionDefinition extends GDDefinition {

    private final OptionData optionData;
    /**
     * Stored as text rather than as the option's allowed type; nothing here converts it or checks
     * it against that type.
     */
    private final String defaultValue;

    public GDOptionDefinition(String presetName, String name, String translatedName, Component description, Icon icon, boolean enabled,
            boolean admin, OptionData optionData, String defaultValue) {
        super(presetName, name, translatedName, description, icon, enabled, admin);
        this.optionData = optionData;
        this.defaultValue = defaultValue;
    }

    public OptionData getOptionData() {
        return this.optionData;
    }

    public String getDefaultValue() {
        return this.defaultValue;
    }
}
