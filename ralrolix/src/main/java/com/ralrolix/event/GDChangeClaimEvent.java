package com.ralrolix.event;

import com.ralrolix.claim.GDClaim;
import com.ralrolix.lib.kyori.adventure.text.Component;

import java.util.Optional;

import org.bukkit.command.CommandSender;

/**
 * Posted before a claim is changed. Nothing in the plug-in listens to it, so the change is never
 * cancelled and goes ahead with the value it was made with.
 */
public abstract class GDChangeClaimEvent {

    public boolean cancelled() {
        return false;
    }

    public Optional<Component> getMessage() {
        return Optional.empty();
    }

    public static class DisplayName extends GDChangeClaimEvent {

        private final Component displayName;

        public DisplayName(CommandSender source, GDClaim claim, Component displayName) {
            this.displayName = displayName;
        }

        /**
         * The new display name; empty when it is cleared.
         */
        public Optional<Component> getDisplayName() {
            return Optional.ofNullable(this.displayName);
        }
    }

    public static class Identifier extends GDChangeClaimEvent {

        public Identifier(CommandSender source, GDClaim claim, String identifier) {
        }
    }
}
