package com.ralrolix.permission;

import com.ralrolix.GDPlayerData;
import com.ralrolix.RalroLixPlugin;
import com.ralrolix.api.Tristate;
import com.ralrolix.api.claim.Claim;
import com.ralrolix.api.claim.ClaimContexts;
import com.ralrolix.api.claim.TrustType;
import com.ralrolix.api.permission.Context;
import com.ralrolix.api.permission.option.Option;
import com.ralrolix.api.permission.option.type.WeatherType;
import com.ralrolix.api.permission.option.type.WeatherTypes;
import com.ralrolix.cache.PermissionHolderCache;
import com.ralrolix.claim.GDClaim;
import com.ralrolix.command.CommandDebug;
import com.ralrolix.lib.geantyref.TypeToken;
import com.ralrolix.provider.PermissionProvider.PermissionDataType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.entity.Player;

/**
 * Reads option values with their fallbacks, and trust overrides.
 */
public class GDPermissionManager {

    private static final GDPermissionManager instance = new GDPermissionManager();

    public static GDPermissionManager getInstance() {
        return instance;
    }

    public <T> T getInternalOptionValue(TypeToken<T> type, Player player, Option<T> option) {
        return getInternalOptionValue(type, PermissionHolderCache.getInstance().getOrCreateUser(player), option, null);
    }

    public <T> T getInternalOptionValue(TypeToken<T> type, Player player, Option<T> option, Claim claim) {
        return getInternalOptionValue(type, PermissionHolderCache.getInstance().getOrCreateUser(player), option, claim);
    }

    public <T> T getInternalOptionValue(TypeToken<T> type, GDPermissionHolder holder, Option<T> option) {
        return getInternalOptionValue(type, holder, option, null);
    }

    /**
     * The option's value for the holder: the value stored in the claim's context, else in the
     * claim type's default context, else in the global default context, else without context.
     * Without a claim only the last two steps apply; with no value at all, or none that fits the
     * option's type, the option's default is returned.
     */
    public <T> T getInternalOptionValue(TypeToken<T> type, GDPermissionHolder holder, Option<T> option, Claim claim) {
        final List<Set<Context>> contextSets = new ArrayList<>();
        if (claim != null) {
            contextSets.add(Set.of(claim.getContext()));
            contextSets.add(Set.of(((GDClaim) claim).getDefaultTypeContext()));
        }
        contextSets.add(Set.of(ClaimContexts.GLOBAL_DEFAULT_CONTEXT));
        contextSets.add(Set.of());
        final T stored = findOptionValue(holder, option, contextSets);
        final T value = stored != null ? stored : option.getDefaultValue();
        CommandDebug.record((GDClaim) claim, holder.getIdentifier(), option.getPermission(), value);
        return value;
    }

    /**
     * The first value stored under the context sets, tried in order. In each set the holder's own
     * value wins over the values every user shares (the definition and default groups). Null when
     * none is stored, or none fits the option's type.
     */
    @SuppressWarnings("unchecked")
    public <T> T findOptionValue(GDPermissionHolder holder, Option<T> option, List<Set<Context>> contextSets) {
        final List<GDPermissionHolder> holders = Arrays.asList(holder, RalroLixPlugin.GD_DEFINITION_HOLDER, RalroLixPlugin.DEFAULT_HOLDER);
        for (Set<Context> contexts : contextSets) {
            for (GDPermissionHolder candidate : holders) {
                final String value = RalroLixPlugin.getInstance().getPermissionProvider().getOptionValue(candidate, option.getPermission(), contexts, PermissionDataType.PERSISTENT);
                final Object parsed = value == null ? null : parseOptionValue(option, value);
                if (parsed != null) {
                    return (T) parsed;
                }
            }
        }
        return null;
    }

    /**
     * The stored text as a value of the option's type, or null when it is not one.
     */
    public Object parseOptionValue(Option<?> option, String value) {
        final Class<?> type = option.getAllowedType();
        try {
            if (type == Integer.class) {
                return Integer.valueOf(value);
            }
            if (type == Double.class) {
                return Double.valueOf(value);
            }
            if (type == Boolean.class) {
                return value.equalsIgnoreCase("true") ? Boolean.TRUE : value.equalsIgnoreCase("false") ? Boolean.FALSE : null;
            }
            if (type == WeatherType.class) {
                return WeatherTypes.valueOf(value.toUpperCase());
            }
        } catch (IllegalArgumentException e) {
            // not a number or no such constant
        }
        return null;
    }

    /**
     * The value stored on the trust holder for the permission in this claim (the claim's context
     * is added to the given ones); UNDEFINED when none is stored, so the caller's trust rules decide.
     */
    public Tristate getTrustOverride(GDClaim claim, GDPermissionHolder holder, GDPlayerData playerData, String permission, TrustType trustType, Set<Context> contexts) {
        final Set<Context> claimContexts = new HashSet<>(contexts);
        claimContexts.add(claim.getContext());
        return RalroLixPlugin.getInstance().getPermissionProvider().getPermissionValue(holder, permission, claimContexts, PermissionDataType.USER_PERSISTENT);
    }
}
