// Stand-in server: meta of player heads and skulls (the owner's profile; triumph-gui looks the field "profile" up).
package org.bukkit.craftbukkit.inventory;

import java.util.List;
import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.craftbukkit.profile.CraftPlayerProfile;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.profile.PlayerProfile;

public final class CraftMetaSkull extends CraftMetaItem implements SkullMeta {
    private CraftPlayerProfile profile;

    @Override
    @Deprecated
    public boolean setOwner(String owner) {
        if (owner == null) {
            profile = null;
        } else {
            OfflinePlayer player = Bukkit.getOfflinePlayer(owner);
            profile = new CraftPlayerProfile(player.getUniqueId(), owner);
        }
        return true;
    }

    @Override
    public OfflinePlayer getOwningPlayer() {
        if (profile == null) {
            return null;
        }
        return profile.getUniqueId() != null ? Bukkit.getOfflinePlayer(profile.getUniqueId())
                : Bukkit.getOfflinePlayer(profile.getName());
    }

    @Override
    public boolean setOwningPlayer(OfflinePlayer owner) {
        profile = owner == null ? null : new CraftPlayerProfile(owner.getUniqueId(), owner.getName());
        return true;
    }

    @Override
    public PlayerProfile getOwnerProfile() {
        return profile == null ? null : profile.copy();
    }

    @Override
    public void setOwnerProfile(PlayerProfile profile) {
        profile = profile == null ? null : ((CraftPlayerProfile) profile).copy();
    }

    @Override
    protected List<Object> state() {
        List<Object> state = super.state();
        state.add(profile);
        return state;
    }

    @Override
    public CraftMetaSkull clone() {
        CraftMetaSkull copy = (CraftMetaSkull) super.clone();
        copy.profile = profile == null ? null : profile.copy();
        return copy;
    }
}
