/*
 * Read-only view of a claim's settings, shared by live claims (Claim.getData) and snapshots
 * (ClaimSnapshot.getClaimData).
 */
package com.ralrolix.api.data;

import com.ralrolix.api.claim.ClaimType;
import com.ralrolix.lib.flowpowered.math.vector.Vector3i;
import com.ralrolix.lib.kyori.adventure.text.Component;
import com.ralrolix.lib.kyori.adventure.title.Title;

import java.time.Instant;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

/**
 * Read access to a claim's data.
 */
public interface ClaimDataGetter {

    ClaimType getType();

    Optional<Component> getDisplayNameComponent();

    Vector3i getSpawnPos();

    Optional<Component> getGreeting();

    Optional<Component> getFarewell();

    Optional<Component> getEnterActionBar();

    Optional<Component> getExitActionBar();

    Optional<Title> getEnterTitle();

    Optional<Title> getExitTitle();

    /**
     * Whether the claim may expire; the inactivity limit in days comes from Options.EXPIRATION.
     */
    boolean allowExpiration();

    /**
     * GDClaim checks this before consulting the parent for trust and inherited values.
     */
    boolean doesInheritParent();

    boolean allowDenyMessages();

    boolean requiresClaimBlocks();

    boolean isResizable();

    boolean hasSizeRestrictions();

    Instant getDateCreated();

    Instant getDateLastActive();

    /**
     * GDClaim adds to and removes from the lists its claim data returns here, then saves.
     */
    List<UUID> getAccessors();

    List<UUID> getBuilders();

    List<UUID> getContainers();

    List<UUID> getManagers();

    List<UUID> getResidents();

    /**
     * Group names, kept lower-case by GDClaim; "public" grants the level to everyone.
     */
    List<String> getAccessorGroups();

    List<String> getBuilderGroups();

    List<String> getContainerGroups();

    List<String> getManagerGroups();

    List<String> getResidentGroups();

    EconomyData getEconomyData();

    ClanData getClanData();
}
