// Stand-in server: meta of firework stars (one effect).
package org.bukkit.craftbukkit.inventory;

import java.util.List;
import org.bukkit.FireworkEffect;
import org.bukkit.inventory.meta.FireworkEffectMeta;

public final class CraftMetaCharge extends CraftMetaItem implements FireworkEffectMeta {
    private FireworkEffect effect;

    @Override
    public void setEffect(FireworkEffect effect) {
        this.effect = effect;
    }

    @Override
    protected List<Object> state() {
        List<Object> state = super.state();
        state.add(effect);
        return state;
    }

    @Override
    public CraftMetaCharge clone() {
        return (CraftMetaCharge) super.clone();
    }
}
