package com.ralrolix.event;

import com.ralrolix.claim.GDClaim;
import com.ralrolix.lib.kyori.adventure.text.Component;

import java.util.Optional;

import org.bukkit.command.CommandSender;

/**
 * Posted before a claim is changed; a listener may cancel the change and say why.
 */
public abstract class GDChangeClaimEvent {

    private final CommandSender source;
    private final GDClaim claim;
    private boolean cancelled;
    private Component message;

    protected GDChangeClaimEvent(CommandSender source, GDClaim claim) {
        this.source = source;
        this.claim = claim;
    }

    public CommandSender getSource() {
        return this.source;
    }

    public GDClaim getClaim() {
        return this.claim;
    }

    public boolean cancelled() {
        return this.cancelled;
    }

    public void cancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public Optional<Component> getMessage() {
        return Optional.ofNullable(this.message);
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    public static class DisplayName extends GDChangeClaimEvent {

        private final Component displayName;

        public DisplayName(CommandSender source, GDClaim claim, Component displayName) {
            super(source, claim);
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

        private final String identifier;

        public Identifier(CommandSender source, GDClaim claim, String identifier) {
            super(source, claim);
            this.identifier = identifier;
        }

        public String getIdentifier() {
            return this.identifier;
        }
    }
}
