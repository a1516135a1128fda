// Stand-in for the Bukkit API (org.bukkit.enchantments.Enchantment), part of the host server that is not served here.
package org.bukkit.enchantments;

import org.bukkit.NamespacedKey;

public abstract class Enchantment {
    public static final Enchantment LURE = new Enchantment(NamespacedKey.minecraft("lure")) {
    };

    private final NamespacedKey key;

    protected Enchantment(NamespacedKey key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return "Enchantment[" + key + "]";
    }
}
