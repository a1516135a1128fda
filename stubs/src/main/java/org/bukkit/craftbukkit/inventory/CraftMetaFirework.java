// Stand-in server: meta of firework rockets (effects and flight power).
package org.bukkit.craftbukkit.inventory;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.FireworkEffect;
import org.bukkit.inventory.meta.FireworkMeta;

public final class CraftMetaFirework extends CraftMetaItem implements FireworkMeta {
    private List<FireworkEffect> effects = new ArrayList<>();
    private int power;

    @Override
    public void addEffects(Iterable<FireworkEffect> newEffects) {
        for (FireworkEffect effect : newEffects) {
            effects.add(effect);
        }
    }

    @Override
    public void setPower(int power) {
        if (power < 0 || power > 255) {
            throw new IllegalArgumentException("Power must be 0..255: " + power);
        }
        this.power = power;
    }

    @Override
    protected List<Object> state() {
        List<Object> state = super.state();
        state.add(effects);
        state.add(power);
        return state;
    }

    @Override
    public CraftMetaFirework clone() {
        CraftMetaFirework copy = (CraftMetaFirework) super.clone();
        copy.effects = new ArrayList<>(effects);
        return copy;
    }
}
