/*
 * Immutable claim marker made through Builder. The id must be set, or build() throws
 * NullPointerException; the name may stay null.
 */
package com.ralrolix.api.claim;

import java.util.Objects;

/**
 * A marker stored on a claim. Attributes are equal when their ids are.
 */
public final class ClaimAttribute {

    private final String id;
    private final String name;

    private ClaimAttribute(String id, String name) {
        this.id = Objects.requireNonNull(id);
        this.name = name;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Equality and hashing use only the id, so attributes with the same id but different names
     * count as one in sets and maps.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof ClaimAttribute && ((ClaimAttribute) o).id.equals(this.id);
    }

    @Override
    public int hashCode() {
        return this.id.hashCode();
    }

    @Override
    public String toString() {
        // Gives the id, not the name.
        return this.id;
    }

    public static class Builder {
        private String id;
        private String name;

        public Builder id(String id) {
            this.id = id;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public ClaimAttribute build() {
            return new ClaimAttribute(this.id, this.name);
        }
    }
}
