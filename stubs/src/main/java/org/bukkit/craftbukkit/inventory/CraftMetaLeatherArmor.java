// Stand-in server: meta of leather armour (dye colour).
package org.bukkit.craftbukkit.inventory;

import java.util.List;
import org.bukkit.Color;
import org.bukkit.inventory.meta.LeatherArmorMeta;

public final class CraftMetaLeatherArmor extends CraftMetaItem implements LeatherArmorMeta {
    private Color color;

    @Override
    public void setColor(Color color) {
        this.color = color;
    }

    @Override
    protected List<Object> state() {
        List<Object> state = super.state();
        state.add(color);
        return state;
    }

    @Override
    public CraftMetaLeatherArmor clone() {
        return (CraftMetaLeatherArmor) super.clone();
    }
}
