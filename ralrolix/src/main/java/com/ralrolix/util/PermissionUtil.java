package com.ralrolix.util;

import com.ralrolix.RalroLixPlugin;
import com.ralrolix.api.Tristate;
import com.ralrolix.api.claim.TrustTypes;
import com.ralrolix.api.permission.Context;
import com.ralrolix.api.permission.PermissionResult;
import com.ralrolix.api.permission.ResultTypes;
import com.ralrolix.api.permission.flag.FlagData;
import com.ralrolix.api.permission.flag.Flags;
import com.ralrolix.api.permission.option.Option;
import com.ralrolix.cache.PermissionHolderCache;
import com.ralrolix.claim.GDClaim;
import com.ralrolix.command.CommandDebug;
import com.ralrolix.permission.GDPermissionHolder;
import com.ralrolix.permission.GDPermissionManager;
import com.ralrolix.permission.GDPermissionResult;
import com.ralrolix.permission.GDPermissionUser;
import com.ralrolix.permission.flag.GDFlagDefinition;
import com.ralrolix.permission.option.GDOptionDefinition;
import com.ralrolix.provider.PermissionProvider;
import com.ralrolix.provider.PermissionProvider.PermissionDataType;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/**
 * Reads and writes flag and option values through the permission provider. Writes finish at once;
 * the futures are complete when returned.
 */
public class PermissionUtil {

    private static final PermissionUtil instance = new PermissionUtil();

    public static PermissionUtil getInstance() {
        return instance;
    }

    public Tristate getPermissionValue(GDClaim claim, GDPermissionHolder holder, String permission, Set<Context> contexts, PermissionDataType type) {
        final Tristate value = getProvider().getPermissionValue(holder, permission, contexts, type);
        CommandDebug.record(claim, holder.getIdentifier(), permission, value);
        return value;
    }

    /**
     * Sets every flag of the definition to the value, each under the given contexts plus its own.
     * ALREADY_EXISTS when every flag had that value already.
     */
    public CompletableFuture<PermissionResult> setFlagDefinition(GDPermissionHolder holder, GDFlagDefinition definition, Tristate value, Set<Context> contexts, boolean isTransient) {
        final PermissionDataType type = isTransient ? PermissionDataType.TRANSIENT : PermissionDataType.PERSISTENT;
        boolean changed = false;
        for (FlagData flagData : definition.getFlagData()) {
            final Set<Context> flagContexts = new HashSet<>(contexts);
            flagContexts.addAll(flagData.getContexts());
            final String permission = flagData.getFlag().getPermission();
            if (getProvider().getPermissionValue(holder, permission, flagContexts, type) != value) {
                getProvider().setPermissionValue(holder, permission, value, flagContexts, type);
                changed = true;
            }
        }
        return CompletableFuture.completedFuture(new GDPermissionResult(changed ? ResultTypes.SUCCESS : ResultTypes.ALREADY_EXISTS));
    }

    /**
     * Stores the definition's option value under the contexts; "undefined" removes it. A value
     * that does not fit the option's type fails.
     */
    public CompletableFuture<PermissionResult> setOptionDefinition(GDPermissionHolder holder, GDOptionDefinition definition, String value, Set<Context> contexts, boolean isTransient) {
        final Option<?> option = definition.getOptionData().getOption();
        if (!value.equalsIgnoreCase("undefined") && GDPermissionManager.getInstance().parseOptionValue(option, value) == null) {
            return CompletableFuture.completedFuture(new GDPermissionResult(ResultTypes.FAILURE));
        }
        return CompletableFuture.completedFuture(writeOption(holder, option.getPermission(), value, contexts,
                isTransient ? PermissionDataType.TRANSIENT : PermissionDataType.PERSISTENT));
    }

    public CompletableFuture<PermissionResult> setOptionValue(GDPermissionHolder holder, String permission, String value, Set<Context> contexts) {
        return CompletableFuture.completedFuture(writeOption(holder, permission, value, contexts, PermissionDataType.PERSISTENT));
    }

    private PermissionResult writeOption(GDPermissionHolder holder, String permission, String value, Set<Context> contexts, PermissionDataType type) {
        final String newValue = value.equalsIgnoreCase("undefined") ? null : value;
        if (Objects.equals(getProvider().getOptionValue(holder, permission, contexts, type), newValue)) {
            return new GDPermissionResult(ResultTypes.ALREADY_EXISTS);
        }
        getProvider().setOptionValue(holder, permission, newValue, contexts, type);
        return new GDPermissionResult(ResultTypes.SUCCESS);
    }

    /**
     * Players who ignore claims or are trusted may teleport to the claim. Others may unless
     * teleporting into it is denied: first the claim's own value, then its type's default, each
     * for the player before the values every user shares.
     */
    public boolean canPlayerTeleport(Player player, GDClaim claim) {
        final GDPermissionUser user = PermissionHolderCache.getInstance().getOrCreateUser(player);
        if (user.getInternalPlayerData().ignoreClaims || claim.isUserTrusted(user, TrustTypes.ACCESSOR)) {
            return true;
        }
        final List<GDPermissionHolder> holders = Arrays.asList(user, RalroLixPlugin.GD_DEFINITION_HOLDER, RalroLixPlugin.DEFAULT_HOLDER);
        for (Set<Context> contexts : Arrays.asList(Set.of(claim.getContext()), Set.of(claim.getDefaultTypeContext()))) {
            for (GDPermissionHolder holder : holders) {
                final Tristate value = getProvider().getPermissionValue(holder, Flags.ENTITY_TELEPORT_TO.getPermission(), contexts, PermissionDataType.PERSISTENT);
                if (value != Tristate.UNDEFINED) {
                    return value == Tristate.TRUE;
                }
            }
        }
        return true;
    }

    /**
     * The player's UUID when the server knows the player, else null.
     */
    public UUID lookupUserUniqueId(String name) {
        final OfflinePlayer player = Bukkit.getOfflinePlayer(name);
        return player.isOnline() || player.hasPlayedBefore() ? player.getUniqueId() : null;
    }

    /**
     * Whether the group is one of the plug-in's own or has stored values.
     */
    public boolean hasGroupSubject(String name) {
        final String identifier = name.toLowerCase();
        for (GDPermissionHolder group : Arrays.asList(RalroLixPlugin.DEFAULT_HOLDER, RalroLixPlugin.GD_DEFINITION_HOLDER,
                RalroLixPlugin.GD_CLAIM_GROUP_HOLDER, RalroLixPlugin.GD_TRUST_ACCESSOR_HOLDER, RalroLixPlugin.GD_TRUST_BUILDER_HOLDER,
                RalroLixPlugin.GD_TRUST_CONTAINER_HOLDER, RalroLixPlugin.GD_TRUST_MANAGER_HOLDER, RalroLixPlugin.GD_TRUST_RESIDENT_HOLDER)) {
            if (group.getIdentifier().equals(identifier)) {
                return true;
            }
        }
        return getProvider().hasHolder(identifier);
    }

    /**
     * The name of this server in a network, used as "server" context; null on a single server.
     */
    public String getServerName() {
        return null;
    }

    private PermissionProvider getProvider() {
        return RalroLixPlugin.getInstance().getPermissionProvider();
    }
}
