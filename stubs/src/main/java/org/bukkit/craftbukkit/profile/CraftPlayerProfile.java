// Stand-in server: a player profile (unique id and name), as a skull's owner.
package org.bukkit.craftbukkit.profile;

import java.util.Objects;
import java.util.UUID;

public final class CraftPlayerProfile {
    private final UUID uniqueId;
    private final String name;

    public CraftPlayerProfile(UUID uniqueId, String name) {
        this.uniqueId = uniqueId;
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CraftPlayerProfile)) {
            return false;
        }
        CraftPlayerProfile other = (CraftPlayerProfile) o;
        return Objects.equals(uniqueId, other.uniqueId) && Objects.equals(name, other.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(uniqueId, name);
    }
}
