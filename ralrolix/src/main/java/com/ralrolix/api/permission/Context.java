/*
 * An immutable key/value pair that compares by both parts, so equal pairs collapse in sets and
 * work as map keys, as in ClaimSnapshot's context-set maps.
 */
package com.ralrolix.api.permission;

import java.util.Objects;

/**
 * A key/value pair that scopes a permission or option, such as gd_claim=&lt;claim uuid&gt;.
 */
public final class Context {

    private final String key;
    private final String value;

    public Context(String key, String value) {
        // A null key or value fails here with NullPointerException, so equals and hashCode need no
        // null checks.
        this.key = Objects.requireNonNull(key);
        this.value = Objects.requireNonNull(value);
    }

    public String getKey() {
        return this.key;
    }

    public String getValue() {
        return this.value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Context && ((Context) o).key.equals(this.key) && ((Context) o).value.equals(this.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.key, this.value);
    }

    @Override
    public String toString() {
        return this.key + "=" + this.value;
    }
}
