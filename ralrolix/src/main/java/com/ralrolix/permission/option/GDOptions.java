package com.ralrolix.permission.option;

import com.ralrolix.api.permission.option.Option;
import com.ralrolix.api.permission.option.Options;
import com.ralrolix.configuration.PresetConfig;
import com.ralrolix.configuration.category.DefinitionGroupCategory;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Which options the loaded presets offer: an option is in use when an enabled definition of an
 * enabled group of an enabled preset names it.
 */
public class GDOptions {

    // The claim menu shows its raid toggle only when a preset offers the raid option.
    public static boolean RAID = false;
    private static final Set<Option<?>> ENABLED_OPTIONS = new HashSet<>();

    public static boolean isOptionEnabled(Option<?> option) {
        return ENABLED_OPTIONS.contains(option);
    }

    public static void populate(Collection<PresetConfig> presets) {
        ENABLED_OPTIONS.clear();
        for (PresetConfig preset : presets) {
            if (!preset.getData().isEnabled()) {
                continue;
            }
            for (DefinitionGroupCategory group : preset.getData().getGroups().values()) {
                if (!group.isEnabled()) {
                    continue;
                }
                for (GDOptionDefinition definition : group.getOptionDefinitions().values()) {
                    if (definition.isEnabled()) {
                        ENABLED_OPTIONS.add(definition.getOptionData().getOption());
                    }
                }
            }
        }
        RAID = ENABLED_OPTIONS.contains(Options.RAID);
    }
}
