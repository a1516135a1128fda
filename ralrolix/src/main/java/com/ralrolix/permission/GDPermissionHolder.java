package com.ralrolix.permission;

/**
 * Someone permissions and options are kept for: a group, named by its identifier, or a user.
 */
public class GDPermissionHolder {

    private final String identifier;

    public GDPermissionHolder(String identifier) {
        this.identifier = identifier;
    }

    /**
     * The group name, or the user's UUID as text.
     */
    public String getIdentifier() {
        return this.identifier;
    }

    @Override
    public String toString() {
        return this.identifier;
    }
}
