package com.ralrolix.permission.flag;

import com.ralrolix.RalroLixPlugin;
import com.ralrolix.api.claim.TrustType;
import com.ralrolix.api.gui.Icon;
import com.ralrolix.api.permission.Context;
import com.ralrolix.api.permission.flag.Flag;
import com.ralrolix.api.permission.flag.FlagData;
import com.ralrolix.lib.kyori.adventure.text.Component;
import com.ralrolix.permission.GDDefinition;
import com.ralrolix.permission.GDPermissionHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * A preset entry of the flag menu: one switch that sets one or more flags together.
 */
public class GDFlagDefinition extends GDDefinition {

    private final boolean ownerMode;
    private final TrustType requiredTrust;
    private final Set<Context> contexts;
    private final List<FlagData> flagData;

    public GDFlagDefinition(String presetName, String name, String translatedName, Component description, Icon icon, boolean enabled,
            boolean admin, boolean ownerMode, TrustType requiredTrust, Set<Context> contexts, List<FlagData> flagData) {
        super(presetName, name, translatedName, description, icon, enabled, admin);
        this.ownerMode = ownerMode;
        this.requiredTrust = requiredTrust;
        this.contexts = contexts;
        this.flagData = flagData;
    }

    /**
     * Whether the definition is offered on the owner tab.
     */
    public boolean hasOwnerMode() {
        return this.ownerMode;
    }

    /**
     * The trust a user needs for the definition to count as allowed on the trust tabs.
     */
    public TrustType getRequiredTrust() {
        return this.requiredTrust;
    }

    public Set<Context> getContexts() {
        return this.contexts;
    }

    public Collection<FlagData> getFlagData() {
        return this.flagData;
    }

    public Collection<Flag> getFlags() {
        final List<Flag> flags = new ArrayList<>();
        for (FlagData data : this.flagData) {
            flags.add(data.getFlag());
        }
        return flags;
    }

    /**
     * Public values of definitions are stored on the definition holder.
     */
    public GDPermissionHolder getSubject() {
        return RalroLixPlugin.GD_DEFINITION_HOLDER;
    }
}
