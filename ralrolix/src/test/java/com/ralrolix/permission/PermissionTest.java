/*
 * Checks options, flag definitions and trust through the permission layer, mostly across a restart
 * of the server on the same folder. start() stops any running server first, so each call reloads
 * the plugin and reads back what the last one saved. Claims are fetched again by UUID through
 * claim() after a restart, and flag and option definitions come from the "minecraft" preset's
 * groups for the world. Async results are joined before a restart so the write finishes first.
 */
package com.ralrolix.permission;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrolix.RalroLixPlugin;
import com.ralrolix.api.RalroLix;
import com.ralrolix.api.Tristate;
import com.ralrolix.api.claim.Claim;
import com.ralrolix.api.claim.ClaimTypes;
import com.ralrolix.api.claim.TrustTypes;
import com.ralrolix.api.permission.Context;
import com.ralrolix.api.permission.ResultTypes;
import com.ralrolix.api.permission.flag.Flags;
import com.ralrolix.api.permission.option.Options;
import com.ralrolix.api.permission.option.type.WeatherType;
import com.ralrolix.api.permission.option.type.WeatherTypes;
import com.ralrolix.cache.PermissionHolderCache;
import com.ralrolix.claim.GDClaim;
import com.ralrolix.configuration.category.DefinitionGroupCategory;
import com.ralrolix.lib.flowpowered.math.vector.Vector3i;
import com.ralrolix.lib.geantyref.TypeToken;
import com.ralrolix.permission.flag.GDFlagDefinition;
import com.ralrolix.provider.PermissionProvider.PermissionDataType;
import com.ralrolix.util.PermissionUtil;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PermissionTest {

    @TempDir
    File root;
    private CraftServer server;

    private void start() {
        // Stopping the old server first lets the new one load what the old one saved.
        if (this.server != null) {
            this.server.stop();
        }
        this.server = new CraftServer(this.root, new PrintStream(OutputStream.nullOutputStream()));
        this.server.loadPlugin(getClass().getClassLoader());
    }

    @AfterEach
    void stop() {
        this.server.stop();
    }

    /**
     * A basic claim of the current player.
     */
    private GDClaim create(int x) {
        // The claim spans 11 blocks on each axis, from y 60 to 70, and is owned by whoever is
        // current.
        return (GDClaim) RalroLix.getRegistry().createBuilder(Claim.Builder.class)
                .bounds(new Vector3i(x, 60, 0), new Vector3i(x + 10, 70, 10))
                .type(ClaimTypes.BASIC).world(Bukkit.getWorld("world").getUID()).owner(this.server.getCurrentPlayer().getUniqueId())
                .build().getClaim();
    }

    private static GDClaim claim(GDClaim claim) {
        // After a restart, the claim is read again from the data store by UUID.
        return RalroLixPlugin.getInstance().dataStore.getClaim(claim.getUniqueId());
    }

    private static DefinitionGroupCategory group(String name) {
        return RalroLixPlugin.getInstance().dataStore.getActiveFlagPresetMap(Bukkit.getWorld("world")).get("minecraft").getData().getGroups().get(name);
    }

    @Test
    void optionStoredInAClaimIsReadThereAndTheDefaultElsewhere() {
        start();
        final Player steve = this.server.getCurrentPlayer();
        final GDClaim home = create(0);
        final GDClaim other = create(20);
        final GDPermissionUser user = PermissionHolderCache.getInstance().getOrCreateUser(steve);
        // The value is stored only in the home claim's context; join() waits for the write to
        // finish before the restart.
        PermissionUtil.getInstance().setOptionValue(user, Options.MAX_LEVEL.getPermission(), "100", Set.of(home.getContext())).join();

        start();
        final GDPermissionManager manager = GDPermissionManager.getInstance();
        final Player player = Bukkit.getPlayer(steve.getUniqueId());
        assertEquals(100, manager.getInternalOptionValue(TypeToken.get(Integer.class), player, Options.MAX_LEVEL, claim(home)));
        // Outside the home claim, and with no claim given, the default 319 is read.
        assertEquals(319, manager.getInternalOptionValue(TypeToken.get(Integer.class), player, Options.MAX_LEVEL, claim(other)));
        assertEquals(319, manager.getInternalOptionValue(TypeToken.get(Integer.class), player, Options.MAX_LEVEL));
    }

    @Test
    void optionDefinitionsRefuseValuesOfTheWrongTypeAndUndefinedRemoves() {
        start();
        final GDClaim home = create(0);
        final GDPermissionHolder holder = RalroLixPlugin.GD_DEFINITION_HOLDER;
        final Set<Context> contexts = Set.of(home.getContext());
        final PermissionUtil util = PermissionUtil.getInstance();
        // "high" is not a number, so the integer max-level definition refuses it with FAILURE.
        assertEquals(ResultTypes.FAILURE, util.setOptionDefinition(holder, group("user").getOptionDefinitions().get("max-level"), "high", contexts, false).join().getResultType());
        assertTrue(util.setOptionDefinition(holder, group("user").getOptionDefinitions().get("player-weather"), "downfall", contexts, false).join().successful());
        final Player player = this.server.getCurrentPlayer();
        // a value stored for the public applies to every player without a value of their own
        assertEquals(WeatherTypes.DOWNFALL, GDPermissionManager.getInstance().getInternalOptionValue(TypeToken.get(WeatherType.class), player, Options.PLAYER_WEATHER, home));
        assertTrue(util.setOptionDefinition(holder, group("user").getOptionDefinitions().get("player-weather"), "undefined", contexts, false).join().successful());
        // Setting "undefined" removes the stored value, and the read then gives UNDEFINED.
        assertEquals(WeatherTypes.UNDEFINED, GDPermissionManager.getInstance().getInternalOptionValue(TypeToken.get(WeatherType.class), player, Options.PLAYER_WEATHER, home));
    }

    @Test
    void flagDefinitionIsReadBackAndDeniesTeleportsToUntrustedPlayers() {
        start();
        final GDClaim home = create(0);
        final GDFlagDefinition chests = group("user").getFlagDefinitions().get("chest-access");
        final GDPermissionHolder holder = RalroLixPlugin.GD_DEFINITION_HOLDER;
        final PermissionUtil util = PermissionUtil.getInstance();
        assertTrue(util.setFlagDefinition(holder, chests, Tristate.FALSE, Set.of(home.getContext()), false).join().successful());
        // Setting the same value again reports ALREADY_EXISTS and changes nothing.
        assertEquals(ResultTypes.ALREADY_EXISTS, util.setFlagDefinition(holder, chests, Tristate.FALSE, Set.of(home.getContext()), false).join().getResultType());
        util.setFlagDefinition(holder, group("user").getFlagDefinitions().get("teleport"), Tristate.FALSE, Set.of(home.getContext()), false);

        start();
        // The definition's own contexts, together with the claim's, are the contexts where its
        // value is stored.
        final Set<Context> contexts = new HashSet<>(chests.getFlagData().iterator().next().getContexts());
        contexts.add(home.getContext());
        assertEquals(Tristate.FALSE, util.getPermissionValue(claim(home), holder, Flags.INTERACT_INVENTORY.getPermission(), contexts, PermissionDataType.PERSISTENT));
        // The owner may still teleport in, but the untrusted second player may not.
        assertTrue(util.canPlayerTeleport(this.server.getCurrentPlayer(), claim(home)));
        assertFalse(util.canPlayerTeleport(this.server.switchPlayer("Alex"), claim(home)));
    }

    @Test
    void trustAddedAndRemovedSurvivesRestart() {
        start();
        final UUID alex = this.server.switchPlayer("Alex").getUniqueId();
        this.server.switchPlayer("Steve");
        final GDClaim home = create(0);
        assertEquals(alex, PermissionUtil.getInstance().lookupUserUniqueId("Alex"));
        // An unknown name returns null.
        assertNull(PermissionUtil.getInstance().lookupUserUniqueId("Nobody"));
        assertTrue(home.addUserTrust(alex, TrustTypes.BUILDER));
        // Adding trust a second time returns false.
        assertFalse(home.addUserTrust(alex, TrustTypes.BUILDER));

        start();
        final GDPermissionUser user = PermissionHolderCache.getInstance().getOrCreateUser(alex);
        // After the restart, builder trust also counts as container trust but not as manager
        // trust.
        assertTrue(claim(home).isUserTrusted(user, TrustTypes.CONTAINER));
        assertFalse(claim(home).isUserTrusted(user, TrustTypes.MANAGER));
        assertTrue(claim(home).removeUserTrust(alex, TrustTypes.BUILDER));
        claim(home).addGroupTrust("Public", TrustTypes.ACCESSOR);

        start();
        assertFalse(claim(home).isUserTrusted(user, TrustTypes.CONTAINER));
        assertTrue(claim(home).isUserTrusted(user, TrustTypes.ACCESSOR));
        // The group name is stored in lower case, so "Public" reads back as "public".
        assertEquals(Set.of("public"), claim(home).getGroupTrustList(TrustTypes.ACCESSOR));
    }
}
