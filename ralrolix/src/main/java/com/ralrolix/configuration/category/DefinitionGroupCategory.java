/*
 * Builds one preset group by reading a raw configuration node by hand rather than through the
 * object mapper. The constructor reads the group switches and icon. It then turns each child of
 * flag-definitions into a GDFlagDefinition and each child of option-definitions into a
 * GDOptionDefinition, taking display names and descriptions from the preset's language data.
 * Parsing is all-or-nothing: an unknown flag, an unknown option or a malformed context line throws
 * SerializationException and no group is built. The getters return the live maps.
 */
package com.ralrolix.configuration.category;

import com.ralrolix.api.claim.TrustTypes;
import com.ralrolix.api.gui.Icon;
import com.ralrolix.api.permission.Context;
import com.ralrolix.api.permission.flag.Flag;
import com.ralrolix.api.permission.flag.FlagData;
import com.ralrolix.api.permission.flag.Flags;
import com.ralrolix.api.permission.option.Option;
import com.ralrolix.api.permission.option.Options;
import com.ralrolix.configuration.type.PresetDescriptionData;
import com.ralrolix.lib.configurate.ConfigurationNode;
import com.ralrolix.lib.configurate.serialize.SerializationException;
import com.ralrolix.permission.flag.GDFlagData;
import com.ralrolix.permission.flag.GDFlagDefinition;
import com.ralrolix.permission.option.GDOptionDefinition;
import com.ralrolix.permission.option.OptionData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One group of a preset ("user", "admin"): the flag and option definitions its menus list. Admin
 * groups need the ralrolix.admin.definition nodes, the others the ralrolix.user ones.
 */
public class DefinitionGroupCategory extends ConfigCategory {

    private final boolean enabled;
    private final boolean adminGroup;
    private final Icon icon;
    /**
     * LinkedHashMap keeps definitions in the order childrenMap yields them.
     */
    private final Map<String, GDFlagDefinition> flagDefinitions = new LinkedHashMap<>();
    private final Map<String, GDOptionDefinition> optionDefinitions = new LinkedHashMap<>();

    public DefinitionGroupCategory(String presetName, ConfigurationNode node, PresetDescriptionData lang) throws SerializationException {
        // Absent keys fall back to enabled true and admin-group false.
        this.enabled = node.node("enabled").getBoolean(true);
        this.adminGroup = node.node("admin-group").getBoolean(false);
        this.icon = readIcon(node);
        for (Map.Entry<Object, ? extends ConfigurationNode> entry : node.node("flag-definitions").childrenMap().entrySet()) {
            // The child key becomes the definition name and is also the lookup key for its name
            // and description in lang.
            final String name = entry.getKey().toString();
            final ConfigurationNode definition = entry.getValue();
            final List<FlagData> flagData = new ArrayList<>();
            // Each line is "<flag> [key=value ...]": a flag and the contexts it is set under.
            for (String line : definition.node("flags").getList(String.class, new ArrayList<>())) {
                // Splitting on runs of whitespace after trim turns "block-break  world=nether"
                // into the flag "block-break" and one context line "world=nether".
                final List<String> parts = Arrays.asList(line.trim().split("\\s+"));
                final Flag flag = Flags.getFlag(parts.get(0));
                if (flag == null) {
                    throw new SerializationException(definition, Flag.class, "Unknown flag '" + parts.get(0) + "'");
                }
                // Contexts after the flag name go only into this flag's data; the definition-wide
                // contexts are read separately from the contexts key.
                flagData.add(new GDFlagData(flag, readContexts(definition, parts.subList(1, parts.size()))));
            }
            // The per-definition admin switch defaults to the group's admin-group value, so one
            // group switch marks all of its definitions. required-trust defaults to "none" and is
            // upper-cased before TrustTypes.valueOf, so "builder" and "BUILDER" give the same
            // input.
            this.flagDefinitions.put(name, new GDFlagDefinition(presetName, name, lang.getDefinitionName(name), lang.getDefinitionDescription(name),
                    readIcon(definition), definition.node("enabled").getBoolean(true), definition.node("admin").getBoolean(this.adminGroup),
                    definition.node("owner-mode").getBoolean(false), TrustTypes.valueOf(definition.node("required-trust").getString("none").toUpperCase()),
                    readContexts(definition, definition.node("contexts").getList(String.class, new ArrayList<>())), flagData));
        }
        for (Map.Entry<Object, ? extends ConfigurationNode> entry : node.node("option-definitions").childrenMap().entrySet()) {
            final String name = entry.getKey().toString();
            final ConfigurationNode definition = entry.getValue();
            // The option key defaults to the definition name, so a definition named after its
            // option needs no option line.
            final Option<?> option = Options.getOption(definition.node("option").getString(name));
            if (option == null) {
                throw new SerializationException(definition, Option.class, "Unknown option '" + definition.node("option").getString(name) + "'");
            }
            final Set<Context> contexts = readContexts(definition, definition.node("contexts").getList(String.class, new ArrayList<>()));
            // default-value falls back to the option's own default as lower-case text; for
            // example, a Boolean default of false becomes "false".
            this.optionDefinitions.put(name, new GDOptionDefinition(presetName, name, lang.getDefinitionName(name), lang.getDefinitionDescription(name),
                    readIcon(definition), definition.node("enabled").getBoolean(true), definition.node("admin").getBoolean(this.adminGroup),
                    new OptionData(option, contexts), definition.node("default-value").getString(String.valueOf(option.getDefaultValue()).toLowerCase())));
        }
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isAdminGroup() {
        return this.adminGroup;
    }

    public Icon getIcon() {
        return this.icon;
    }

    public Map<String, GDFlagDefinition> getFlagDefinitions() {
        return this.flagDefinitions;
    }

    public Map<String, GDOptionDefinition> getOptionDefinitions() {
        return this.optionDefinitions;
    }

    private static Icon readIcon(ConfigurationNode node) throws SerializationException {
        // A virtual node means the key is absent, which yields a null icon rather than a mapped
        // empty one.
        return node.node("icon").virtual() ? null : node.node("icon").get(Icon.class);
    }

    private static Set<Context> readContexts(ConfigurationNode node, List<String> lines) throws SerializationException {
        final Set<Context> contexts = new HashSet<>();
        for (String line : lines) {
            final int split = line.indexOf('=');
            // Rejects both a missing '=' (index -1) and an empty key (index 0); an empty value, as
            // in "world=", is accepted.
            if (split <= 0) {
                throw new SerializationException(node, Context.class, "Expected key=value but got '" + line + "'");
            }
            // Only the first '=' splits, so "a=b=c" gives key "a" and value "b=c".
            contexts.add(new Context(line.substring(0, split), line.substring(split + 1)));
        }
        return contexts;
    }
}
