package com.ralrolix.configuration.type;

import com.ralrolix.api.gui.Icon;
import com.ralrolix.configuration.category.DefinitionGroupCategory;
import com.ralrolix.lib.configurate.ConfigurationNode;
import com.ralrolix.lib.configurate.serialize.SerializationException;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The content of a preset file: whether it is offered, its menu icon and its definition groups.
 */
public class PresetData {

    private final boolean enabled;
    private final Icon icon;
    private final Map<String, DefinitionGroupCategory> groups = new LinkedHashMap<>();

    public PresetData(String presetName, ConfigurationNode root, PresetDescriptionData lang) throws SerializationException {
        this.enabled = root.node("enabled").getBoolean(true);
        this.icon = root.node("icon").virtual() ? null : root.node("icon").get(Icon.class);
        for (Map.Entry<Object, ? extends ConfigurationNode> entry : root.node("groups").childrenMap().entrySet()) {
            this.groups.put(entry.getKey().toString(), new DefinitionGroupCategory(presetName, entry.getValue(), lang));
        }
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public Icon getIcon() {
        return this.icon;
    }

    /**
     * The groups in file order; the first one the user may use opens by default.
     */
    public Map<String, DefinitionGroupCategory> getGroups() {
        return this.groups;
    }
}
