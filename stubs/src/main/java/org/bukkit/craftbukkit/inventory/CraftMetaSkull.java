// Stand-in server: meta of player heads and skulls (the owner's profile; triumph-gui looks the field "profile" up).
package org.bukkit.craftbukkit.inventory;

import java.util.List;
import org.bukkit.OfflinePlayer;
import org.bukkit.craftbukkit.profile.CraftPlayerProfile;
import org.bukkit.inventory.meta.SkullMeta;

public final class CraftMetaSkull extends CraftMetaItem implements SkullMeta {
    private CraftPlayerProfile profile;

    @Override
    public boolean setOwningPlayer(OfflinePlayer owner) {
        profile = owner == null ? null : new CraftPlayerProfile(owner.getUniqueId(), owner.getName());
        return true;
    }

    @Override
    protected List<Object> state() {
        List<Object> state = super.state();
        state.add(profile);
        return state;
    }

    @Override
    public CraftMetaSkull clone() {
        return (CraftMetaSkull) super.clone();
    }
}
