/*
 * Records one resolved flag value for the flag menu: the flag data it belongs to, the value, the
 * context set it was found under and the resolution step that produced it. When the value was
 * inherited, it also keeps the parent claim's identifier and a label for it. The short constructor
 * leaves both inheritance fields null. getType(TabType) maps a trust tab to the step reported for
 * values read from that tab, and getComponent renders the record as one coloured line of text.
 */
package com.ralrolix.permission.flag;

import com.ralrolix.api.Tristate;
import com.ralrolix.api.permission.Context;
import com.ralrolix.api.permission.flag.FlagData;
import com.ralrolix.lib.kyori.adventure.text.Component;
import com.ralrolix.lib.kyori.adventure.text.TextComponent;
import com.ralrolix.lib.kyori.adventure.text.format.NamedTextColor;
import com.ralrolix.permission.ui.TabType;

import java.util.Set;
import java.util.UUID;

/**
 * The value one flag of a definition currently has in a claim, and the step that produced it.
 */
public class GDActiveFlagData {

    public enum Type {
        OWNER_OVERRIDE,
        OWNER_OVERRIDE_PARENT_INHERIT,
        OVERRIDE,
        OWNER,
        CLAIM_PARENT_INHERIT,
        CLAIM,
        DEFAULT,
        ACCESSOR,
        CONTAINER,
        BUILDER,
        MANAGER,
        RESIDENT,
        UNDEFINED
    }

    private final FlagData flagData;
    private final Tristate value;
    private final Set<Context> contexts;
    /**
     * Set only by the long constructor; null when the value was not inherited from a parent claim.
     */
    private final UUID inheritParentUniqueId;
    private final Component inheritParentFriendlyType;
    private final Type type;

    public GDActiveFlagData(GDFlagDefinition flagDefinition, FlagData flagData, Tristate value, Set<Context> contexts, Type type) {
        this(flagDefinition, flagData, value, contexts, null, null, type);
    }

    public GDActiveFlagData(GDFlagDefinition flagDefinition, FlagData flagData, Tristate value, Set<Context> contexts, UUID inheritParentUniqueId,
            Component inheritParentFriendlyType, Type type) {
        this.flagData = flagData;
        this.value = value;
        this.contexts = contexts;
        this.inheritParentUniqueId = inheritParentUniqueId;
        this.inheritParentFriendlyType = inheritParentFriendlyType;
        this.type = type;
    }

    /**
     * The type reported for a value found on a trust tab (or the owner tab).
     */
    public static Type getType(TabType tabType) {
        // PUBLIC and ADVANCED have no matching step and fall to the default, UNDEFINED.
        switch (tabType) {
            case OWNER:
                return Type.OWNER;
            case ACCESSOR:
                return Type.ACCESSOR;
            case CONTAINER:
                return Type.CONTAINER;
            case BUILDER:
                return Type.BUILDER;
            case MANAGER:
                return Type.MANAGER;
            case RESIDENT:
                return Type.RESIDENT;
            default:
                return Type.UNDEFINED;
        }
    }

    public Type getType() {
        return this.type;
    }

    public Tristate getValue() {
        return this.value;
    }

    public UUID getInheritParentUniqueId() {
        return this.inheritParentUniqueId;
    }

    public Component getInheritParentFriendlyType() {
        return this.inheritParentFriendlyType;
    }

    /**
     * One line of the menu's conflict list: flag, value, where it came from and its contexts.
     */
    public Component getComponent(String flagGroup) {
        // TRUE is green, FALSE is red, and any other value, such as UNDEFINED, is grey.
        final NamedTextColor valueColor = this.value == Tristate.TRUE ? NamedTextColor.GREEN
                : this.value == Tristate.FALSE ? NamedTextColor.RED : NamedTextColor.GRAY;
        // For a flag named block-break with value TRUE found at step CLAIM this builds
        // block-break=true (claim); both the value and the step are lower-cased enum names.
        final TextComponent.Builder builder = Component.text()
                .append(Component.text(this.flagData.getFlag().getName(), NamedTextColor.GOLD))
                .append(Component.text("=", NamedTextColor.WHITE))
                .append(Component.text(this.value.name().toLowerCase(), valueColor))
                .append(Component.text(" (" + this.type.name().toLowerCase() + ")", NamedTextColor.GRAY));
        // An empty context set adds nothing; otherwise the set's own string form follows after a
        // space.
        if (!this.contexts.isEmpty()) {
            builder.append(Component.text(" " + this.contexts, NamedTextColor.DARK_AQUA));
        }
        return builder.build();
    }
}
