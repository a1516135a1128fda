/*
 * Stores permission and option values in nested maps keyed first by holder identifier, then by
 * exact context set, then by permission or option name. Reads and writes pick the persistent or
 * the in-memory PermissionData by type, and every write to persistent data is followed by a save
 * of the whole file. Writing null or UNDEFINED removes an entry and prunes any map left empty, so
 * hasHolder reports only holders that still hold a value. The claim methods scan every holder for
 * context sets that contain the claim's context.
 */
package com.ralrolix.provider;

import com.ralrolix.api.Tristate;
import com.ralrolix.api.permission.Context;
import com.ralrolix.claim.GDClaim;
import com.ralrolix.configuration.RalroLixConfig;
import com.ralrolix.lib.configurate.objectmapping.ConfigSerializable;
import com.ralrolix.lib.configurate.objectmapping.meta.Setting;
import com.ralrolix.permission.GDPermissionHolder;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the persistent values in permissions.conf in the data folder and the transient ones in
 * memory.
 */
public class GDPermissionProvider implements PermissionProvider {

    private final RalroLixConfig<PermissionData> persistent;
    private final PermissionData transientData = new PermissionData();

    public GDPermissionProvider(Path file) {
        this.persistent = new RalroLixConfig<>(PermissionData.class, file);
    }

    @Override
    public Tristate getPermissionValue(GDPermissionHolder holder, String permission, Set<Context> contexts, PermissionDataType type) {
        // A lookup needs the exact same context set; a value stored under {claim, world} is not
        // found when asking for {claim} alone.
        final Boolean value = getValue(getData(type).permissions, holder, permission, contexts);
        return value == null ? Tristate.UNDEFINED : Tristate.fromBoolean(value);
    }

    @Override
    public void setPermissionValue(GDPermissionHolder holder, String permission, Tristate value, Set<Context> contexts, PermissionDataType type) {
        // UNDEFINED becomes null, which setValue treats as a removal; TRUE and FALSE are stored as
        // booleans.
        setValue(getData(type).permissions, holder, permission, value == Tristate.UNDEFINED ? null : value == Tristate.TRUE, contexts);
        save(type);
    }

    @Override
    public String getOptionValue(GDPermissionHolder holder, String option, Set<Context> contexts, PermissionDataType type) {
        final List<String> values = getValue(getData(type).options, holder, option, contexts);
        // Options are stored as lists, but only the first element is read; a present but empty
        // list reads as null, like a missing one.
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    @Override
    public void setOptionValue(GDPermissionHolder holder, String option, String value, Set<Context> contexts, PermissionDataType type) {
        setValue(getData(type).options, holder, option, value == null ? null : List.of(value), contexts);
        save(type);
    }

    @Override
    public Map<String, Map<Set<Context>, Map<String, Boolean>>> getAllPermanentClaimPermissions(GDClaim claim) {
        return copyClaimEntries(this.persistent.getData().permissions, claim.getContext());
    }

    @Override
    public Map<String, Map<Set<Context>, Map<String, List<String>>>> getAllPermanentClaimOptions(GDClaim claim) {
        return copyClaimEntries(this.persistent.getData().options, claim.getContext());
    }

    @Override
    public void clearPermissions(GDClaim claim) {
        removeClaimEntries(this.persistent.getData().permissions, claim.getContext());
        this.persistent.save();
    }

    @Override
    public void clearOptions(GDClaim claim) {
        removeClaimEntries(this.persistent.getData().options, claim.getContext());
        this.persistent.save();
    }

    @Override
    public void setPermissionMap(GDPermissionHolder holder, Map<Set<Context>, Map<String, Boolean>> permissions) {
        putAll(this.persistent.getData().permissions, holder, permissions);
        this.persistent.save();
    }

    @Override
    public void setOptionMap(GDPermissionHolder holder, Map<Set<Context>, Map<String, List<String>>> options) {
        putAll(this.persistent.getData().options, holder, options);
        this.persistent.save();
    }

    @Override
    public boolean hasHolder(String identifier) {
        for (PermissionData data : List.of(this.persistent.getData(), this.transientData)) {
            if (data.permissions.containsKey(identifier) || data.options.containsKey(identifier)) {
                return true;
            }
        }
        return false;
    }

    private PermissionData getData(PermissionDataType type) {
        // USER_PERSISTENT and PERSISTENT share the persistent store, and both are saved to the
        // file; only TRANSIENT selects the in-memory one.
        return type == PermissionDataType.TRANSIENT ? this.transientData : this.persistent.getData();
    }

    private void save(PermissionDataType type) {
        if (type != PermissionDataType.TRANSIENT) {
            this.persistent.save();
        }
    }

    private static <V> V getValue(Map<String, Map<Set<Context>, Map<String, V>>> data, GDPermissionHolder holder, String key, Set<Context> contexts) {
        final Map<Set<Context>, Map<String, V>> holderData = data.get(holder.getIdentifier());
        final Map<String, V> values = holderData == null ? null : holderData.get(contexts);
        return values == null ? null : values.get(key);
    }

    private static <V> void setValue(Map<String, Map<Set<Context>, Map<String, V>>> data, GDPermissionHolder holder, String key, V value, Set<Context> contexts) {
        // The holder map is created even for a removal, which is why the empty check at the end
        // must also run on that path.
        final Map<Set<Context>, Map<String, V>> holderData = data.computeIfAbsent(holder.getIdentifier(), k -> new HashMap<>());
        if (value != null) {
            // The key is an immutable copy, so later changes to the caller's set cannot move the
            // entry into a wrong bucket; Set.copyOf rejects null elements.
            holderData.computeIfAbsent(Set.copyOf(contexts), k -> new HashMap<>()).put(key, value);
            return;
        }
        final Map<String, V> values = holderData.get(contexts);
        if (values != null) {
            values.remove(key);
            // A context set left with no values is dropped. For example, removing the last flag
            // under {claim A} removes that set, and if it was the holder's only set the holder
            // entry goes too.
            if (values.isEmpty()) {
                holderData.remove(contexts);
            }
        }
        if (holderData.isEmpty()) {
            data.remove(holder.getIdentifier());
        }
    }

    private static <V> void putAll(Map<String, Map<Set<Context>, Map<String, V>>> data, GDPermissionHolder holder, Map<Set<Context>, Map<String, V>> entries) {
        final Map<Set<Context>, Map<String, V>> holderData = data.computeIfAbsent(holder.getIdentifier(), k -> new HashMap<>());
        // Replaces each listed context set wholesale with a copy of its values; context sets not
        // in the map keep their values.
        entries.forEach((contexts, values) -> holderData.put(Set.copyOf(contexts), new HashMap<>(values)));
    }

    private static <V> Map<String, Map<Set<Context>, Map<String, V>>> copyClaimEntries(Map<String, Map<Set<Context>, Map<String, V>>> data, Context claimContext) {
        final Map<String, Map<Set<Context>, Map<String, V>>> copy = new HashMap<>();
        data.forEach((holder, holderData) -> holderData.forEach((contexts, values) -> {
            // A set matches when it holds the claim context among others, so {claim A, world w} is
            // copied for claim A; the maps returned are new, but the option lists inside them are
            // shared.
            if (contexts.contains(claimContext)) {
                copy.computeIfAbsent(holder, k -> new HashMap<>()).put(new HashSet<>(contexts), new HashMap<>(values));
            }
        }));
        return copy;
    }

    private static <V> void removeClaimEntries(Map<String, Map<Set<Context>, Map<String, V>>> data, Context claimContext) {
        data.values().forEach(holderData -> holderData.keySet().removeIf(contexts -> contexts.contains(claimContext)));
        // Runs after the context sets are removed, so holders whose every set mentioned the claim
        // disappear; it also drops holders that were already empty.
        data.values().removeIf(Map::isEmpty);
    }

    /**
     * Holder identifier, then context set, then permission or option and its value.
     */
    @ConfigSerializable
    public static class PermissionData {

        /**
         * The setting names are the keys used in the saved file.
         */
        @Setting("permissions")
        private Map<String, Map<Set<Context>, Map<String, Boolean>>> permissions = new HashMap<>();

        @Setting("options")
        private Map<String, Map<Set<Context>, Map<String, List<String>>>> options = new HashMap<>();
    }
}
